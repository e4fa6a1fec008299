/*
 * Keeps http and https navigation inside the WebView and hands every other URL scheme to an app
 * through ACTION_VIEW. While a page loads it dims the view and shows the progress bar, and when
 * loading ends it restores the view and stops any swipe-refresh spinner.
 */
package com.seldetra;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.interfaces.IObjectsReceiver;

import java.lang.ref.WeakReference;

/**
 * Custom WebViewClient used to load pages in webview
 *
 */
public class WebClient extends WebViewClient {

    private static final String TAG = "MyActivity";
    private WeakReference<IObjectsReceiver> mReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    public WebClient( SwipeRefreshLayout swipeRefreshLayout, ProgressBar progressBar){
        this.swipeRefreshLayout=swipeRefreshLayout;
        this.progressBar=progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Handle http/https links (navigate inside the webview)
        if (url.startsWith("http:") || url.startsWith("https:")) {
            Log.i(url, "URLRECEIVE");
            // Returning false lets the WebView load the page itself.
            return false;
        }

        // All other links (ex. tel, fb, twitter, ..) - brings native app up, when one is installed
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can handle the URL, the failure is only logged. True is still returned, so
        // the WebView never tries to load that scheme.
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, e);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The page stays dimmed at 0.2 alpha until onPageFinished restores it to 1.
        view.setAlpha(0.2f);
        progressBar.setVisibility(View.VISIBLE);

    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Ends a pull-to-refresh started on the surrounding layout once the page has loaded.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        view.setAlpha(1f);
        progressBar.setVisibility(View.GONE);

        Log.i(url, "URL");


        Log.i(url, "URLRECEIVE");
    }
}
