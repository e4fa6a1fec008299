/*
 * Supplies the Looper on which worker handlers are built, and it must not return null.
 */
package com.seldetra.utils.worker;

import android.os.Looper;

import androidx.annotation.NonNull;

public interface Worker {

    @NonNull
    Looper getWorkerLooper();
}
