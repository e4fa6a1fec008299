/*
 * OkHttp interceptor that times each call and logs one message with the method, URL, status,
 * connection, request headers, final URL, elapsed time and response headers. It returns the
 * response unchanged.
 */
package com.seldetra.network;

import android.annotation.SuppressLint;

import com.seldetra.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    public static final Log LOG = new Log(LoggingInterceptor.class.getSimpleName());

    @SuppressLint("DefaultLocale")
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final long t1 = System.nanoTime();
        // The measured time covers everything later in the chain, including the network exchange
        // and any further interceptors.
        final Response response = chain.proceed(request);
        final long t2 = System.nanoTime();

        // Nanoseconds are divided by 1e6 for milliseconds: 12,345,678 ns prints as 12.3ms. The
        // connection prints as null when this is registered as an application interceptor.
        final String message = String.format(
                " --- %s %s %d %s on %s%n%s%n --- Response %s in %.1fms%n%s",
                request.method(), request.url(),
                response.code(), response.message(),
                chain.connection(), request.headers(),
                response.request().url(),
                (t2 - t1) / 1e6d, response.headers());

        LOG.toLog(message);

        return response;
    }
}
