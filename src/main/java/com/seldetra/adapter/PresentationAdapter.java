/*
 * Shows Presentation items in a RecyclerView, with BaseAdapter doing the binding and this class
 * supplying a new PresentationItemView per row.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.seldetra.domain.Presentation;
import com.seldetra.views.PresentationItemView;

public class PresentationAdapter extends BaseAdapter<Presentation, PresentationItemView> {

    @NonNull
    @Override
    protected PresentationItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new PresentationItemView(parent.getContext());
    }

}
