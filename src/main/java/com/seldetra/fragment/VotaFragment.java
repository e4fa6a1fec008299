/*
 * Shows the current vote question for one symposium with its answers, and sends the answer the
 * user taps. VotaLoader, keyed by the symposium id, fills the question text and the answer list. A
 * getVota request started in onViewCreated replaces this symposium's stored votes, questions and
 * answers in the content provider. mResponseVota is shared by both paths and is read on a tap to
 * get the room id. After a vote is sent, the fragment asks its parent to pop the back stack,
 * whatever the server replies.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.R;
import com.seldetra.adapter.AnswerAdapter;
import com.seldetra.constants.Const;
import com.seldetra.domain.Answer;
import com.seldetra.domain.Question;
import com.seldetra.domain.Symposium;
import com.seldetra.domain.Vota;
import com.seldetra.domain.response.ResponseVota;
import com.seldetra.domain.response.ServerResponse;
import com.seldetra.loader.VotaLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewHeader;
import com.seldetra.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotaFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<ResponseVota> {
    private TextView mTvBack;
    private TextView mTvCurrentVota;

    private Symposium mSymposium;
    private ViewSymposiumItem mViewSymposiumItem;
    private ViewHeader mViewHeader;
    private RecyclerView mRecyclerView;
    private AnswerAdapter mAdapter;

    /**
     * The last vote data from the loader or the getVota response, whichever arrived most recently.
     * It is null until one of them delivers.
     */
    private ResponseVota mResponseVota;

    /**
     * Created with the fragment and used for getVota; sendVota builds its own service instance.
     */
    private final Api.Common mService = Api.createService(Api.Common.class);

    public VotaFragment() {
        super();
    }

    public static VotaFragment newInstance(@NonNull Symposium obj) {
        final Bundle b = new Bundle();
        b.putSerializable(Const.EXTRA_OBJECT, obj);
        final VotaFragment f = new VotaFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArgs(savedInstanceState);
        // Read here as well as in onViewCreated, from the arguments or from the saved state
        // written in onSaveInstanceState.
        mSymposium = Utils.getSerializable(args, Const.EXTRA_OBJECT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArgs(savedInstanceState);
        mSymposium = Utils.getSerializable(args, Const.EXTRA_OBJECT);
        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);
        mViewHeader = view.findViewById(R.id.view_header);
        mTvBack = view.findViewById(R.id.back);
        mTvCurrentVota = view.findViewById(R.id.current_vota);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AnswerAdapter();
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);
        // onCreateLoader reads mSymposium.getId(), so the symposium must already be set, as it is
        // a few lines above.
        getLoaderManager().initLoader(R.id.code_loader_answers, null, this);


        mTvBack.setOnClickListener(this);
        mViewSymposiumItem.setData(mSymposium);
        mViewHeader.setData(mSymposium.getDate());

        // The request runs asynchronously. Its callbacks only update mResponseVota and the stored
        // tables, not the views.
        mService.getVota(mSymposium.getId()).enqueue(new Callback<ResponseVota>() {
            @Override
            public void onResponse(Call<ResponseVota> call, Response<ResponseVota> response) {
                try {
                    // An error answer has no body and keeps this symposium's stored votes, answers
                    // and questions.
                    if (response.body() == null) {
                        return;
                    }
                    // A successful response replaces whatever the loader delivered, so a later tap
                    // takes its room id from the server's votes.
                    mResponseVota = response.body();
                    // The id column name differs in each table.
                    DomainHelper.delete(Provider.CONTENT_VOTA, "symposiumID =?", new String[]{String.valueOf(mSymposium.getId())});
                    DomainHelper.delete(Provider.CONTENT_ANSWER, "idsimposium =?", new String[]{String.valueOf(mSymposium.getId())});
                    DomainHelper.delete(Provider.CONTENT_QUESTION, "idsimposio =?", new String[]{String.valueOf(mSymposium.getId())});

                    if (mResponseVota != null) {
                        // The deletes run before these inserts, so the symposium's rows are
                        // replaced rather than added to. The inserts themselves are queued
                        // asynchronously.
                        DomainHelper.insertAsync(Provider.CONTENT_VOTA, Utils.toArray(mResponseVota.getVotes(), Vota.class));
                        DomainHelper.insertAsync(Provider.CONTENT_QUESTION, Utils.toArray(mResponseVota.getQuestions(), Question.class));
                        DomainHelper.insertAsync(Provider.CONTENT_ANSWER, Utils.toArray(mResponseVota.getAnswers(), Answer.class));
                    }
                } catch (Exception e) {
                    // Errors are only logged. The views keep what the loader last delivered.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseVota> call, Throwable t) {
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null symposium is not written to the saved state.
        if (mSymposium != null) {
            outState.putSerializable(Const.EXTRA_OBJECT, mSymposium);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_answer_item_view:
                final Answer answer = Utils.getFromArray(objects, 0);
                // A tap is ignored until some vote data has arrived. The room id comes from the
                // first vote, so a tap is also ignored while getVotes() is empty.
                if (answer != null && mResponseVota != null && !Utils.isNullOrEmpty(mResponseVota.getVotes())) {
                    // Sends the answer's symposium id, the first vote's room id, the answer id and
                    // the answer's label.
                    Api.createService(Api.Common.class).sendVota(answer.getIdSimposium(), mResponseVota.getVotes().get(0).getRoomId(), answer.getIdRisposta(), answer.getLabel()).enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            // Any reply, whatever its status, closes the screen, and so does a
                            // failure below.
                            receiveObjectsToParent(R.id.code_popbackstack);
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {
                            receiveObjectsToParent(R.id.code_popbackstack);
                        }
                    });
                }
                break;
            default:
                super.onObjectsReceived(code, objects);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vota;
    }

    @NonNull
    @Override
    public Loader<ResponseVota> onCreateLoader(int id, @Nullable Bundle args) {
        // Each symposium id gets its own VotaLoader.
        return new VotaLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ResponseVota> loader, @Nullable ResponseVota data) {
        mResponseVota = data;
        // Only the first question is shown. With no data or no questions, the label is cleared.
        // getQuestions() must not return null here.
        if (mResponseVota != null && !mResponseVota.getQuestions().isEmpty()) {
            mTvCurrentVota.setText(mResponseVota.getQuestions().get(0).getDomanda());
        } else {
            mTvCurrentVota.setText(null);
        }
        // When there is no data, a null list is passed to the adapter.
        mAdapter.setData(mResponseVota != null ? mResponseVota.getAnswers() : null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ResponseVota> loader) {
        // Resets both the question label and the answer list.
        mTvCurrentVota.setText(null);
        mAdapter.clear();
    }
}
