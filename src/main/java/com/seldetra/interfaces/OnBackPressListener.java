package com.seldetra.interfaces;

/**
 * Listen back press.
 *
 */
public interface OnBackPressListener {
    /**
     * On back press.
     * @return
     * True if Activity must be killed.
     * False otherwise.
     */
    boolean onBackPressed();
}
