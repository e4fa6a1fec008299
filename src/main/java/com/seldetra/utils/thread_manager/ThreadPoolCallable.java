/*
 * Runs obtainResult on an executor thread and reports its progress to a weakly held Callback on
 * the main thread. call posts a start message, computes the result, then posts either the result
 * or the caught error, and finally runs onCleanUp. Messages go through one shared handler bound to
 * the main looper. The handler uses each message's TaskResult to find the task and invoke its
 * onStart, onFinish or onError. The callback must be set before call runs, because each post is
 * skipped while mCallback is null.
 */
package com.seldetra.utils.thread_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.seldetra.interfaces.Cleaning;
import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public abstract class ThreadPoolCallable<RESULT> implements Callable<RESULT>, Cleaning {
    private static final Log LOG = new Log("callableLog");

    /**
     * Message codes the main-thread handler switches on; each message's obj is a TaskResult.
     */
    private static final int MESSAGE_POST_START  = 0x1;

    private static final int MESSAGE_POST_RESULT = 0x2;

    private static final int MESSAGE_POST_ERROR  = 0x3;

    /**
     * Created lazily and shared by every task.
     */
    private static InternalHandler sHandler;

    private WeakReference<Callback<RESULT>> mCallback;

    @Override public final RESULT call() throws Exception {
        RESULT result = null;

        // Start is posted before the interrupt check, so an interrupted task sends start and then
        // error.
        if(mCallback != null) postStart();

        try {
            // Thread.interrupted also clears the flag; the exception thrown here is handled like
            // any other failure.
            if(Thread.interrupted()) throw new InterruptedException("ThreadPoolCallable: the Thread " + Thread
                    .currentThread().getName() + " was interrupted");

            result = obtainResult();

            LOG.toLog("Finish work " + Thread.currentThread().getName() + " with result " + result);

            if(mCallback != null) postResult(result);
        }catch (Exception error) {
            if(mCallback != null) postError(error);

            LOG.toLog("Finish work " + Thread.currentThread().getName() + " with error " + error
                    .getLocalizedMessage());
        }finally {
            try {
                // Cleanup runs after both success and failure; its own exceptions are only logged.
                onCleanUp();
            } catch (Exception e){
                LOG.toLog(e);
            }
        }

        return result;
    }

    private static Handler getHandler(){
        // Locks the class so that two workers posting at the same time cannot each create a
        // handler.
        synchronized (ThreadPoolCallable.class){
            if(sHandler == null) sHandler = new InternalHandler();
            return sHandler;
        }
    }

    @MainThread private void onStart(){
        Callback<RESULT> callback = Utils.getObjectFromReference(mCallback);
        if(callback != null) callback.onTaskStarted();
    }

    @WorkerThread private RESULT postResult(@Nullable RESULT result){
        // The static handler serves all tasks, so the message carries the task along with the
        // value.
        getHandler().obtainMessage(MESSAGE_POST_RESULT, new TaskResult<>(this, result)).sendToTarget();
        return result;
    }

    @WorkerThread private void postStart(){
        getHandler().obtainMessage(MESSAGE_POST_START, new TaskResult<>(this)).sendToTarget();
    }

    @MainThread private void onFinish(@Nullable RESULT result){
        Callback<RESULT> callback = Utils.getObjectFromReference(mCallback);
        if(callback != null) callback.onTaskFinish(result);
    }

    @WorkerThread private Exception postError(@Nullable Exception error){
        getHandler().obtainMessage(MESSAGE_POST_ERROR, new TaskResult<>(this, error)).sendToTarget();
        return error;
    }

    @MainThread private void onError(@Nullable  Exception e){
        Callback<RESULT> callback = Utils.getObjectFromReference(mCallback);
        if(callback != null) callback.onTaskError(e);
    }

    @Override public void onCleanUp() throws Exception {
        //Nothing
    }

    /**
     * Called on the executor thread; whatever it returns or throws is forwarded to the callback.
     */
    @Nullable @WorkerThread abstract RESULT obtainResult() throws Exception;

    /**
     * Only a weak reference is kept, so the caller must hold the callback strongly or
     * notifications are silently skipped.
     */
    public void setCallback(@Nullable Callback<RESULT> callback){
        CleanUtils.clean(mCallback);
        if(callback != null) mCallback = new WeakReference<>(callback);
    }

    private static class InternalHandler extends Handler {
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override public void handleMessage(Message msg) {
            // mData[0] is the result or the error; start messages carry an empty array and never
            // read it.
            TaskResult<?> result = (TaskResult<?>) msg.obj;
            ThreadPoolCallable task = result.mTask;
            switch (msg.what) {
                case MESSAGE_POST_START:
                    task.onStart();
                    break;
                case MESSAGE_POST_RESULT:
                    task.onFinish(result.mData[0]);
                    break;
                case MESSAGE_POST_ERROR:
                    task.onError((Exception) result.mData[0]);
                    break;
            }
        }
    }

    private static class TaskResult<Data> {
        final ThreadPoolCallable mTask;
        final Data[] mData;

        /**
         * Varargs let a start message be built with no data.
         */
        @SafeVarargs TaskResult(ThreadPoolCallable task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
