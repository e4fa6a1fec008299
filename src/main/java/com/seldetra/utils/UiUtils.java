/*
 * Static helpers for common view chores: showing snackbars, adding recycler view dividers, tinting
 * seek bar parts, setting refresh spinner colors, scrolling a list to the adapter's current item,
 * and reading view, display and status bar sizes. Helpers that take nullable arguments return
 * without doing anything when those arguments are null.
 */
package com.seldetra.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.R;
import com.seldetra.adapter.BaseAdapter;
import com.seldetra.views.SimpleHorizontalDivider;
import com.google.android.material.snackbar.Snackbar;

public final class UiUtils {


    public static void showSnackBar(@Nullable View view, @StringRes int message){
        showSnackBar(view, message, 0, null);
    }

    public static void showSnackBar(@Nullable View view, @Nullable String message){
        showSnackBar(view, message, 0, null);
    }

    /**
     * The snackbar uses the long duration when a listener is given. The action button is set only
     * for a positive string resource id, so 0 shows a plain message. A null view or null or empty
     * text shows nothing.
     */
    public static void showSnackBar(@Nullable View view, @Nullable String message, @StringRes int buttonText,
                                    @Nullable View.OnClickListener listener){
        if(view == null || TextUtils.isEmpty(message)) return;

        Snackbar snackbar = Snackbar.make(view, message, listener != null ? Snackbar.LENGTH_LONG : Snackbar
                .LENGTH_SHORT);

        if(buttonText > 0) snackbar.setAction(buttonText, listener);

        snackbar.show();
    }

    public static void showSnackBar(@Nullable View view, @StringRes int message, @StringRes int buttonText,
                                    @Nullable View.OnClickListener listener){
        // A message id of 0 or less shows nothing, matching the empty-text check of the String
        // overload.
        if(view == null || message <= 0) return;

        Snackbar snackbar = Snackbar.make(view, message, listener != null ? Snackbar.LENGTH_LONG : Snackbar
                .LENGTH_SHORT);

        if(buttonText > 0) snackbar.setAction(buttonText, listener);

        snackbar.show();
    }

    @SafeVarargs
    public static <RECYCLER_VIEW extends RecyclerView> void setDivider(@Nullable RECYCLER_VIEW... views){
        if(views == null || views.length <= 0) return;

        // Views with no parent or no context are skipped; calling this twice on one view adds a
        // second divider.
        for(RecyclerView recyclerView : views)
            if(recyclerView != null && recyclerView.getParent() != null && recyclerView.getContext() != null)
                recyclerView.addItemDecoration(new SimpleHorizontalDivider(recyclerView.getContext()));
    }

    private static void tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) return;
        // On API 21 and later the drawable is tinted in place. Older versions tint through a
        // DrawableCompat wrapper, mutated so the tint does not spread to other users of the same
        // drawable state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable.setTint(color);
        else {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, color);
        }
    }

    public static void setThumbColor(@Nullable SeekBar seekBar, @ColorInt int color) {
        if(seekBar == null || seekBar.getThumb() == null) return;
        tintDrawable(seekBar.getThumb(), color);
    }

    public static void setProgressColor(@Nullable SeekBar seekBar, @ColorInt int color) {
        if(seekBar == null || seekBar.getProgressDrawable() == null) return;
        tintDrawable(seekBar.getProgressDrawable(), color);
    }

    public static <REFRESH extends SwipeRefreshLayout> void setColors(@Nullable REFRESH refresh) {
        if( refresh == null ) return;
        // The refresh spinner cycles through these four colors in this order.
        refresh.setColorSchemeResources(R.color.blue, R.color.base_green,
                R.color.base_orange, R.color.base_red);
    }

    public static void scrollToCurrent(@Nullable LinearLayoutManager manager, @Nullable BaseAdapter adapter){
        if(manager == null || adapter == null) return;
        // Places the current item 10 pixels below the top of the list instead of flush with it.
        manager.scrollToPositionWithOffset(adapter.getCurrentItemPosition(), 10);
    }

    @NonNull
    public static <VIEW extends View> VIEW applyRecyclerViewParams(@NonNull VIEW view, int height){
        // Full width and fixed height; the same view is returned so the call can be chained.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        return view;
    }

    @NonNull
    public static Point getViewMeasuredSize(@Nullable View view) {
        Point point = new Point();

        if(view == null) return point;

        // UNSPECIFIED used as a whole spec means size 0 and mode unspecified, so the view reports
        // its natural size with no parent limit; a null view gives (0, 0).
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        point.x = view.getMeasuredWidth();
        point.y = view.getMeasuredHeight();

        return point;
    }

    @NonNull
    public static Point getDisplaySize(@NonNull Context context){
        // Display.getSize fills the point with the default display's width and height in pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension; when none exists the id is 0 and
        // the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

}
