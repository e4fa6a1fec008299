/*
 * Shows SearchResult items through BaseAdapter, creating a SearchResultItemView per row and
 * setting the receiver when the adapter is built.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.seldetra.domain.SearchResult;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.views.SearchResultItemView;

public class SearchResultsAdapter extends BaseAdapter<SearchResult, SearchResultItemView> {

    /**
     * Set here so that every row created later gets this receiver.
     */
    public SearchResultsAdapter(@NonNull IObjectsReceiver receiver) {
        this.setObjectsReceiver(receiver);
    }

    @NonNull
    @Override
    protected SearchResultItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultItemView(parent.getContext());
    }
}
