package com.seldetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.seldetra.interfaces.DataEntity;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.utils.ReferencePool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of {@link PagerAdapter}
 *
 * @param <DATA> The data entity
 * @param <VIEW> The view implementing {@link com.seldetra.interfaces.DataEntity}
 */
public abstract class BasePagerViewAdapter<DATA, VIEW extends View & DataEntity<VIEW, DATA>>
        extends PagerAdapter {

    private final WeakReference<IObjectsReceiver> mReceiver;
    private final List<DATA> mData;
    private final ReferencePool<VIEW> mPool;
    private boolean mInfinity;

    /**
     * Constructor
     *
     * @param receiver The {@link IObjectsReceiver} reference
     * @param data     The initial data set
     */
    public <R extends IObjectsReceiver> BasePagerViewAdapter(@Nullable R receiver,
                                                             @Nullable DATA[] data) {
        // Held weakly and passed to each newly created page view; it is null when no receiver is
        // given.
        mReceiver = receiver != null ? new WeakReference<>(receiver) : null;
        mData = new ArrayList<>();
        // The pool capacity is the initial data length, or 4 when no data is given.
        int size = 4;
        if (data != null && data.length != 0) {
            Collections.addAll(mData, data);
            size = data.length;
        }
        mPool = new ReferencePool<>(size);
    }

    /**
     * Copy the content from <code>pa</code> into this
     *
     * @param pa The other adapter
     */
    public final void set(@NonNull final BasePagerViewAdapter<DATA, VIEW> pa) {
        // Copies items and pool contents only; the receiver and the infinity flag of pa are not
        // copied.
        mData.clear();
        mData.addAll(pa.mData);
        mPool.set(pa.mPool);
    }

    public void setInfinity(boolean infinity) {
        mInfinity = infinity;
    }

    /**
     * Set the data on the current list
     *
     * @param data The data
     */
    public final void setData(@Nullable DATA[] data) {
        mData.clear();
        addData(data);
    }

    /**
     * Add the data on the current list
     *
     * @param data The data
     */
    public final void addData(@Nullable DATA[] data) {
        if (data != null && data.length > 0) {
            // Append all data
            Collections.addAll(mData, data);
        }
    }

    @CheckResult
    public List<DATA> getData() {
        return mData;
    }

    /**
     * Get the data item at <code>position</code>
     *
     * @param position The position of data
     * @return The data at the <b>position</b>
     */
    public final DATA getItem(int position) {
        // In infinite mode positions wrap: with 3 items, position 7 shows item 1. The data must
        // not be empty then, since position % 0 throws ArithmeticException.
        return mInfinity
                ? mData.get(position % mData.size())
                : mData.get(position);
    }

    @NonNull
    protected abstract VIEW newInstance(@NonNull Context c, int pos, @Nullable WeakReference<IObjectsReceiver> re);

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A released page is reused when the pool has one. The position reaches newInstance only
        // for fresh views, so reused views get their data solely from onViewSetData.
        VIEW view = mPool.acquire();
        if (view == null) {
            // Create new instance
            view = newInstance(container.getContext(), position, mReceiver);
        }
        // Set data
        onViewSetData(view, position);
        container.addView(view);
        return view;
    }

    public void onViewSetData(@NonNull VIEW view, int position) {
        view.setData(getItem(position), position, false);
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container,
                                  int position, @NonNull Object object) {
        // The view is removed before it is released, so a pooled view never still has a parent;
        // addView throws on a view that already has one.
        VIEW view = (VIEW) object;
        // First, remove the view from its parent
        container.removeView(view);
        // Then call the release function
        mPool.release(view);
    }

    @Override
    public int getCount() {
        // Infinite mode reports Integer.MAX_VALUE pages so the pager can keep scrolling, and
        // getItem maps each position back into the data.
        return mInfinity ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

}
