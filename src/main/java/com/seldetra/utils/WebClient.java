/*
 * Keeps link navigation inside a WebView except for non-web schemes and PDF links, and shows page
 * loading in the surrounding UI. A page start dims the WebView and shows the progress bar. A page
 * finish restores the opacity, hides the bar and stops an active pull-to-refresh spinner. The
 * refresh layout and progress bar are held weakly so this client does not keep them alive, and
 * either may be null.
 */
package com.seldetra.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;

public class WebClient extends WebViewClient {
    private final WeakReference<SwipeRefreshLayout> mRefreshLayout;
    private final WeakReference<ProgressBar> mProgressBar;

    public WebClient(@Nullable SwipeRefreshLayout refresh, @Nullable ProgressBar progressBar) {
        this.mRefreshLayout = refresh != null ? new WeakReference<>(refresh) : null;
        this.mProgressBar = progressBar != null ? new WeakReference<>(progressBar) : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Schemes other than http and https, such as mailto: or tel:, are consumed and only
        // logged, so the WebView neither loads them nor passes them on.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            android.util.Log.i(url, "URLRECEIVE");
            return true;
        }

        // PDF links go to an external viewer instead of the WebView. When no installed app
        // handles application/pdf, the link is only logged.
        if(url.contains(".pdf")) {
            // The .pdf test matches anywhere in the URL, so a query string after the extension
            // still counts. NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.toLog(e);
            }
            android.util.Log.i(url, "URLRECEIVEPDF");
            return true;
        }

        // Returning false lets the WebView load the http or https page itself.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The page stays at 20% opacity until onPageFinished sets it back to 1.
        view.setAlpha(0.2F);
        Utils.changeVisibility(View.VISIBLE, Utils.getObjectFromReference(mProgressBar));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SwipeRefreshLayout swipeRefreshLayout = Utils.getObjectFromReference(mRefreshLayout);
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        view.setAlpha(1F);
        Utils.changeVisibility(View.GONE, Utils.getObjectFromReference(mProgressBar));
    }
}
