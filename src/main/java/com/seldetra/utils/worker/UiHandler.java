/*
 * A Handler base that delivers messages to a UI object without keeping that object alive. It holds
 * only a weak reference and passes each message to onHandleMessage only while the object can still
 * be obtained. Exceptions from the subclass are logged instead of reaching the looper, and close
 * drops the reference and every pending message.
 */
package com.seldetra.utils.worker;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.seldetra.utils.CleanUtils;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class UiHandler<UI> extends Handler implements Closeable {

    private final WeakReference<UI> mReference;

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * creates it.
     */
    public UiHandler(@NonNull UI ui){
        mReference = new WeakReference<>(ui);
    }

    @Override
    public final void handleMessage(Message msg) {
        try{
            UI ui = Utils.getObjectFromReference(mReference);
            if (ui != null){
                onHandleMessage(msg, ui);
            }
        } catch(Exception e){
            Log.LOG.toLog(e);
        }
    }

    public void close() throws IOException{
        try{
            CleanUtils.clean(mReference);
            removeCallbacksAndMessages(null);
        } catch(Exception e){
            Log.LOG.toLog(e);
        }
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI ui);

}
