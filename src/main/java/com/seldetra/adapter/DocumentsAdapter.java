/*
 * Shows Document items in a RecyclerView, with BaseAdapter doing the binding and this class
 * supplying a new DocumentItemView per row.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.seldetra.domain.Document;
import com.seldetra.views.DocumentItemView;

public class DocumentsAdapter extends BaseAdapter<Document, DocumentItemView> {

    @NonNull
    @Override
    protected DocumentItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new DocumentItemView(parent.getContext());
    }

}
