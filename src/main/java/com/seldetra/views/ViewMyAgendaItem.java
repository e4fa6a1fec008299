/*
 * Row view for one presentation. setData fills title, time range, room and speaker from a
 * Presentation and keeps it, and tapping the delete icon hands that same Presentation, tagged with
 * CODE_REMOVE_MY_AGENDA, to the receiver registered through setReceiver. The receiver is held
 * through a WeakReference, and setReceiver returns the view so it can be chained.
 */
package com.seldetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.utils.Utils;

import java.lang.ref.WeakReference;

public class ViewMyAgendaItem extends LinearLayoutCompat implements View.OnClickListener {

    private final ImageView mIvDelete;
    private final TextView mTvTitle;
    private final TextView mTvRoom;
    private final TextView mTvTime;
    private final TextView mTvSpeaker;

    /**
     * A resource id used as an event code so the receiver can tell this removal request apart from
     * other events it gets.
     */
    public static final int CODE_REMOVE_MY_AGENDA = R.id.code_remove_my_agenda;
    private WeakReference<IObjectsReceiver> mReceiver;
    private Presentation mData;

    public ViewMyAgendaItem(Context context) {
        this(context, null);
    }

    public ViewMyAgendaItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMyAgendaItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_my_agenda_item, this);
        super.setBackgroundResource(R.drawable.selector_base_click);
        // Padding is set in code after attribute handling, overriding any padding from XML.
        super.setPadding(Const.DP_8, Const.DP_8, Const.DP_8, Const.DP_8);
        mTvTitle = findViewById(R.id.title);
        mTvRoom = findViewById(R.id.room);
        mTvTime = findViewById(R.id.time);
        mTvSpeaker = findViewById(R.id.speaker);
        mIvDelete = findViewById(R.id.delete);
        mIvDelete.setOnClickListener(this);
    }

    public ViewMyAgendaItem setReceiver(WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
        return this;
    }

    public void setData(@Nullable Presentation data) {
        // Stored even when null. A null leaves the previous texts on screen but makes later delete
        // taps do nothing.
        mData = data;
        if (data != null) {
            mTvTitle.setText(data.getPresTitle());
            mTvTime.setText(getResources().getString(R.string.format_time_range,
                    data.getPresStartTime(), data.getPresEndTime()));
            mTvRoom.setText(getResources().getString(R.string.format_room_name, data.getRoomName()));
            mTvSpeaker.setText(data.getSpeakerName() + " " + data.getSpeakerSurname());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            // Without bound data there is nothing to remove, so the tap is ignored.
            if (mData != null) {
                Utils.receiveObjects(mReceiver, CODE_REMOVE_MY_AGENDA, mData);
            }
        }
    }
}
