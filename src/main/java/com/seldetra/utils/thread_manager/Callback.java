/*
 * Listener told when a task starts, finishes with a result, or fails.
 */
package com.seldetra.utils.thread_manager;

import androidx.annotation.Nullable;

public interface Callback<RESULT> {

    void onTaskStarted();

    void onTaskFinish(@Nullable RESULT result);

    void onTaskError(@Nullable Exception e);
}
