/*
 * SpiceManager whose three execute overloads first check AppContext.canDoNetworkOperation. When it
 * returns true the request goes to RoboSpice as usual; otherwise the request is never started and
 * the listener gets an immediate failure.
 */
package com.seldetra.system;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class CustomSpiceManager extends SpiceManager {

    public CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass, Context context) {
        super(spiceServiceClass);
    }

    @Override
    public <T> void execute(SpiceRequest<T> request, RequestListener<T> requestListener) {
        if (AppContext.canDoNetworkOperation()) {
            super.execute(request, requestListener);
        }else {
            showError(requestListener);
        }
    }

    @Override
    public <T> void execute(CachedSpiceRequest<T> request, RequestListener<T> requestListener) {
        if (AppContext.canDoNetworkOperation()) {
            super.execute(request, requestListener);
        }else {
            showError(requestListener);
        }
    }

    @Override
    public <T> void execute(SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration, RequestListener<T> requestListener) {
        if (AppContext.canDoNetworkOperation()) {
            super.execute(request, requestCacheKey, cacheExpiryDuration, requestListener);
        }else {
            showError(requestListener);
        }
    }

    /**
     * Fails synchronously on the caller's thread with a SpiceException wrapping a
     * network-unavailable cause; with a null listener the request is dropped without any report.
     */
    private void showError(RequestListener requestListener) {
        if (requestListener != null) {
            Exception e = new Exception("Network is not available");
            requestListener.onRequestFailure(new SpiceException("Network error", e));
        }
    }
}
