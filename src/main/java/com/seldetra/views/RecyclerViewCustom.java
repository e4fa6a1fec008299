/*
 * A RecyclerView paired with an optional empty view. Whenever the adapter reports a change that
 * can alter its item count, a count of zero shows the empty view and hides the list, and any other
 * count does the reverse.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewCustom extends RecyclerView {

    private View mEmptyView;

    public RecyclerViewCustom(Context context) {
        super(context);
    }

    public RecyclerViewCustom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewCustom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only whole-data changes, insertions and removals are watched, because item updates and moves
     * leave the count unchanged.
     */
    private final AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    void checkIfEmpty() {
        // Nothing happens until both an empty view and an adapter are set. Each setter rechecks,
        // so the order in which they are called does not matter.
        if (mEmptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // INVISIBLE rather than GONE keeps the list's layout space while the empty view is
            // showing.
            setVisibility(emptyViewVisible ? INVISIBLE : VISIBLE);
        }
    }


    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer toggle visibility.
        final Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

}
