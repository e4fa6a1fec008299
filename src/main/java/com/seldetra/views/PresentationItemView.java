/*
 * A row for one Presentation that shows its time range, speaker and title, marks whether it is in
 * the user's agenda, and lets the user rate or comment on it. Taps are routed by the view tapped:
 * the agenda frame and the row go to the receiver with different codes, while the comment field
 * opens a dialog. Ratings and comments are sent to the server from here, with this view as the
 * Retrofit callback. Any failed or refused call shows a send error on the hosting BaseActivity.
 */
package com.seldetra.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.seldetra.R;
import com.seldetra.activity.BaseActivity;
import com.seldetra.domain.Presentation;
import com.seldetra.domain.response.ServerResponse;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.network.Api;
import com.seldetra.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresentationItemView extends BaseDataView<Presentation> implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener, Callback<ServerResponse> {

    public static final int CODE = R.id.code_presentation_item_view;
    /**
     * Sent instead of CODE when the agenda frame is tapped, so the receiver can tell it apart from
     * a plain row tap.
     */
    public static final int CODE_ADD_MY_AGENDA = R.id.code_presentation_item_view_add_my_agenda;

    private final TextView mTvTime;
    private final TextView mTvSpeaker;
    private final TextView mTvTitle;
    private final AppCompatRatingBar mRatingBar;
    private final EditText mEdComment;
    private final View mFrameAgenda;
    private final ImageView mImageBottom;

    public PresentationItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_presentation_item, this);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);
        mImageBottom = findViewById(R.id.image_bottom);
        mTvTime = findViewById(R.id.time);
        mTvSpeaker = findViewById(R.id.speaker);
        mTvTitle = findViewById(R.id.title);
        mRatingBar = findViewById(R.id.rating);
        mEdComment = findViewById(R.id.comment);
        mFrameAgenda = findViewById(R.id.cont);
        // The frame and the comment field share the row's listener, and onClick tells them apart
        // by view id.
        mFrameAgenda.setOnClickListener(this);
        mRatingBar.setOnRatingBarChangeListener(this);
        mEdComment.setOnClickListener(this);
    }

    @Override
    public void setData(@Nullable Presentation data, int position, boolean isSelected, @NonNull Object... args) {
        super.setData(data, position, isSelected, args);
        if (data != null) {
            // The start and end times are formatted into one string through the format_time_range
            // resource.
            mTvTime.setText(getResources().getString(R.string.format_time_range, data.getPresStartTime(), data.getPresEndTime()));
            // The speaker's name and surname are joined with a single space.
            mTvSpeaker.setText(data.getSpeakerName() + " " + data.getSpeakerSurname());
            mTvTitle.setText(data.getPresTitle());
            // In the agenda the icon is a filled clock tinted white; otherwise it is an outline
            // clock tinted light gray. Both icon and tint are set on every bind, so a reused row
            // does not keep another item's state.
            mImageBottom.setImageResource(data.isInMyAgenda() ? R.drawable.ic_clock_fill : R.drawable.ic_clock);
            Utils.applyTintedColor( (data.isInMyAgenda()? Color.WHITE: Color.LTGRAY), mImageBottom);
        }
    }

    @Override
    public void onClick(View v) {
        // Routed by the tapped view's id; any other id, such as the row itself, counts as a plain
        // selection.
        // Taps reach no one when no receiver is set or it has been collected.
        final IObjectsReceiver receiver = getReceiver();
        switch (v.getId()) {
            case R.id.cont:
                if (receiver != null) {
                    receiver.onObjectsReceived(CODE_ADD_MY_AGENDA, getData());
                }
                break;
            case R.id.comment: {
                showCommentDialog();
            }
            break;
            default: {
                if (receiver != null) {
                    receiver.onObjectsReceived(CODE, getData());
                }
                break;
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only changes made by the user are sent, so setting the bar from code does not post a
        // rating.
        if (fromUser) {
            Presentation presentation = getData();
            if (presentation != null) {
                // The float rating is truncated to an int, so 3.5 stars is sent as 3.
                Api.createService(Api.Common.class).setRating(presentation.getPresentationId(), (int) rating).enqueue(this);
            }
        }
    }

    private void showCommentDialog() {
        // The dialog is built on the view's context, which must be an activity context for the
        // dialog to show.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle("Enter Comment");

        // Set an EditText view to get user input

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String comment = input.getText().toString();
                // The text is read only when OK is pressed, and sendComment then filters out empty
                // input.
                sendComment(comment);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void sendComment(@Nullable String comment) {
        // Null and empty strings are both rejected, so pressing OK on a blank field sends nothing.
        // Text made only of spaces is still sent.
        if (!TextUtils.isEmpty(comment)) {
            Presentation presentation = getData();
            if (presentation != null) {
                // This uses the same callback as the rating call, so both share the error handling
                // below.
                Api.createService(Api.Common.class)
                        .setComment(presentation.getPresentationId(), comment)
                        .enqueue(this);
            }
        }
    }

    @Override
    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
        // An error status or a refusal is told as a failure.
        if (response.body() == null || !response.body().isOk()) {
            // The throwable is null here, and onFailure does not read it.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<ServerResponse> call, Throwable t) {
        // The error is shown only when the context is a BaseActivity; otherwise nothing is shown.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showMessage(R.string.send_error);
        }
    }
}
