/*
 * Shows one URL in a WebView with JavaScript enabled, and replaces it with a no-internet view
 * while the network is down. It follows the same open-and-reload flow as WebFragment, but has no
 * pull-to-refresh or back-press handling. When offline, it hides the WebView itself.
 */
package com.seldetra.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.utils.Utils;

public class WebFragmentMap extends BaseFragment {
    private WebView mWebView;
    private View mViewNoInternet;
    private String mUrl;

    /**
     * Required constructor
     */
    public WebFragmentMap() {
        super();
    }

    public static WebFragmentMap newInstance(@NonNull String url) {
        final WebFragmentMap instance = new WebFragmentMap();
        final Bundle b = new Bundle(1);
        b.putString(Const.EXTRA_URL, url);
        instance.setArguments(b);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());

        openUrl(mUrl);
    }

    public void openUrl(@NonNull String url) {
        // Stored first, so that onNetworkChange and the saved state use it even if the view has
        // not been created yet.
        mUrl = url;
        if (mWebView != null) {
            final boolean hasNetwork = checkCanDoNetworkOperation();
            Utils.changeVisibility(mWebView, hasNetwork ? View.VISIBLE : View.INVISIBLE);
            Utils.changeVisibility(mViewNoInternet, hasNetwork ? View.INVISIBLE : View.VISIBLE);
            if (hasNetwork) {
                // The history is cleared before each load, so the new page starts a fresh back
                // stack.
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
            Log.i(mUrl, "URLOpen");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web_map;
    }

    @Override
    public void onNetworkChange(boolean hasNetwork) {
        super.onNetworkChange(hasNetwork);
        mViewNoInternet.setVisibility(hasNetwork ? View.INVISIBLE : View.VISIBLE);
        mWebView.setVisibility(hasNetwork ? View.VISIBLE : View.INVISIBLE);
        // Only a regained network triggers a reload; losing the network just swaps the two views.
        if (hasNetwork) {
            openUrl(mUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the WebView's own processing, which onPause paused.
        mWebView.onResume();
        super.onResume();

        checkCanDoNetworkOperation(true);
    }
}
