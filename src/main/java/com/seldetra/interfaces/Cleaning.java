package com.seldetra.interfaces;

/**
 * Allow class to be cleanable.
 *
 */
public interface Cleaning {

    /**
     * Release class resources.
     *
     * @throws Exception
     *              Something cannot be cleaned.
     */
    void onCleanUp () throws Exception;
}
