/*
 * A list row that shows one Answer's label. A tap anywhere on the row sends CODE and the bound
 * Answer to the receiver set on the row.
 */
package com.seldetra.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Answer;
import com.seldetra.interfaces.IObjectsReceiver;

public class AnswerItemView extends BaseDataView<Answer> implements View.OnClickListener {

    public static final int CODE = R.id.code_answer_item_view;

    private final TextView mTvAnswer;

    public AnswerItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_answer_item, this);
        // These calls come after inflate, which attaches the layout's children directly to this
        // LinearLayout.
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);
        mTvAnswer = findViewById(R.id.vota);
    }

    @Override
    public void setData(@Nullable Answer data, int position, boolean isSelected, @NonNull Object... args) {
        super.setData(data, position, isSelected, args);
        // A null item leaves the previously shown label in place, which matters when rows are
        // reused.
        if (data != null) {
            mTvAnswer.setText(data.getLabel());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // The tap is ignored if no receiver has been set or the receiver has been collected.
        if (receiver != null) {
            receiver.onObjectsReceived(CODE, getData());
        }
    }
}
