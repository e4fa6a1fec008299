/*
 * Keeps an unfiltered list of Symposium entries and derives a sectioned display list from it.
 * Entries are filtered by a case-insensitive name substring, grouped by date, and flattened with
 * each date string ahead of its group, or reduced to the group of the chosen date. setData stores
 * the source and records its dates, while setFilter and setNameFilter rebuild the display list
 * from the stored source using the current filters. Headers are told apart from entries by being
 * Strings, which decides the view type, the row created and the binding.
 */
package com.seldetra.adapter;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.seldetra.constants.Const;
import com.seldetra.domain.Symposium;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewHeader;
import com.seldetra.views.ViewSymposiumItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SympoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    // The adapter data
    private final List<Object> mData = new ArrayList<>();
    /**
     * Source list kept by setData; both filters start again from it, so filtering never loses
     * entries.
     */
    private final List<Symposium> mClearData = new ArrayList<>();
    /**
     * Dates found by the last setData after its name filter; setFilter and setNameFilter leave
     * this list unchanged.
     */
    private final List<String> mDates = new ArrayList<>();
    // Just for filter
    private CharSequence mFilterName;
    // Just for filter
    private String mFilterDate;

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewSymposiumItem mViewSymposiumItem;

        ItemViewHolder(View view) {
            super(view);
            mViewSymposiumItem = (ViewSymposiumItem) view;
        }

        public void setData(final Object data) {
            // Casts to Symposium, so header strings must never be bound here.
            mViewSymposiumItem.setData((Symposium) data);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final ViewHeader mViewHeader;

        HeaderViewHolder(View view) {
            super(view);
            mViewHeader = (ViewHeader) view;
        }

        public void setData(final Object data) {
            // The header holds the raw date key and shows it converted from FORMAT_DATE_FROM to
            // FORMAT_DATE_TO.
            final String date = (String) data;
            mViewHeader.setData(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO));
        }
    }

    private OnSympoSelectedListener mOnSympoSelectedListener;

    public SympoAdapter() {

    }

    public void setOnSympoSelectedListener(OnSympoSelectedListener listener) {
        mOnSympoSelectedListener = listener;
    }

    /**
     * Reapplies both filters with the new name and the date already chosen.
     */
    public void setNameFilter(final CharSequence filter) {
        mFilterName = filter;
        this.setFilter(mFilterDate);
    }

    /**
     * A null or empty date shows every section; any other date shows only that section, or nothing
     * when no entry falls on it.
     */
    public void setFilter(final String date) {
        mFilterDate = date;
        this.mData.clear();
        List<Symposium> data = mClearData;
        // First filter by name (if present)
        if (!TextUtils.isEmpty(mFilterName)) {
            // Case-insensitive substring match: a filter of "card" keeps a name "Cardio Forum" and
            // drops "Neuro Day".
            data = Stream.ofNullable(mClearData)
                    .filter(s ->
                            s.getName().toLowerCase().contains(mFilterName.toString().toLowerCase()))
                    .toList();
        }

        // Each distinct date gets one list, and entries keep their input order within it.
        Map<String, List<Symposium>> dates = new ArrayMap<>();
        // Group by date, each date becomes a header
        if (!Utils.isNullOrEmpty(data)) {
            for (final Symposium s : data) {
                List<Symposium> sympoByDate = dates.get(s.getDate());
                if (sympoByDate == null) {
                    sympoByDate = new ArrayList<>();
                    dates.put(s.getDate(), sympoByDate);
                }
                sympoByDate.add(s);
            }
        }
        // If the filter on the date isn't present add all headers, otherwise add only the filtered header
        if (!TextUtils.isEmpty(mFilterDate)) {
            // Example: with date X holding two entries, the list becomes X followed by those two
            // entries, the header being the filter string itself.
            final List<Symposium> sympoByDate = dates.get(mFilterDate);
            if (!Utils.isNullOrEmpty(sympoByDate)) {
                this.mData.add(mFilterDate);
                this.mData.addAll(sympoByDate);
            }
        } else {
            // Section order follows ArrayMap iteration order rather than input order.
            for (String headerDate : dates.keySet()) {
                this.mData.add(headerDate);
                final List<Symposium> sympoByDate = dates.get(headerDate);
                if (!Utils.isNullOrEmpty(sympoByDate))
                    this.mData.addAll(sympoByDate);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so later setData calls change what callers hold.
     */
    public List<String> getDates() {
        return mDates;
    }

    /**
     * Replaces the source and applies the current name and date filters as setFilter does, but
     * also refills mDates.
     */
    public void setData(final List<Symposium> symposiums) {
        this.mData.clear();
        this.mDates.clear();
        this.mClearData.clear();
        // Keep the unfiltered data for later filtering
        if (symposiums != null)
            this.mClearData.addAll(symposiums);
        List<Symposium> data;
        // First filter by name (if present)
        if (!TextUtils.isEmpty(mFilterName)) {
            data = Stream.ofNullable(mClearData)
                    .filter(s ->
                            s.getName().toLowerCase().contains(mFilterName.toString().toLowerCase()))
                    .toList();
        } else {
            data = mClearData;
        }
        Map<String, List<Symposium>> dates = new ArrayMap<>();
        // Group by date, each date becomes a header
        if (!Utils.isNullOrEmpty(data)) {
            for (final Symposium s : data) {
                List<Symposium> sympoByDate = dates.get(s.getDate());
                if (sympoByDate == null) {
                    sympoByDate = new ArrayList<>();
                    dates.put(s.getDate(), sympoByDate);
                }
                sympoByDate.add(s);
            }
            // Filled from the name-filtered groups, so a name filter active at this point hides
            // dates with no matching entry.
            this.mDates.addAll(dates.keySet());
            // If the filter on the date isn't present add all headers, otherwise add only the filtered header
            if (!TextUtils.isEmpty(mFilterDate)) {
                final List<Symposium> sympoByDate = dates.get(mFilterDate);
                if (!Utils.isNullOrEmpty(sympoByDate)) {
                    this.mData.add(mFilterDate);
                    this.mData.addAll(sympoByDate);
                }
            } else {
                for (String date : dates.keySet()) {
                    this.mData.add(date);
                    final List<Symposium> sympoByDate = dates.get(date);
                    if (!Utils.isNullOrEmpty(sympoByDate))
                        this.mData.addAll(sympoByDate);
                }
            }
        }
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
        // Null from an out-of-range position counts as an item row.
        final Object item = getItem(position);
        return item instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = new ViewHeader(parent.getContext());
        } else {
            view = new ViewSymposiumItem(parent.getContext());
        }
        // Rows fill the width and wrap their height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(view);
        else
            return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object dataEntity = getItem(position);
        if (holder.getItemViewType() != TYPE_HEADER) {
            final ItemViewHolder ih = (ItemViewHolder) holder;
            ih.setData(dataEntity);
            // Rebuilt on every bind and tied to this position's entry; taps are dropped while no
            // listener is set.
            ih.itemView.setOnClickListener(v -> {
                if (mOnSympoSelectedListener != null && dataEntity != null)
                    mOnSympoSelectedListener.onSympoSelected((Symposium) dataEntity);
            });
        } else {
            final HeaderViewHolder hh = (HeaderViewHolder) holder;
            hh.setData(dataEntity);
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Receives the tapped symposium; the adapter passes only non-null entries.
     */
    public interface OnSympoSelectedListener {

        void onSympoSelected(@NonNull final Symposium symposium);
    }

}
