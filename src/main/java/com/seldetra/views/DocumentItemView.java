/*
 * A list row that shows one Document's description. A tap anywhere on the row passes CODE and the
 * bound Document to the receiver set on the row.
 */
package com.seldetra.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Document;
import com.seldetra.interfaces.IObjectsReceiver;

public class DocumentItemView extends BaseDataView<Document> implements View.OnClickListener {

    public static final int CODE = R.id.code_document_item_view;

    private final TextView mTvTitle;

    public DocumentItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_document_item, this);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);
        mTvTitle = findViewById(R.id.title);
    }

    @Override
    public void setData(@Nullable Document data, int position, boolean isSelected, @NonNull Object... args) {
        super.setData(data, position, isSelected, args);
        // When the item is null, the previous description stays on screen.
        if (data != null) {
            mTvTitle.setText(data.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // The tap is dropped if no receiver has been set or the receiver has been collected.
        if (receiver != null) {
            receiver.onObjectsReceived(CODE, getData());
        }
    }
}
