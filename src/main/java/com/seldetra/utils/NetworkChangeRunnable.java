/*
 * Runnable that passes AppContext's verdict on whether network operations are possible to a
 * listener held only weakly, so a pending run does not keep that listener alive.
 */
package com.seldetra.utils;

import androidx.annotation.Nullable;

import com.seldetra.interfaces.Cleaning;
import com.seldetra.interfaces.OnNetworkChangeListener;
import com.seldetra.system.AppContext;

import java.lang.ref.WeakReference;

public class NetworkChangeRunnable implements Runnable, Cleaning {

    private final WeakReference<OnNetworkChangeListener> mListener;

    public NetworkChangeRunnable(@Nullable OnNetworkChangeListener listener) {
        mListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public void run() {
        OnNetworkChangeListener listener = Utils.getObjectFromReference(mListener);
        if (listener != null) {
            listener.onNetworkChange(AppContext.canDoNetworkOperation());
        }
    }

    @Override
    public void onCleanUp() throws Exception {
        // Clears the weak reference; a null listener left it null, which the clean overload
        // ignores.
        CleanUtils.clean(mListener);
    }
}
