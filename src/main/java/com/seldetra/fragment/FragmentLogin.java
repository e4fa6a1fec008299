/*
 * Login form that checks the username and then the password are non-empty, and sends them to the
 * login endpoint asynchronously. While the request runs, the inputs and button are disabled and a
 * progress bar is shown. A response carrying a user is saved in AppSettings and reported to the
 * parent with code_logged_in. Any other response, or a failure, shows a login error. Every outcome
 * re-enables the form and hides the progress bar.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.response.ResponseUser;
import com.seldetra.network.Api;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends BaseFragment implements View.OnClickListener {

    /**
     * Same id that onClick passes to the parent after a successful login, so the parent can match
     * on it.
     */
    public static final int CODE = R.id.code_logged_in;
    private EditText mEdPassword;
    private EditText mEdUsername;
    private TextView mTvLogin;
    private ProgressBar mProgressBar;

    public static FragmentLogin newInstance() {

        return new FragmentLogin();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdPassword = view.findViewById(R.id.password);
        mEdUsername = view.findViewById(R.id.username);
        mTvLogin = view.findViewById(R.id.login);
        mProgressBar = view.findViewById(R.id.progress);
        mTvLogin.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                String username = Utils.getTextFromEditText(mEdUsername);
                // The password is read only after the username passes, so an empty username always
                // gets the username message first.
                if (TextUtils.isEmpty(username)) {
                    showMessage(R.string.please_enter_username);
                } else {
                    String password = Utils.getTextFromEditText(mEdPassword);
                    if (TextUtils.isEmpty(password)) showMessage(R.string.please_enter_password);
                    else {
                        // Disabling the fields and button stops a second submit while a request is
                        // in flight.
                        Utils.changeEnabled(false, mEdPassword, mEdUsername, mTvLogin);
                        Utils.changeVisibility(View.VISIBLE, mProgressBar);
                        Api.createService(Api.Common.class)
                                .login(username, password)
                                .enqueue(new Callback<ResponseUser>() {
                                    @Override
                                    public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                                        // Success needs both a body and a user in it; a body
                                        // without a user is treated as a login error.
                                        if (response.body() != null && response.body().getUser() != null) {
                                            showMessage(R.string.success_login);
                                            AppSettings.getInstance().setUser(response.body().getUser());
                                            receiveObjectsToParent(R.id.code_logged_in);
                                        } else {
                                            showMessage(R.string.login_error);
                                        }
                                        // The form is restored in both branches and in onFailure,
                                        // so it never stays locked after a reply.
                                        Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                                        Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseUser> call, Throwable t) {
                                        showMessage(R.string.login_error);
                                        Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                                        Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                                    }
                                });
                    }
                }
                break;
        }
    }
}
