package com.seldetra.loader;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.seldetra.system.AppContext;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Base data loader class for any operation data
 *
 * @param <D> Type of data
 *
 */
public abstract class BaseDataLoader<D> extends AsyncTaskLoader<D> {
    /**
     * Last delivered result; handed straight back on restart so the client has data before any
     * reload finishes.
     */
    private D mData;

    private DataObserver mObserver;

    public BaseDataLoader() {
        super(AppContext.getApplicationContext());
        // At most one reload per 500 ms, so bursts of content changes collapse into a single
        // query.
        setUpdateThrottle(500L);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // A null or empty result always counts as stale, so an empty table is queried again on
        // every start.
        if (takeContentChanged() || isDataNulOrEmpty(mData)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Stopping also cancels a load in flight; its result then goes through onCanceled, not
        // deliverResult.
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        releaseResources(mData);
    }

    @Override
    public final D loadInBackground() {
        try {
            D data = obtainData();
            // register for ContentObserver
            Uri[] uris = getUrisForObserver();
            // The observer is registered once, after the first query that does not throw; a
            // failing obtainData leaves none registered, so the next load tries again.
            if (uris != null && mObserver == null) {
                mObserver = new DataObserver(this);
                for (Uri uri : uris) {
                    // true also reports changes on URIs below each given one.
                    getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
                }
            }
            return data;
        } catch (Exception e) {
            // for safe - toLog any situation
            Log.LOG.toLog(e);
        }
        // Any failure delivers null, which isDataNulOrEmpty must treat as empty so the next start
        // reloads.
        return null;
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            releaseResources(data);
            return;
        }

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        D oldData = mData;
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, have the super class deliver the results to the client.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // release resources.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        if (mObserver != null) {
            // Unregistering here is the only release of the observer; without it the resolver
            // keeps notifying after reset.
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver=null;
        }
    }
    /**
     * Release resources.
     */
    private void releaseResources(D data) {
    }

    /**
     *
     * @param data
     * Data which is asked to be tested.
     * @return
     * True if data is null or empty, false otherwise.
     */
    protected abstract boolean isDataNulOrEmpty(@Nullable D data);

    /**
     *
     * @return
     * Get obtained data.
     */
    protected abstract D obtainData() throws Exception;

    /**
     *
     * @return
     * Get URI's, which should be observed for content changes.
     * <code>null</code> means that observation does not needed.
     */
    @Nullable
    protected Uri[] getUrisForObserver() {
        return null;
    }

    /**
     * Helper class for registering content observer for current Loader.
     *
     */
    private static final class DataObserver extends ContentObserver {

        /**
         * Held weakly so a registered observer does not keep a reset loader alive.
         */
        private final WeakReference<BaseDataLoader> mLoader;

        DataObserver(@NonNull BaseDataLoader loader) {
            // On the main thread: writes notify from worker threads, and a loader is not thread-safe.
            super(new Handler(Looper.getMainLooper()));
            mLoader = new WeakReference<>(loader);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BaseDataLoader loader = Utils.getObjectFromReference(mLoader);
            if (loader != null) {
                loader.onContentChanged();
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            BaseDataLoader loader = Utils.getObjectFromReference(mLoader);
            if (loader != null) {
                loader.onContentChanged();
            }
        }
    }
}
