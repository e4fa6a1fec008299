/*
 * A list row that shows a Message's title, text and date strings. Row taps are reported to the
 * receiver set on the row, tagged with CODE and carrying the bound Message.
 */
package com.seldetra.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Message;
import com.seldetra.interfaces.IObjectsReceiver;

public class MessageItemView extends BaseDataView<Message> implements View.OnClickListener {

    /**
     * Receivers compare the code they get against this constant to tell this row's taps apart from
     * other rows' taps.
     */
    public static final int CODE = R.id.code_menu_item_view;

    private final TextView mTvTitle;

    private final TextView mTvMessage, mTvTime;

    public MessageItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_message_item, this);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);
        mTvTitle = findViewById(R.id.title);
        mTvMessage = findViewById(R.id.message);
        mTvTime = findViewById(R.id.time);
    }

    @Override
    public void setData(@Nullable Message data, int position, boolean isSelected, @NonNull Object... args) {
        super.setData(data, position, isSelected, args);
        // All three fields change together. A null item keeps whatever the row showed before.
        if (data != null) {
            mTvTitle.setText(data.getMessageTitleIt());
            mTvMessage.setText(data.getMessageIt());
            mTvTime.setText(data.getMessageDate());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // Without a live receiver, the tap has no effect.
        if (receiver != null) {
            receiver.onObjectsReceived(CODE, getData());
        }
    }
}
