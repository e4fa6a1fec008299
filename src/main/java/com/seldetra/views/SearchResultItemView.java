/*
 * A search result row that shows a presentation's title, room, time range and date. Unlike the
 * other rows, only the add-to-agenda icon responds to taps, passing CODE and the bound result to
 * the receiver.
 */
package com.seldetra.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.domain.SearchResult;
import com.seldetra.utils.Utils;

public class SearchResultItemView extends BaseDataView<SearchResult> implements View.OnClickListener {

    public static final int CODE = R.id.code_search_result;

    private final TextView mTvTitle;
    private final TextView mTvTime;
    private final TextView mTvDate;
    private final TextView mTvRoom;
    private final ImageView mIvAddToAgenda;

    public SearchResultItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_search_result_item, this);
        super.setOrientation(LinearLayout.VERTICAL);
        // No click listener is set on the row itself, so tapping outside the icon does nothing
        // here.
        super.setBackgroundResource(R.drawable.selector_base_click);
        mTvTitle = findViewById(R.id.title);
        mTvTime = findViewById(R.id.time);
        mTvDate = findViewById(R.id.date);
        mTvRoom = findViewById(R.id.room);
        mIvAddToAgenda = findViewById(R.id.add_to_agenda);
        mIvAddToAgenda.setOnClickListener(this);

    }

    @Override
    public void setData(@Nullable SearchResult data, int position, boolean isSelected, @NonNull Object... args) {
        super.setData(data, position, isSelected, args);
        if (data != null) {
            mTvTitle.setText(data.getPresTitle());
            mTvRoom.setText(data.getRoomDescription());
            // Uses the same format_time_range resource as the presentation row, filled with the
            // start and end times.
            mTvTime.setText(getResources().getString(R.string.format_time_range, data.getPresStartTime(), data.getPresEndTime()));
            mTvDate.setText(data.getPresData());
            // This replaces the date set on the line above, so the row shows the date converted
            // from FORMAT_DATE_FROM to FORMAT_DATE_TO_SEARCH.
            mTvDate.setText(Utils.fromDateToDate(data.getPresData(), Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO_SEARCH));
        }
    }

    @Override
    public void onClick(View v) {

        // Only the icon has this listener, and the id check ignores any other view.
        if (v.getId() == R.id.add_to_agenda) {
            if (getReceiver() != null) {
                getReceiver().onObjectsReceived(CODE, getData());
            }
        }
    }
}
