/*
 * Shows Answer items in a RecyclerView, with BaseAdapter doing the binding and this class
 * supplying a new AnswerItemView per row.
 */
package com.seldetra.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.seldetra.domain.Answer;
import com.seldetra.views.AnswerItemView;

public class AnswerAdapter extends BaseAdapter<Answer, AnswerItemView> {

    @NonNull
    @Override
    protected AnswerItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new AnswerItemView(parent.getContext());
    }

}
