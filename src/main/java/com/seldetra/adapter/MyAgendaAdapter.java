/*
 * Turns a flat list of Presentation entries into a sectioned RecyclerView list. setData groups the
 * entries by date and flattens the groups into mData, putting each date string before its entries.
 * Rows are told apart by type alone, a String being a header and anything else an item, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all depend on that mix. Item rows get
 * the receiver when they are created and report clicks to the selection listener.
 */
package com.seldetra.adapter;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewHeader;
import com.seldetra.views.ViewMyAgendaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    // The adapter data
    private final List<Object> mData = new ArrayList<>();

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewMyAgendaItem mViewMyAgendaItem;

        ItemViewHolder(View view) {
            super(view);
            mViewMyAgendaItem = (ViewMyAgendaItem) view;
        }

        /**
         * Casts to Presentation, so only non-header entries may reach this method.
         */
        public void setData(Object data) {
            mViewMyAgendaItem.setData((Presentation) data);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final ViewHeader mViewHeader;

        HeaderViewHolder(View view) {
            super(view);
            mViewHeader = (ViewHeader) view;
        }

        /**
         * Header data is the raw date key, reformatted from FORMAT_DATE_FROM to FORMAT_DATE_TO for
         * display.
         */
        public void setData(Object data) {
            final String date = (String) data;
            mViewHeader.setData(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO));
        }
    }

    private WeakReference<IObjectsReceiver> mReceiver;
    private OnMyAgendaSelectedListener mOnMyAgendaSelectedListener;

    public MyAgendaAdapter() {

    }

    public void setOnMyAgendaSelectedListener(OnMyAgendaSelectedListener listener) {
        mOnMyAgendaSelectedListener = listener;
    }

    /**
     * Read only in onCreateViewHolder, so rows that already exist keep the receiver they were
     * built with.
     */
    public void setReceiver(WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    public void setData(final List<Presentation> myAgendas) {
        this.mData.clear();
        // Section order follows ArrayMap iteration order, not the order of the input list; within
        // one date, entries keep their input order.
        Map<String, List<Presentation>> dates = new ArrayMap<>();
        // Group by date, each date becomes a header
        if (!Utils.isNullOrEmpty(myAgendas)) {
            for (final Presentation m : myAgendas) {
                List<Presentation> p = dates.get(m.getDate());
                if (p == null) {
                    p = new ArrayList<>();
                    dates.put(m.getDate(), p);
                }
                p.add(m);
            }
            // Example: entries A and C on date d1 and B on date d2 become d1, A, C, d2, B, with
            // the two sections in map order.
            for (String date : dates.keySet()) {
                this.mData.add(date);
                final List<Presentation> p = dates.get(date);
                if (!Utils.isNullOrEmpty(p))
                    this.mData.addAll(p);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Removes only the matching entry by equals; its date header stays even when the section
     * becomes empty, and the whole list redraws.
     */
    public void remove(@NonNull final Presentation myAgenda) {
        this.mData.remove(myAgenda);
        super.notifyDataSetChanged();
    }

    @Nullable
    public Object getItem(int position) {
        return position >= 0 && position < this.mData.size()
                ? this.mData.get(position)
                : null;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gives null, which counts as an item row.
        final Object item = getItem(position);
        return item instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = new ViewHeader(parent.getContext());
        } else {
            // Only item rows get the receiver; header rows take none.
            view = new ViewMyAgendaItem(parent.getContext()).setReceiver(mReceiver);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(view);
        else
            return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Object data = getItem(position);
        if (holder.getItemViewType() != TYPE_HEADER) {
            final ItemViewHolder ih = (ItemViewHolder) holder;
            ih.setData(data);
            // The listener is replaced on every bind and captures this position's entry, and the
            // null check skips positions that had no entry.
            ih.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMyAgendaSelectedListener != null && data != null)
                        mOnMyAgendaSelectedListener.onMyAgendaSelected((Presentation) data);
                }
            });
        } else {
            final HeaderViewHolder hh = (HeaderViewHolder) holder;
            hh.setData(data);
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Callback for a tapped agenda row; while none is set, taps do nothing.
     */
    public interface OnMyAgendaSelectedListener {

        void onMyAgendaSelected(@NonNull final Presentation myAgenda);
    }

}
