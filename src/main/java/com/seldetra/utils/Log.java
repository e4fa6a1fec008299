package com.seldetra.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.constants.Const;

import okhttp3.Response;

/**
 * Debug logger. Everything goes to logcat under Const.LOG_TAG, prefixed with this logger's own
 * tag, and only when Const.DEBUG is set. Messages longer than Const.MAX_LOG_SIZE are written in
 * several consecutive lines.
 */
public final class Log {

    /**
     * Shared logger for code that has no tag of its own.
     */
    public static final Log LOG = new Log(Const.LOG_TAG);

    private final String mTag;

    public Log(@NonNull String tag) {
        mTag = tag;
    }

    public void toLog(@Nullable String message) {
        if (!Const.DEBUG) {
            return;
        }
        final String text = String.valueOf(message);
        final int length = text.length();
        int start = 0;
        do {
            final int end = Math.min(length, start + Const.MAX_LOG_SIZE);
            android.util.Log.d(Const.LOG_TAG, mTag + ": " + text.substring(start, end));
            start = end;
        } while (start < length);
    }

    public void toLog(@Nullable Throwable throwable) {
        if (Const.DEBUG && throwable != null) {
            toLog(android.util.Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the status line and url only; the body is left unread.
     */
    public void toLog(@Nullable Response response) {
        if (Const.DEBUG && response != null) {
            toLog(response.toString());
        }
    }
}
