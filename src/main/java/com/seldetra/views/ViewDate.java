/*
 * Compound view that shows one date as two text fields, a day part and a number part, both derived
 * from the same input string. setActivated switches both fields between the dark and normal
 * primary colors. It also passes the activated state down to the fields so their own state-based
 * styling follows.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.utils.Utils;

@SuppressWarnings("ALL")
public class ViewDate extends ConstraintLayout {

    private final TextView mTvDay;
    private final TextView mTvNumber;

    public ViewDate(Context context) {
        this(context, null);
    }

    public ViewDate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_date, this);
        mTvDay = findViewById(R.id.day);
        mTvNumber = findViewById(R.id.number);
    }

    public void setText(@Nullable String data) {
        // The same raw string is parsed with one input format and rendered with two output
        // formats, one for each field.
        mTvDay.setText(Utils.fromDateToDate(data, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO_SEARCH_DAY));
        mTvNumber.setText(Utils.fromDateToDate(data, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO_SEARCH_NUMBER));
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Activated picks the dark primary color, otherwise the plain primary color.
        int bgColor = ContextCompat.getColor(getContext(), activated ? R.color.colorPrimaryDark : R.color.colorPrimary);
        mTvDay.setActivated(activated);
        mTvNumber.setActivated(activated);
        mTvDay.setBackgroundColor(bgColor);
        mTvNumber.setBackgroundColor(bgColor);
    }
}
