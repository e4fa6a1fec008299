/*
 * Separates RecyclerView rows with a drawable line. getItemOffsets opens a gap above every item
 * except adapter position 0, and onDraw paints the drawable into the gap under each visible child
 * except the last. Both use the drawable's intrinsic height, so the reserved gap and the painted
 * strip are the same size.
 */
package com.seldetra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.R;

public class SimpleHorizontalDivider extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleHorizontalDivider(@NonNull Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.recycler_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The first item gets no top gap, so no line appears above the list.
        if (position == 0) {
            return;
        }
        outRect.top = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one short of the child count, so no line is painted below the last laid-out child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

            mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            mDivider.draw(c);
        }
    }
}
