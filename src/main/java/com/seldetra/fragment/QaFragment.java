/*
 * Shows one symposium passed in as a serializable argument and lets the user type a question about
 * it. The symposium is read back from the bundle that getArgs picks in onCreate and onViewCreated,
 * and onSaveInstanceState writes it again so it survives recreation. Send posts a non-empty
 * question through the API service with the symposium id and reports a boolean success to the
 * parent under code_send_quesion. Back asks the parent for code_popbackstack.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Symposium;
import com.seldetra.domain.response.ServerResponse;
import com.seldetra.network.Api;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewHeader;
import com.seldetra.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Фрагмент вопроса-ответа
 */
public class QaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One key for both the arguments bundle and the saved-state bundle, so the symposium is found
     * under the same name whichever bundle getArgs returns.
     */
    private static final String EXTRA_OBJECT = "EXTRA_OBJECT";

    private ViewHeader mViewHeader;
    private ViewSymposiumItem mViewSymposiumItem;
    private TextView mTvSend;
    private TextView mTvBack;
    private EditText mEdQa;

    private Symposium mSymposium;

    /**
     * The symposium is stored with putSerializable, so it must be Serializable; the fragment gets
     * it only through this bundle.
     */
    public static QaFragment newInstance(@NonNull final Symposium symposium) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_OBJECT, symposium);
        QaFragment fragment = new QaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_qa;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSymposium = Utils.<Symposium>getSerializable(getArgs(savedInstanceState), EXTRA_OBJECT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArgs(savedInstanceState);
        // Read again here, so the views bound below use the symposium from the same bundle source
        // as onCreate.
        mSymposium = Utils.<Symposium>getSerializable(args, EXTRA_OBJECT);

        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);
        mViewHeader = view.findViewById(R.id.view_header);
        mTvSend = view.findViewById(R.id.send);
        mTvBack = view.findViewById(R.id.back);

        mTvSend.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        mEdQa = view.findViewById(R.id.question);

        // mSymposium must be non-null by now; the header shows only the symposium's date.
        mViewSymposiumItem.setData(mSymposium);
        mViewHeader.setData(mSymposium.getDate());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when present, so a null symposium leaves no entry under EXTRA_OBJECT.
        if (mSymposium != null) {
            outState.putSerializable(EXTRA_OBJECT, mSymposium);
        }
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.back: {
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
            case R.id.send: {
                final String question = Utils.getTextFromEditText(mEdQa);
                // An empty question sends no request and only shows the warning text.
                if (!TextUtils.isEmpty(question)) {
                    Api.createService(Api.Common.class)
                            .sendQuestion(mSymposium.getId(), question)
                            .enqueue(new Callback<ServerResponse>() {
                                @Override
                                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                                    try {
                                        final ServerResponse result = response.body();
                                        // Success needs a parsed body whose isOk is true; an HTTP
                                        // error answer gives a null body and so reports false.
                                        final boolean isSuccess = result != null && result.isOk();
                                        receiveObjectsToParent(R.id.code_send_quesion, isSuccess);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ServerResponse> call, Throwable t) {
                                    // A transport failure is reported to the parent the same way
                                    // as a rejected answer: code_send_quesion with false.
                                    receiveObjectsToParent(R.id.code_send_quesion, false);
                                }
                            });

                } else {
                    showMessage(R.string.warning_question);
                }
                break;
            }
        }
    }
}
