/*
 * Clickable menu row with a single text label. Its background selector handles click styling, and
 * setActivated copies the activated state onto the label so the label's state-based styling can
 * follow.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.seldetra.R;

@SuppressWarnings("ALL")
public class ViewMenuItem extends ConstraintLayout {

    private final TextView mTvText;

    public ViewMenuItem(Context context) {
        this(context, null);
    }

    public ViewMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_menu_item, this);
        // Set after inflation and after attribute handling, so it replaces any background given in
        // XML.
        super.setBackgroundResource(R.drawable.selector_base_click_colored);
        mTvText = findViewById(R.id.text);
    }

    public void setText(@Nullable String data) {
        mTvText.setText(data);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        mTvText.setActivated(activated);
    }
}
