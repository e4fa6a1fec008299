/*
 * Row view for one symposium that shows its name, time range, room and moderator, with a color
 * strip drawn by one of two views. horizontal() shows the horizontal strip and hides the other, or
 * the reverse. setData paints both strips and the title with the symposium's color, so switching
 * mode after binding keeps the color.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.domain.Symposium;

@SuppressWarnings("ALL")
public class ViewSymposiumItem extends LinearLayoutCompat {

    private final View mDivider;
    private final View mDividerHorizontal;

    private final TextView mTvTitle;
    private final TextView mTvRoom;
    private final TextView mTvTime;
    private final TextView mTvModer;

    private boolean mHorizontal;

    public ViewSymposiumItem(Context context) {
        this(context, null);
    }

    public ViewSymposiumItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSymposiumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_sympo_item, this);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setPadding(Const.DP_8, Const.DP_8, Const.DP_8, Const.DP_8);
        mTvTitle = findViewById(R.id.title);
        mDivider = findViewById(R.id.symcolor);
        mDividerHorizontal = findViewById(R.id.symcolor_horizontal);
        mTvRoom = findViewById(R.id.room);
        mTvTime = findViewById(R.id.time);
        mTvModer = findViewById(R.id.moderator);
        // Starts in the non-horizontal mode so exactly one strip is visible before any caller
        // chooses.
        horizontal(false);
    }

    public void horizontal(boolean horizontal) {
        mHorizontal = horizontal;
        // The two visibilities are set opposite each other: true shows the horizontal strip and
        // removes the other from layout with GONE.
        mDividerHorizontal.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(horizontal ? View.GONE : View.VISIBLE);
    }

    public void setData(@Nullable Symposium data) {
        // A null Symposium leaves every text and color from the previous binding unchanged.
        if (data != null) {
            mTvTitle.setText(data.getName());
            mTvTitle.setTextColor(data.toColor());
            mTvTime.setText(getResources().getString(R.string.format_time_range,
                    data.getStartTime(), data.getEndTime()));
            mTvRoom.setText(getResources().getString(R.string.format_room_name, data.getRoomName()));
            mTvModer.setText(getResources().getString(R.string.format_moder_name, data.getModeratore()));
            mDivider.setBackgroundColor(data.toColor());
            mDividerHorizontal.setBackgroundColor(data.toColor());
        }
    }
}
