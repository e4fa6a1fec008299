/*
 * Shows one URL in a WebView with JavaScript enabled, inside a pull-to-refresh layout, and swaps
 * in a no-internet view while the network is down. The URL comes from the arguments or the saved
 * state and is opened in onViewCreated. openUrl can load another URL later, and onNetworkChange
 * reopens the current one when the network returns. Back presses step through the WebView history
 * first, and the WebView follows the fragment's pause and resume.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.interfaces.OnBackPressListener;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.UiUtils;
import com.seldetra.utils.Utils;
import com.seldetra.utils.WebClient;

public class WebFragment extends BaseFragment implements OnBackPressListener, SwipeRefreshLayout.OnRefreshListener {
    private WebView mWebView;
    private View mViewNoInternet;
    /**
     * The last requested URL. It is saved with the instance state and reopened after a network
     * change.
     */
    private String mUrl;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Kept so that onCleanUp can remove the same listener from the view tree.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    public WebFragment() {
        super();
    }

    public static WebFragment newInstance(@NonNull String url) {
        final WebFragment instance = new WebFragment();
        final Bundle b = new Bundle(1);
        b.putString(Const.EXTRA_URL, url);
        instance.setArguments(b);
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Const.EXTRA_URL, mUrl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUrl = Utils.getString(getArgs(savedInstanceState), Const.EXTRA_URL);

        mViewNoInternet = view.findViewById(R.id.no_internet);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mRefreshLayout = view.findViewById(R.id.swipe_container);
        mRefreshLayout.setOnRefreshListener(this);

        ProgressBar progressBar = view.findViewById(R.id.progress);
        UiUtils.setColors(mRefreshLayout);
        // Pull-to-refresh only while the page is scrolled to the top
        mOnScrollChangedListener = () -> mRefreshLayout.setEnabled(mWebView.getScrollY() == 0);
        if (mRefreshLayout != null && mRefreshLayout.getViewTreeObserver() != null) {
            mRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
        mWebView.setWebViewClient(new WebClient(mRefreshLayout, progressBar));

        openUrl(mUrl);
        Log.i(mUrl, "URLFragment");
    }

    public void openUrl(@NonNull String url) {
        // The URL is stored even before the view exists, so it is the one reopened later.
        mUrl = url;
        if (mWebView != null) {
            final boolean hasNetwork = checkCanDoNetworkOperation();
            // When offline, the refresh layout is hidden, the no-internet view is shown, and
            // nothing is loaded.
            Utils.changeVisibility(mRefreshLayout, hasNetwork ? View.VISIBLE : View.INVISIBLE);
            Utils.changeVisibility(mViewNoInternet, hasNetwork ? View.INVISIBLE : View.VISIBLE);
            if (hasNetwork) {
                // Clearing the history before loading keeps back presses from returning to pages
                // of an earlier URL.
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
            Log.i(mUrl, "URLOpen");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web;
    }

    @Override
    public void onNetworkChange(boolean hasNetwork) {
        super.onNetworkChange(hasNetwork);
        mViewNoInternet.setVisibility(hasNetwork ? View.INVISIBLE : View.VISIBLE);
        mRefreshLayout.setVisibility(hasNetwork ? View.VISIBLE : View.INVISIBLE);
        if (hasNetwork) {
            // Regaining the network reloads the stored URL; losing it only swaps the views.
            openUrl(mUrl);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView used the press to go back, and false so that the caller
        // handles it.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        CleanUtils.clean(mWebView);
        if (mOnScrollChangedListener != null) {
            mRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        // With the view set to null, openUrl afterwards only stores the URL.
        mWebView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();

        checkCanDoNetworkOperation(true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page.
        mWebView.reload();
    }
}
