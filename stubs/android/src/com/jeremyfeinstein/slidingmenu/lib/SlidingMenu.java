/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. This is not the real library: it is a small FrameLayout written for this app
 * from the calls ActivityMain makes. attachToActivity moves the activity's window content inside
 * this layout; setMenu adds the menu view on the left at the behind width, hidden until toggle()
 * shows it (the content slides right by the same width) and toggle() hides it again. A tap on the
 * content while the menu shows closes the menu. Fade, shadow and touch-mode settings are only
 * stored: there is no drag gesture, fade or shadow.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_MARGIN = 0;

    /** The whole window content (action bar and toolbar included) slides. */
    public static final int SLIDING_WINDOW = 0;

    private View mContent;
    private View mMenu;
    private boolean mShowing;
    private int mBehindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    // Stored only.
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private int mShadowWidth;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    /**
     * Puts this layout between the window and its content: the decor view's child that holds
     * android.R.id.content is moved. The moved views keep their ids, so Activity.findViewById and fragment containers still work.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
        View content = null;
        for (int i = 0; i < host.getChildCount() && content == null; i++) {
            View child = host.getChildAt(i);
            if (child.findViewById(android.R.id.content) != null) {
                content = child;
            }
        }
        int index = 0;
        if (content != null) {
            index = host.indexOfChild(content);
            host.removeView(content);
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mContent = content;
        host.addView(this, index, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyState();
    }

    /** The menu view, shown on the left above the content when the menu is open. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        if (menu != null) {
            addView(menu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
            menu.setClickable(true); // touches on the menu do not fall through to the content
        }
        applyState();
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        if (mMenu != null) {
            ViewGroup.LayoutParams params = mMenu.getLayoutParams();
            params.width = width;
            mMenu.setLayoutParams(params);
        }
        applyState();
    }

    public void toggle() {
        mShowing = !mShowing;
        applyState();
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    private void applyState() {
        if (mMenu != null) {
            mMenu.setVisibility(mShowing ? View.VISIBLE : View.GONE);
            if (mShowing) {
                mMenu.bringToFront();
            }
        }
        if (mContent != null) {
            mContent.setTranslationX(mShowing && mBehindWidth > 0 ? mBehindWidth : 0);
        }
    }

    /** While the menu shows, a touch outside it closes the menu instead of reaching the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mShowing && mMenu != null && ev.getX() > mMenu.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mShowing && mMenu != null && ev.getX() > mMenu.getWidth()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                toggle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }
}
