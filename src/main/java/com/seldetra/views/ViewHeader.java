/*
 * Header bar that inflates its own layout into a vertical, primary-colored container and shows a
 * single title line set through setData.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.seldetra.R;

@SuppressWarnings("ALL")
public class ViewHeader extends LinearLayoutCompat {

    private final TextView mTvTitle;

    public ViewHeader(Context context) {
        this(context, null);
    }

    public ViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_header, this);
        // These calls run after the superclass constructor, so they replace any background or
        // orientation given in XML attributes.
        super.setBackgroundResource(R.color.colorPrimary);
        super.setOrientation(VERTICAL);
        mTvTitle = findViewById(R.id.text);
    }

    public void setData(@Nullable String data) {
        mTvTitle.setText(data);
    }
}
