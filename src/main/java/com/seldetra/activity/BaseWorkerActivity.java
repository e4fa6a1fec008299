/*
 * Adds a background looper to the base activity. A max-priority HandlerThread named after the
 * subclass is started before the base onCreate runs, so getWorkerLooper works from then on. During
 * the cleanup chain that onDestroy triggers, the looper is passed to CleanUtils after the base
 * cleanup.
 */
package com.seldetra.activity;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Log;
import com.seldetra.utils.worker.Worker;

public abstract class BaseWorkerActivity extends BaseActivity implements Worker {

    private HandlerThread mHandlerThread;
    private Looper mWorkerLooper;

    @NonNull
    @Override
    public Looper getWorkerLooper() {
        return mWorkerLooper;
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.setPriority(Thread.MAX_PRIORITY);
        mHandlerThread.start();
        // getLooper waits until the thread has prepared its looper, so the field is set before the
        // base onCreate and subclass code run.
        mWorkerLooper = mHandlerThread.getLooper();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        Log.LOG.toLog(" *BaseWorkerActivity onCleanUp() " + mWorkerLooper);
        CleanUtils.clean(mWorkerLooper);
    }

}
