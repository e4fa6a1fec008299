/*
 * A Handler that processes messages on the Looper it is given and passes each one the UiHandler it
 * was built with, so results can be posted back. Exceptions, checked ones included, are logged
 * instead of reaching the looper.
 */
package com.seldetra.utils.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.seldetra.utils.Log;

import java.io.Closeable;
import java.io.IOException;

public abstract class WorkerHandler<UI_HANDLER extends UiHandler> extends Handler implements Closeable {

    private final UI_HANDLER mUiHandler;

    public WorkerHandler(@NonNull Looper looper,
                         @NonNull UI_HANDLER uiHandler) {
        super(looper);
        this.mUiHandler = uiHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        try{
            onHandleMessage(msg, mUiHandler);
        } catch(Exception e){
            Log.LOG.toLog(e);
        }
    }

    /**
     * This clears only this handler's own queue. The UiHandler stays open for its owner to close.
     */
    public void close() throws IOException{
        removeCallbacksAndMessages(null);
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI_HANDLER uiHandler) throws Exception;

}
