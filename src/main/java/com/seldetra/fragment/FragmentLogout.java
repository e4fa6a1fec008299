/*
 * Logout screen with one button that clears the saved user in AppSettings and restarts
 * ActivityMain with CLEAR_TOP, so activities above an existing ActivityMain in the task are
 * closed.
 */
package com.seldetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.seldetra.ActivityMain;
import com.seldetra.R;
import com.seldetra.system.AppSettings;

public class FragmentLogout extends BaseFragment implements View.OnClickListener {
    private TextView mTvLogout;

    public static FragmentLogout newInstance() {

        return new FragmentLogout();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvLogout = view.findViewById(R.id.logout1);
        mTvLogout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_logout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout1:
                // The user is cleared before ActivityMain starts, so the main screen comes up
                // already logged out.
                AppSettings.getInstance().setUser(null);
                startActivity(new Intent(getContext(), ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }
}
