/*
 * Shows date strings as ViewDate rows of a set width and lets the user pick one. A click toggles
 * the selection through setCurrent, which redraws all rows, and then sends CODE with the new
 * selection to the receiver.
 */
package com.seldetra.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public static final int CODE = R.id.code_dates_adapter;
    private final List<String> mData = new ArrayList<>();
    /**
     * Always a WeakReference, even around a null receiver, so the click path gets a reference
     * whose target may be null.
     */
    private final WeakReference<IObjectsReceiver> mReceiver;
    private String mCurrent;
    private int mItemWidth;

    static final class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    public DatesAdapter(@Nullable final IObjectsReceiver receiver) {
        mReceiver = new WeakReference<>(receiver);
    }

    public void setData(@Nullable List<String> data) {
        mData.clear();
        if (data != null)
            mData.addAll(data);
        super.notifyDataSetChanged();
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
        super.notifyDataSetChanged();
    }

    /**
     * Case-insensitive toggle: with current "Mon", passing "mon" sets it to null, while any other
     * value, null included, becomes the new current date.
     */
    public void setCurrent(@Nullable String c) {
        if (mCurrent != null && mCurrent.equalsIgnoreCase(c))
            mCurrent = null;
        else
            mCurrent = c;
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDate view = new ViewDate(parent.getContext());
        // The width comes from setItemWidth; onBindViewHolder applies it again, so rows that
        // already exist take the width for the current date count too.
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, Const.DP_64));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final String date = mData.get(position);
        holder.itemView.getLayoutParams().width = mItemWidth;
        ((ViewDate) holder.itemView).setText(date);
        // Activated marks the selected date, matched ignoring case just as setCurrent does.
        holder.itemView.setActivated(date.equalsIgnoreCase(mCurrent));
        // Sends mCurrent after the toggle, so a second click on the same date reports null.
        holder.itemView.setOnClickListener(view -> {
            setCurrent(date);
            Utils.receiveObjects(mReceiver, CODE, mCurrent);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
