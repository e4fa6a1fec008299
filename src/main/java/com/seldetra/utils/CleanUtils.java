/*
 * Static helpers that detach listeners, callbacks, adapters and resources from Android views and
 * other objects so they stop holding references and can be collected. Each overload of clean
 * handles one type, and Java picks it at compile time from the argument's static type, so the more
 * specific view overloads cast down to View or ViewGroup to reuse the shared steps and then add
 * their own. Every overload returns at once on null. Failures in Cleaning hooks and
 * Closeable.close are caught and printed or logged instead of thrown.
 */
package com.seldetra.utils;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.seldetra.interfaces.ReceiverSetter;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * the set of utils for garbage collector release
 */

@SuppressWarnings("unused")
public abstract class CleanUtils {

    private static final Log LOG = new Log("cleanUtils");

    /**
     * The shared view step: the background drawable has its callback cleared before it is removed,
     * then touch, click and long-click listeners are dropped.
     */
    public static <VIEW extends View> void clean(@Nullable VIEW view) {
        if (view == null) return;
        clean(view.getBackground());
        view.setBackground(null);
        view.setOnTouchListener(null);
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        // Views that also implement Cleaning run their own hook; a failure there is printed and
        // does not stop the ReceiverSetter step.
        if (view instanceof com.seldetra.interfaces.Cleaning) {
            try {
                ((com.seldetra.interfaces.Cleaning) view).onCleanUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view instanceof ReceiverSetter) {
            ((ReceiverSetter) view).setObjectsReceiver(null);
        }
    }

    public static <TEXT_VIEW extends TextView> void clean(@Nullable TEXT_VIEW textView) {
        if (textView == null) return;
        // The cast makes Java choose the View overload; without it this overload would call itself
        // forever.
        clean((View) textView);
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static <EDIT_TEXT extends EditText> void clean(@Nullable EDIT_TEXT editText) {
        if (editText == null) return;
        clean((TextView) editText);
        editText.setOnEditorActionListener(null);
    }

    public static <IMAGE_VIEW extends ImageView> void clean(@Nullable IMAGE_VIEW imageView) {
        if (imageView == null) return;
        clean((View) imageView);
        // The image drawable's callback is cleared before the view lets go of it, the same order
        // used for the background.
        clean(imageView.getDrawable());
        imageView.setImageDrawable(null);
        ViewCompat.setTransitionName(imageView, null);
    }

    public static <PROGRESS_BAR extends ProgressBar> void clean(@Nullable PROGRESS_BAR progressBar) {
        if (progressBar == null) return;
        clean((View) progressBar);
        progressBar.destroyDrawingCache();
        clean(progressBar.getIndeterminateDrawable());
        clean(progressBar.getProgressDrawable());
    }

    public static <VIEW_GROUP extends ViewGroup> void clean(@Nullable VIEW_GROUP viewGroup) {
        if (viewGroup == null) return;
        clean((View) viewGroup);
        // The count is read once before the loop. Children have the static type View, so each gets
        // only the View-level steps, never a more specific overload.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            clean(viewGroup.getChildAt(i));
        }
        // Children are detached only after every one has been cleaned; removeAllViewsInLayout also
        // skips the layout request that removeAllViews would make.
        viewGroup.removeAllViewsInLayout();
    }

    /**
     * Skips the View overload, so background and listeners stay as set. Loading stops and history
     * and cache, disk files included because of true, are cleared before destroy, after which the
     * WebView must not be used.
     */
    public static <WEB_VIEW extends WebView> void clean(@Nullable WEB_VIEW webView) {
        if (webView == null) return;
        webView.stopLoading();
        webView.setTag(null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.clearCache(true);
        webView.destroy();
    }

    public static <ABS_LIST_VIEW extends AbsListView> void clean(@Nullable ABS_LIST_VIEW absListView) {
        if (absListView == null) return;
        clean((ViewGroup) absListView);
        absListView.setAdapter(null);
        absListView.setOnScrollListener(null);
    }

    public static <RECYCLER_VIEW extends RecyclerView> void clean(@Nullable RECYCLER_VIEW recyclerView) {
        if (recyclerView == null) return;
        clean((ViewGroup) recyclerView);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Neither the View nor the ViewGroup steps run here, so children and background are left
     * untouched.
     */
    public static <SWIPE_REFRESH extends SwipeRefreshLayout> void clean(@Nullable SWIPE_REFRESH swipeRefresh) {
        if (swipeRefresh == null) return;
        swipeRefresh.setOnRefreshListener(null);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        swipeRefresh.destroyDrawingCache();
        swipeRefresh.clearAnimation();
    }

    public static <VIEW_PAGER extends ViewPager> void clean(@Nullable VIEW_PAGER viewPager) {
        if (viewPager == null) return;
        clean((ViewGroup) viewPager);
        viewPager.setAdapter(null);
        viewPager.setOnPageChangeListener(null);
    }

    public static <DRAWABLE extends Drawable> void clean(@Nullable DRAWABLE drawable) {
        if (drawable == null) return;
        drawable.setCallback(null);
    }

    public static <BITMAP extends Bitmap> void clean(@Nullable BITMAP bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public static <TYPE, WEAK extends WeakReference<TYPE>> void clean(@Nullable WEAK weak) {
        if (weak != null) {
            weak.clear();
        }
    }

    public static <LOOPER extends Looper> void clean(@Nullable LOOPER looper) {
        if (looper != null) {
            // quit drops queued messages without handling them, and the looper cannot be started
            // again.
            looper.quit();
        }
    }

    @SafeVarargs
    public static <CLEANING extends com.seldetra.interfaces.Cleaning> void clean(@Nullable CLEANING... cleanings) {
        // Each element is handled on its own: nulls are skipped, and a failing onCleanUp is logged
        // before the next one runs.
        if (cleanings == null || cleanings.length <= 0) return;
        for (com.seldetra.interfaces.Cleaning cleaning : cleanings) {
            try {
                if (cleaning != null) {
                    cleaning.onCleanUp();
                }
            } catch (Exception e) {
                LOG.toLog(e);
            }
        }
    }

    public static <ANIMATOR_SET extends AnimatorSet> void clean(@Nullable ANIMATOR_SET animatorSet) {
        if (animatorSet == null) return;
        // Listeners are removed before cancel, so none of them receive the cancel and end
        // callbacks that cancel would deliver.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }

    public static <CLOSEABLE extends Closeable> void clean(@Nullable CLOSEABLE closeable) {
        if (closeable == null) return;
        try {
            // Only IOException is caught; runtime exceptions from close reach the caller.
            closeable.close();
        } catch (IOException e) {
            LOG.toLog(e);
        }
    }
}
