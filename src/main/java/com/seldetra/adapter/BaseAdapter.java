/*
 * Keeps a list of DATA items for a RecyclerView and binds each one into a BaseDataView that
 * subclasses create in obtainNewView. onCreateViewHolder sizes each new view and hands it the
 * weakly held receiver. onBindViewHolder then passes the item, its position and whether it matches
 * the current item. The current item is only a marker, so changing it shows nothing until rows are
 * bound again.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.interfaces.Cleaning;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.interfaces.ReceiverSetter;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Utils;
import com.seldetra.views.BaseDataView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Base class adapter for {@link androidx.recyclerview.widget.RecyclerView}.
 */
public abstract class BaseAdapter<DATA, VIEW extends BaseDataView<DATA>>
        extends RecyclerView.Adapter<BaseAdapter.ViewHolder<DATA, VIEW>>
        implements Cleaning, ReceiverSetter {

    private final List<DATA> mData = new ArrayList<>();
    /**
     * Held weakly and handed to each view when it is created; views that already exist keep the
     * reference they were given.
     */
    private WeakReference<IObjectsReceiver> mReceiver;
    // The current item
    private DATA mCurrentItem;

    BaseAdapter() {
        this(null);
    }

    private BaseAdapter(@Nullable final WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    @Override
    public void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    public void setObjectsReceiver(@Nullable IObjectsReceiver receiver) {
        this.setObjectsReceiver(receiver != null ? new WeakReference<>(receiver) : null);
    }

    /**
     * Releases the receiver through CleanUtils, drops the reference, then empties the list and
     * notifies the RecyclerView.
     */
    @Override
    public void onCleanUp() throws Exception {
        CleanUtils.clean(mReceiver);
        mReceiver = null;
        clear();
    }

    public DATA getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Returns 0 when no current item is set, and -1 when the current item is not in the list,
     * since indexOf compares with equals.
     */
    public int getCurrentItemPosition() {
        return mCurrentItem != null ? mData.indexOf(mCurrentItem) : 0;
    }

    public void setCurrentItem(@Nullable final DATA current) {
        mCurrentItem = current;
    }

    /**
     * Marks positions 0 to getItemCount()-1 as changed so visible rows bind again; it reports no
     * insertions or removals.
     */
    public void forceNotifyDataSetChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns -1 both for null and for an item the list does not contain.
     */
    public int getItemPosition(@Nullable DATA item) {
        return item != null ? mData.indexOf(item) : -1;
    }

    @NonNull
    protected abstract VIEW obtainNewView(@NonNull final ViewGroup parent, final int viewType);

    @Override
    public BaseAdapter.ViewHolder<DATA, VIEW> onCreateViewHolder(ViewGroup parent, int viewType) {
        final VIEW view = obtainNewView(parent, viewType);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setObjectsReceiver(mReceiver);
        return new BaseAdapter.ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder<DATA, VIEW> holder, int position) {
        // The selected flag is true only for the row whose item Utils.isEqual matches with the
        // current item.
        final DATA data = mData.get(position);
        holder.setData(data, position, Utils.isEqual(data, mCurrentItem));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Out-of-range positions, negative ones included, give null instead of throwing.
     */
    public final DATA getItem(int position) {
        return position >= 0 && position < getItemCount()
                ? mData.get(position)
                : null;
    }

    /**
     * Replaces the content, and a null or empty collection leaves the list empty; no notification
     * is sent, so the caller refreshes the RecyclerView.
     */
    public void setData(@Nullable Collection<DATA> col) {
        mData.clear();
        if (col != null && !col.isEmpty()) {
            mData.addAll(col);
        }
    }

    public void setData(@Nullable DATA[] data) {
        mData.clear();
        if (data != null && data.length > 0) {
            mData.addAll(Arrays.asList(data));
        }
    }

    public List<DATA> getData() {
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Wraps the typed VIEW for the adapter, while the RecyclerView item view is whatever getSelf
     * returns.
     */
    static class ViewHolder<DATA, VIEW extends BaseDataView<DATA>> extends RecyclerView.ViewHolder {

        private final VIEW mView;

        ViewHolder(@NonNull VIEW view) {
            super(view.getSelf());
            mView = view;
        }

        /**
         * Set the data into view, this method should ever called inner of {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)}
         *
         * @param data     The data entity
         * @param position The position of data entity
         * @param selected Whether the data entity is the current item
         * @param customs  More elements
         */
        public final void setData(@Nullable DATA data, int position, boolean selected,
                                  @NonNull Object... customs) {
            mView.setData(data, position, selected, customs);
        }

        /**
         * @return The wrapped VIEW of this ViewHolder
         */
        public final VIEW getView() {
            return mView;
        }
    }

}
