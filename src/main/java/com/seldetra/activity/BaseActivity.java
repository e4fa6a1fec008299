/*
 * Provides a shared base for screens. A RoboSpice request manager is started in onStart and
 * stopped in onStop. Between onResume and onPause the activity registers a system connectivity
 * receiver and a local broadcast receiver, and local broadcasts go either to a debounced network
 * runnable or to a subclass hook. Fragment navigation uses one container id supplied by the
 * subclass, and back presses go first to the visible fragment, then to the back stack. Snackbars
 * are shown directly on the UI thread or through a small pool of runnables posted from other
 * threads, and onDestroy ends with onCleanUp, which subclasses extend.
 */
package com.seldetra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pools;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.fragment.BaseFragment;
import com.seldetra.interfaces.Cleaning;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.interfaces.OnBackPressListener;
import com.seldetra.interfaces.OnNetworkChangeListener;
import com.seldetra.system.App;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;
import com.seldetra.system.CustomSpiceManager;
import com.seldetra.system.NetworkChangeReceiver;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Log;
import com.seldetra.utils.NetworkChangeRunnable;
import com.seldetra.utils.UiUtils;
import com.seldetra.utils.Utils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity
        implements Cleaning,
        IObjectsReceiver,
        View.OnClickListener,
        OnNetworkChangeListener {

    //region ########################### Fields ###############################
    private static final IntentFilter INTENT_FILTER_NETWORK =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Tied to this activity's lifecycle: started in onStart and asked to stop in onStop;
     * executeRequest sends work through it.
     */
    private SpiceManager mSpiceManager;

    private AppSettings mSettings;
    private App mApplication;

    /**
     * Extra local broadcast actions from getLocalActions, read once in onCreate and added to the
     * filter on every resume.
     */
    private String[] mActions;
    private TextView mTvTitle;
    private Toolbar mToolbar;

    /**
     * Posted with a delay when a local network-change broadcast arrives; the inner receiver
     * reaches it through its weak activity reference.
     */
    private NetworkChangeRunnable mNetworkRunnable;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private BroadcastReceiver mReceiver;
    //endregion

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNetworkChangeReceiver = new NetworkChangeReceiver();

        mSpiceManager = new CustomSpiceManager(UncachedSpiceService.class, this);

        mApplication = (App) getApplication();
        mNetworkRunnable = new NetworkChangeRunnable(this);

        mSettings = AppSettings.getInstance();

        // Up navigation is enabled only when an action bar exists; the home item is then routed to
        // onBackPressed in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Read once, so a subclass result that changes later is not seen by this activity
        // instance.
        mActions = getLocalActions();
    }

    //region ########################### Activity lifecycle methods ###############################
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();

        // A fresh filter and receiver are built on each resume so the network action and the
        // subclass actions share one local registration, which onPause removes again.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_NETWORK_CHANGE);

        if (mActions != null && mActions.length > 0) {
            for (String action : mActions) {
                filter.addAction(action);
            }
        }

        mReceiver = new BroadcastReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mReceiver, filter);

        if (mNetworkChangeReceiver != null) {
            // Registered on the activity context rather than the local manager, because
            // connectivity changes are system broadcasts.
            registerReceiver(mNetworkChangeReceiver, INTENT_FILTER_NETWORK);
        }
    }

    @CallSuper
    @Override
    protected void onPause() {
        // Both receivers are removed on pause, so neither outlives the resumed state.
        Utils.unregisterReceiverSilently(this, mNetworkChangeReceiver);
        super.onPause();

        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
    //endregion

    //region ########################### Inner methods ###############################
    protected App getApp() {
        return mApplication;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title view when one is held, otherwise falls back to the
        // framework title.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTvTitle != null) {
            mTvTitle.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    protected AppSettings getSettings() {
        return mSettings;
    }
    //endregion

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any failure during cleanup is swallowed so destruction still completes.
        try {
            onCleanUp();
        } catch (Exception e) {
            // do nothing
        }
    }

    //region ########################### Fragments ###############################
    @IdRes
    protected abstract int getFragmentContainerId();

    /**
     * Uses the subclass container and always adds the transaction to the back stack.
     */
    protected final boolean startFragmentSimple(@NonNull final BaseFragment fragment) {
        return startFragmentSimple(getFragmentContainerId(), fragment, true);
    }

    protected final boolean startFragmentSimple(@NonNull final BaseFragment fragment,
                                                final boolean addToBackStack) {
        return startFragmentSimple(getFragmentContainerId(), fragment, addToBackStack);
    }

    protected final boolean startFragmentSimple(@IdRes final int contId,
                                                @NonNull final BaseFragment fragment,
                                                final boolean addToBackStack) {

        try {
            final String nFragTag = Utils.getTag(fragment);

            final BaseFragment cFragment = getFragmentFromContainer();
            final String cFragmentTag = Utils.getTag(cFragment);

            // If the visible fragment has the same Utils.getTag result as the new one, nothing is
            // replaced and false is returned, so navigating to the screen already shown does
            // nothing.
            if (cFragment != null
                    && !TextUtils.isEmpty(cFragmentTag)
                    && cFragmentTag.equals(nFragTag)) {
                return false;
            }

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            transaction.replace(contId, fragment, nFragTag);

            if (addToBackStack) {
                transaction.addToBackStack(nFragTag);
            }

            // commit only schedules the transaction, so true means it was queued, not shown yet; a
            // commit after state is saved throws IllegalStateException, which the catch logs and
            // turns into false.
            transaction.commit();
            return true;
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // shouldStop is called only for a started manager, so an onStop without a started manager
        // does nothing here.
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    protected final void popBackStackAll() {
        popBackStackAll(false);
    }

    protected final void popBackStackAll(boolean immediate) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // The count is read once before the loop: popBackStack only queues pops, so the live
            // count would not drop, while popBackStackImmediate drops it each pass. Either way one
            // pop runs per entry present at the start; three entries give three pops.
            final int entryCount = fm.getBackStackEntryCount();

            for (int i = 0; i < entryCount; i++) {
                if (immediate) {
                    fm.popBackStackImmediate();
                } else {
                    fm.popBackStack();
                }
            }
        }
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow behaves exactly like the system back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    public BaseFragment getFragmentFromContainer() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // Null when the container is empty or holds a fragment that is not a BaseFragment.
        return (fragment != null && fragment instanceof BaseFragment) ? (BaseFragment) fragment : null;
    }

    @Override
    public void onObjectsReceived(int what, Object... objects) {
        // do nothing.
    }

    @Nullable
    protected String[] getLocalActions() {
        return null;
    }

    /**
     * Called for every local broadcast whose action is not the network-change action;
     * LocalBroadcastManager delivers it on the main thread.
     */
    protected void onLocalActionReceived(@NonNull Context context, @NonNull Intent intent) {
        // do nothing.
    }

    @Override
    public void onNetworkChange(boolean connected) {
        // do nothing.
    }

    public void showMessageWithAction(@StringRes int messageId,
                                      @StringRes int actionId,
                                      @Nullable final View.OnClickListener clickListener) {
        View view;

        // Anchors on the toolbar when one is held, otherwise on the window's root view; unlike
        // showMessage it does not look for the coordinator view.
        if (mToolbar != null) {
            view = mToolbar;
        } else {
            view = getWindow().getDecorView().getRootView();
        }

        // Off the UI thread the snackbar is wrapped in a pooled runnable so the view is only
        // touched on the main thread.
        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(
                    view,
                    messageId,
                    actionId,
                    clickListener
            );
        } else {
            runOnUiThread(SnackBarRunnable.obtain(
                    view,
                    messageId,
                    actionId,
                    clickListener
            ));
        }
    }

    public void showMessage(@StringRes int messageId) {
        // Prefers the layout's coordinator view, then the toolbar, then the window root.
        View view = findViewById(R.id.coordinator);

        if (view == null) {
            if (mToolbar != null) {
                view = mToolbar;
            } else {
                view = getWindow().getDecorView().getRootView();
            }
        }

        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(view, messageId);
        } else {
            runOnUiThread(SnackBarRunnable.obtain(view, messageId));
        }
    }

    public void showMessage(@Nullable String message) {
        View view = findViewById(R.id.coordinator);

        if (view == null) {
            if (mToolbar != null) {
                view = mToolbar;
            } else {
                view = getWindow().getDecorView().getRootView();
            }
        }

        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(view, message);
        } else {
            runOnUiThread(SnackBarRunnable.obtain(view, message));
        }
    }


    public void showNetworkErrorMessage() {
        showMessage(R.string.no_internet);
    }

    public boolean checkCanDoNetworkOperation() {
        return checkCanDoNetworkOperation(false);
    }

    /**
     * Returns AppContext's connectivity answer unchanged; the flag only decides whether the
     * no-internet snackbar appears when that answer is false.
     */
    public boolean checkCanDoNetworkOperation(boolean showMessage) {
        final boolean canInternet = AppContext.canDoNetworkOperation();

        if (!canInternet && showMessage) {
            showNetworkErrorMessage();
        }

        return canInternet;
    }

    @CallSuper
    @Override
    public void onCleanUp() throws Exception {
        // Subclasses overriding this must call super so these views and the network runnable are
        // passed to CleanUtils.
        Log.LOG.toLog("onCleanUp() " + this.getClass().getSimpleName());
        CleanUtils.clean(mTvTitle);
        CleanUtils.clean(mToolbar);
        CleanUtils.clean(mNetworkRunnable);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        final BaseFragment fragment = getFragmentFromContainer();

        // A fragment implementing OnBackPressListener consumes the press by returning true;
        // otherwise the back stack is popped, and only when it is empty does the default behaviour
        // run.
        boolean handled = fragment instanceof OnBackPressListener
                && ((OnBackPressListener) fragment).onBackPressed();

        if (!handled) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The custom toolbar back button shares the back-press path.
            case R.id.id_toolbar_back_button: {
                onBackPressed();
                break;
            }

            default:
                // do nothing.
        }
    }

    public final <DATA> boolean executeRequest(
            @NonNull SpiceRequest<DATA> request,
            boolean needNetworkCheck,
            @Nullable RequestListener<DATA> listener) {

        // The connectivity check always runs; needNetworkCheck only controls the message. Offline
        // with false returns false silently; offline with true also shows the no-internet
        // snackbar.
        if (!checkCanDoNetworkOperation(needNetworkCheck)) {
            return false;
        }

        mSpiceManager.execute(request, listener);
        return true;
    }

    /**
     * Static with a weak reference so the registered receiver does not keep a destroyed activity
     * reachable; once the reference is cleared each delivery returns at once.
     */
    private static final class BroadcastReceiver
            extends android.content.BroadcastReceiver {

        private final WeakReference<BaseActivity> mActivity;

        BroadcastReceiver(@NonNull BaseActivity a) {
            mActivity = new WeakReference<>(a);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            BaseActivity ba = Utils.getObjectFromReference(mActivity);

            if (ba == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case Const.ACTION_NETWORK_CHANGE: {
                    // Repeated network broadcasts within 400 ms collapse into one run, because
                    // each arrival removes the pending runnable and posts it again: broadcasts at
                    // 0 and 300 ms run it once, at 700 ms. Nothing is posted while the root view
                    // has no parent.
                    View view = ba.getWindow().getDecorView().getRootView();
                    if (view != null && view.getParent() != null) {
                        view.removeCallbacks(ba.mNetworkRunnable);
                        view.postDelayed(ba.mNetworkRunnable, 400);
                    }
                    break;
                }

                default:
                    ba.onLocalActionReceived(context, intent);
            }
        }
    }

    /**
     * Carries one snackbar request across threads; instances come from a synchronized pool holding
     * up to four and go back to it after running.
     */
    private static final class SnackBarRunnable
            implements Runnable {

        private static final Pools.SynchronizedPool<SnackBarRunnable> POOL = new Pools.SynchronizedPool<>(4);

        private int mMessageRes, mActionRes;
        private String mMessage;
        private WeakReference<View> mView;
        private WeakReference<View.OnClickListener> mClickListener;

        public static SnackBarRunnable obtain(@NonNull final View view,
                                              @StringRes final int messageRes,
                                              @StringRes final int actionRes,
                                              @Nullable final View.OnClickListener listener) {
            return obtain(view, null, messageRes, actionRes, listener);
        }

        public static SnackBarRunnable obtain(@NonNull final View view,
                                              @StringRes final int messageRes) {
            return obtain(view, null, messageRes, 0, null);
        }

        public static SnackBarRunnable obtain(@NonNull final View view,
                                              @Nullable final String message) {
            return obtain(view, message, 0, 0, null);
        }

        @NonNull
        private static SnackBarRunnable obtain(@NonNull final View view,
                                               @Nullable final String message,
                                               @StringRes final int messageRes,
                                               @StringRes final int actionRes,
                                               @Nullable final View.OnClickListener listener) {
            // acquire returns null when the pool is empty, so a new instance is made; every field
            // is then overwritten, so nothing carries over from an earlier use.
            SnackBarRunnable r = POOL.acquire();

            if (r == null) {
                r = new SnackBarRunnable();
            }

            r.mView = new WeakReference<>(view);
            r.mMessage = message;
            r.mMessageRes = messageRes;
            r.mActionRes = actionRes;
            r.mClickListener = listener != null ? new WeakReference<>(listener) : null;

            return r;
        }

        @Override
        public void run() {
            try {
                View view = Utils.getObjectFromReference(mView);

                if (view != null) {
                    // A positive resource id selects the resource branch; the string overload
                    // stores 0, so it always takes the text branch with action id 0 and no
                    // listener.
                    if (mMessageRes > 0) {
                        UiUtils.showSnackBar(
                                view,
                                mMessageRes,
                                mActionRes,
                                Utils.getObjectFromReference(mClickListener)
                        );
                    } else {
                        UiUtils.showSnackBar(
                                view,
                                mMessage,
                                mActionRes,
                                Utils.getObjectFromReference(mClickListener)
                        );
                    }
                }
            } finally {
                // Runs even if showing throws: the references go to CleanUtils and the instance
                // returns to the pool, so it must not be posted again afterwards.
                CleanUtils.clean(mView);
                CleanUtils.clean(mClickListener);
                POOL.release(this);
            }
        }
    }

}
