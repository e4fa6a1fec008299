/*
 * Shows Message items in a RecyclerView, with BaseAdapter doing the binding and this class
 * supplying a new MessageItemView per row.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.seldetra.domain.Message;
import com.seldetra.views.MessageItemView;

public class MessagesAdapter extends BaseAdapter<Message, MessageItemView> {

    @NonNull
    @Override
    protected MessageItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new MessageItemView(parent.getContext());
    }
}
