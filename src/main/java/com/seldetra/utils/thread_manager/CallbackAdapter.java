/*
 * No-op Callback, so subclasses override only the notifications they need.
 */
package com.seldetra.utils.thread_manager;

import androidx.annotation.Nullable;

public class CallbackAdapter<RESULT> implements Callback<RESULT> {

    @Override
    public void onTaskStarted() {
        //nothing
    }

    @Override
    public void onTaskFinish(@Nullable RESULT result) {
        //nothing
    }

    @Override
    public void onTaskError(@Nullable Exception e) {
        //nothing
    }
}
