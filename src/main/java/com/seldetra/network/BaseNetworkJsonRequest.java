/*
 * Base for requests whose response body is a single JSON object. handleResponse reads the body as
 * UTF-8, parses it with Gson and hands the root object to the subclass's onParseJson. The reader
 * and body are closed whether parsing succeeds or throws. It also carries a forceDeleteData flag
 * that subclasses read back through isForceDeleteData.
 */
package com.seldetra.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public abstract class BaseNetworkJsonRequest<T> extends BaseNetworkRequest<T> {
    /**
     * Defaults to false, and this class only stores it; what it means is left to subclasses.
     */
    private boolean mForceDeleteData;
    private final JsonParser mJsonParser;

    public BaseNetworkJsonRequest forceDeleteData(boolean forceDeleteData) {
        mForceDeleteData = forceDeleteData;
        return this;
    }

    protected boolean isForceDeleteData() {
        return mForceDeleteData;
    }

    public BaseNetworkJsonRequest(String url) {
        // Passes Boolean.class to SpiceRequest as the result class whatever T is.
        super(Boolean.class, url, null);
        mJsonParser = new JsonParser();
    }

    @Override
    protected void prepareParams(@NonNull Map<String, String> params) {
        super.prepareParams(params);
    }

    public BaseNetworkJsonRequest(String url, @Nullable IObjectsReceiver receiver) {
        super(Boolean.class, url, receiver);
        mJsonParser = new JsonParser();
    }

    @Override
    protected final T handleResponse(@NonNull ResponseBody responseBody) throws Exception {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(responseBody.byteStream(), StandardCharsets.UTF_8);
            final JsonElement jsonElement = mJsonParser.parse(isr);
            // An empty body or a literal null parses to JsonNull, which is turned into an error
            // instead of reaching the subclass.
            if (jsonElement == null || jsonElement.isJsonNull()) {
                throw new Exception("Response is empty");
            }
            // getAsJsonObject throws when the root is an array or a primitive, so onParseJson only
            // ever gets objects despite its JsonElement parameter.
            return onParseJson(jsonElement.getAsJsonObject());
        } finally {
            IOUtils.closeQuietly(isr);
            Utils.closeQuietly(responseBody);
        }
    }

    protected abstract T onParseJson(@NonNull JsonElement jsonObject) throws Exception;
}
