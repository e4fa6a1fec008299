/*
 * Runs one blocking HTTP call through the app's OkHttp client and turns the body into a RESULT,
 * either under RoboSpice via loadDataFromNetwork or directly. retrieveStream builds the request
 * from the hooks getUrl, getMethod, prepareParams and getJsonElement, executes it and returns the
 * body only for a 2xx status that checkResponse accepts. The subclass's handleResponse then
 * consumes and closes that body. An optional receiver, held weakly, is told CODE_SUCCESS or
 * CODE_ERROR. executeAsynchronously queues the request on one executor shared by every instance,
 * so background requests run one at a time in submission order.
 */
package com.seldetra.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.seldetra.R;
import com.seldetra.constants.RequestParameters;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.Log;
import com.seldetra.utils.Utils;
import com.google.gson.JsonElement;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseNetworkRequest<RESULT> extends SpiceRequest<RESULT> implements RequestParameters {
    public static final int CODE_ERROR = R.id.code_network_error;
    public static final int CODE_SUCCESS = R.id.code_network_success;

    /**
     * RoboSpice's policy arguments are retry count, delay before retry and backoff multiplier: one
     * retry, no wait, no growth.
     */
    private static final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(1, 0, 1.0f);
    public static final Log LOG = new Log(BaseNetworkRequest.class.getSimpleName());
    /**
     * A single worker thread for every request type, so a slow request delays all queued ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final String mUrl;
    protected final AppSettings mSettings;
    /**
     * Held weakly so a pending request does not keep its receiver alive; it stays null when no
     * receiver was given.
     */
    private WeakReference<IObjectsReceiver> mReceiver;
    /**
     * Written only after a 2xx response and 0 before that; OkHttp reports -1 when the length is
     * unknown, and the cast truncates lengths above the int range.
     */
    private int mContentLength;

    public BaseNetworkRequest(Class resultClass, String url, @Nullable IObjectsReceiver receiver) {
        super(resultClass);
        super.setRetryPolicy(RETRY_POLICY);
        mSettings = AppSettings.getInstance();
        mUrl = url;
        if (receiver != null) {
            mReceiver = new WeakReference<>(receiver);
        }
    }

    protected String getUrl() {
        return mUrl;
    }

    protected TypeMethod getMethod() {
        return TypeMethod.GET;
    }

    @NonNull
    private Map<String, String> getParams() {
        // A fresh map is built on every call and filled by the subclass hook.
        final Map<String, String> params = new HashMap<>();
        prepareParams(params);
        return params;
    }

    @SafeVarargs
    protected final <PARAM> void addParam(@NonNull Map<String, String> params, @NonNull String key, @Nullable PARAM... values) {
        // Since params is a map, each value overwrites the previous one under the same key:
        // addParam(p, "id", 1, 2) leaves id=2. A null or empty array adds nothing, and a null
        // element is stored as the text "null".
        if (values != null && values.length > 0) {
            for (PARAM value : values) {
                params.put(key, String.valueOf(value));
            }
        }
    }

    protected void prepareParams(@NonNull Map<String, String> params) {

    }

    private RequestBody convertParamsToFormBody(@NonNull Map<String, String> params) {
        final FormBody.Builder builder = new FormBody.Builder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addEncoded sends keys and values as given, so they must already be form-encoded.
                // If an entry throws, the body holds only the entries added before it.
                builder.addEncoded(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LOG.toLog(e);
        }
        return builder.build();
    }

    private RequestBody convertJsonToFormBody(@NonNull JsonElement jsonElement) {
        // Despite its name, this builds a JSON body with the utf-8 JSON media type, not a form.
        return RequestBody.create(JSON_MEDIA_TYPE, jsonElement.toString());
    }

    @Nullable
    private ResponseBody retrieveStream(@NonNull String url) throws Exception {
        try {
            final Map<String, String> params = getParams();

            // HttpUrl.parse returns null for a malformed URL, so newBuilder throws here; the catch
            // below notifies the receiver and rethrows.
            final HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

            final Request.Builder requestBuilder = new Request.Builder();
            switch (getMethod()) {
                case POST: {
                    // A JSON body takes precedence, and the prepared params are then not sent at
                    // all.
                    if (getJsonElement() != null) {
                        requestBuilder.post(convertJsonToFormBody(getJsonElement()));
                    } else {
                        requestBuilder.post(convertParamsToFormBody(params));
                    }
                    break;
                }

                case PUT: {
                    break;
                }

                case PATCH: {
                    break;
                }

                case DELETE: {
                    // DELETE carries its params as a form body rather than in the query string.
                    requestBuilder.delete(convertParamsToFormBody(params));
                    break;
                }

                // Any other method value is handled as a GET.
                default:
                case GET: {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Values are appended as already encoded, so reserved characters must be
                        // escaped by the caller.
                        builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                    }
                    requestBuilder.get();
                    break;
                }
            }
            final HttpUrl httpUrl = builder.build();
            requestBuilder.url(httpUrl);
            final Call call = AppContext.getHttpClient().newCall(requestBuilder.build());
            // Blocks the calling thread until the response headers arrive.
            final Response response = call.execute();
            LOG.toLog(response);

            if (response.isSuccessful()) {
                // The receiver is told CODE_SUCCESS on a 2xx status before checkResponse runs, so
                // a rejected response produces CODE_SUCCESS followed by CODE_ERROR.
                mContentLength = (int) response.body().contentLength();
                IObjectsReceiver objectsReceiver = Utils.getObjectFromReference(mReceiver);
                if (objectsReceiver != null) {
                    objectsReceiver.onObjectsReceived(CODE_SUCCESS, this);
                }
                if (checkResponse(response)) {
                    // Ownership of the open body passes to the caller, which has to close it;
                    // handleResponse implementations do so.
                    return response.body();
                }
            }

            // Reached for a non-2xx status or a rejected response: the body is closed here and
            // null signals the failure.
            Utils.closeQuietly(response.body());
            IObjectsReceiver objectsReceiver = Utils.getObjectFromReference(mReceiver);
            if (objectsReceiver != null) {
                objectsReceiver.onObjectsReceived(CODE_ERROR, this);
            }

            return null;
        } catch (Exception e) {
            LOG.toLog(e);
            IObjectsReceiver objectsReceiver = Utils.getObjectFromReference(mReceiver);
            if (objectsReceiver != null) {
                objectsReceiver.onObjectsReceived(CODE_ERROR, this);
            }
            // Rethrows the original exception after the receiver has been notified.
            throw e;
        }
    }

    @Nullable
    protected JsonElement getJsonElement() {
        return null;
    }

    /**
     * Hook for subclasses: returning false makes a 2xx response count as failed.
     */
    protected boolean checkResponse(@NonNull Response response) throws Exception {
        return true;
    }

    protected abstract RESULT handleResponse(@NonNull ResponseBody responseBody) throws Exception;

    @Override
    public final RESULT loadDataFromNetwork() throws Exception {
        try {
            final ResponseBody responseBody = retrieveStream(getUrl());
            // Null comes from a non-2xx status or a failed checkResponse, and is turned into an
            // exception here.
            if (responseBody == null) {
                throw new Exception("Data is not receive");
            }
            return handleResponse(responseBody);
        } catch (Exception e) {
            LOG.toLog(e);
            // Every failure is rethrown as a plain Exception with a prefixed message; the original
            // exception is only logged.
            throw new Exception("Data is not receive: " + e.getMessage());
        }
    }

    int getContentLength() {
        return mContentLength;
    }

    /**
     * With throwing false, a failure returns null, so callers must check for null instead of
     * catching.
     */
    public final RESULT executeSynchronously(boolean throwing) throws Exception {
        try {
            return loadDataFromNetwork();
        } catch (Exception e) {
            LOG.toLog(e);
            if (throwing) {
                throw e;
            } else {
                return null;
            }
        }
    }

    /**
     * Never throws: it delegates with throwing false and logs anything else.
     */
    public final RESULT executeSynchronously() {
        try {
            return executeSynchronously(false);
        } catch (Exception e) {
            LOG.toLog(e);
        }
        return null;
    }

    public final void executeAsynchronously() {
        // Reuses a pooled runnable, so a burst of requests does not allocate one wrapper each.
        final Runnable runnable = RequestRunnable.obtain().setRequest(this);
        EXECUTOR.execute(runnable);
    }

    protected enum TypeMethod {
        POST, GET, DELETE, PUT, PATCH
    }

    private static final class RequestRunnable implements Runnable {
        /**
         * Keeps at most 8 idle runnables; obtain creates a new one when the pool is empty, and a
         * release finding the pool full drops it.
         */
        private static final Pools.SynchronizedPool<RequestRunnable> POOL = new Pools.SynchronizedPool<>(2 * 4);
        private BaseNetworkRequest mRequest;

        @NonNull
        public static RequestRunnable obtain() {
            RequestRunnable request = POOL.acquire();
            if (request == null) {
                request = new RequestRunnable();
            }
            return request;
        }

        @NonNull
        public RequestRunnable setRequest(@NonNull BaseNetworkRequest request) {
            mRequest = request;
            return this;
        }

        @Override
        public void run() {
            try {
                mRequest.executeSynchronously();
            } catch (Exception e) {
                LOG.toLog(e);
            } finally {
                // Returned to the pool in finally, so it can be reused even after a failed
                // request.
                POOL.release(this);
            }
        }
    }
}
