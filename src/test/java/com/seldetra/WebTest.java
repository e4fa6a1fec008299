/*
 * Logs in, opens web items of the side menu and checks how the web fragments load, reload, go back
 * and react to the network. Robolectric's ShadowWebView records loaded URLs, reloads and history,
 * so no real browser runs. openRow opens the menu, taps a row by adapter position and settles;
 * web() returns the shadow of whichever web view is current. The tests call the WebViewClient
 * callbacks and send connectivity broadcasts by hand.
 */
package com.seldetra;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.fragment.BaseFragment;
import com.seldetra.fragment.WebFragment;
import com.seldetra.fragment.WebFragmentMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends Hosted {

    /**
     * Adapter positions of the map and information rows in the navigation menu.
     */
    private static final int MAP = 4, INFORMATION = 5;

    @Test
    public void aWebItemOpensItsLinkForTheUserWithRefreshBackAndProgress() throws Exception {
        ActivityMain activity = LoginTest.loginAsAnna();
        String pages = Host.server().url() + "pages/";

        openRow(activity, MAP);
        assertTrue(activity.getFragmentFromContainer() instanceof WebFragmentMap);
        // The loaded link carries the logged-in user's id as id_user_app.
        assertEquals(pages + "map.html?id_user_app=101", web(activity).getLastLoadedUrl());

        openRow(activity, INFORMATION);
        BaseFragment page = activity.getFragmentFromContainer();
        assertTrue(page instanceof WebFragment);
        ShadowWebView web = web(activity);
        assertEquals(pages + "info.html?id_user_app=101", web.getLastLoadedUrl());
        web.pushEntryToHistory(pages + "info.html?id_user_app=101");
        web.pushEntryToHistory(pages + "map.html");
        // Opening the same row again with history present keeps the same fragment, loads its link
        // again and clears history, so canGoBack is false.
        openRow(activity, INFORMATION);
        assertSame(page, activity.getFragmentFromContainer());
        assertEquals(pages + "info.html?id_user_app=101", web.getLastLoadedUrl());
        assertFalse(activity.<WebView>findViewById(R.id.web_view).canGoBack());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The layout keeps its listener in a private field with no getter; calling it stands in
        // for a swipe, and the page is expected to reload once.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, web.getReloadInvocations());

        WebView view = activity.findViewById(R.id.web_view);
        View progress = activity.findViewById(R.id.progress);
        // A page start shows the progress view, and a page finish hides it and also ends a refresh
        // that is still running.
        web.getWebViewClient().onPageStarted(view, pages + "info.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        swipe.setRefreshing(true);
        web.getWebViewClient().onPageFinished(view, pages + "info.html");
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(swipe.isRefreshing());

        web.pushEntryToHistory(pages + "info.html?id_user_app=101");
        web.pushEntryToHistory(pages + "map.html");
        // With history present the first back goes back in the web view and keeps the activity
        // open; the second back finishes the activity.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPdfLinkGoesToAViewerAndANonHttpLinkIsNotLoaded() {
        ActivityMain activity = LoginTest.loginAsAnna();
        openRow(activity, INFORMATION);
        WebView view = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String pdf = Host.server().url() + "files/programme.pdf";

        // A PDF link is taken over: the client starts an ACTION_VIEW intent typed application/pdf
        // and returns true, so the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, pdf));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(pdf, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // and now no app takes a PDF
        // With no app able to take a PDF, the link is still reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, pdf));

        // A non-http link is handled without starting any activity, while an ordinary page of the
        // server returns false and loads in the web view.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.org"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(view, Host.server().url() + "pages/map.html"));
    }

    @Test
    public void offlineAWebScreenShowsNoInternetAndTheReturningNetworkLoadsItOnceAfterTheDebounce() {
        ActivityMain activity = LoginTest.loginAsAnna();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the information screen show its no-internet view and
        // load nothing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        openRow(activity, INFORMATION);
        assertTrue(activity.findViewById(R.id.no_internet).isShown());
        assertFalse(activity.findViewById(R.id.web_view).isShown());
        assertNull(web(activity).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Three broadcasts 300 ms apart each restart the wait, so nothing loads in between; the
        // page loads only 150 ms later, 450 ms after the last broadcast, which puts the delay
        // above 300 ms and at most 450 ms.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertNull(web(activity).getLastLoadedUrl());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Host.server().url() + "pages/info.html?id_user_app=101", web(activity).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.web_view).isShown());
        assertFalse(activity.findViewById(R.id.no_internet).isShown());
    }

    /**
     * Opens the side menu and settles before looking up the row's view holder, then taps it and
     * settles again so the chosen fragment is in place.
     */
    private static void openRow(ActivityMain activity, int position) {
        activity.callMenu(null);
        Host.settle();
        ((RecyclerView) activity.findViewById(R.id.nav_menu)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle();
    }

    /**
     * The shadow of the web view currently in the activity; after openRow this is the view of the
     * fragment then shown.
     */
    private static ShadowWebView web(ActivityMain activity) {
        return shadowOf(activity.<WebView>findViewById(R.id.web_view));
    }
}
