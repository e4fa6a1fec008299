/*
 * Process-wide store for the current User, kept in default SharedPreferences as Gson JSON under a
 * single key. The one instance loads the stored user when it is created and then serves it from
 * memory; setUser updates memory and preferences together.
 */
package com.seldetra.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.domain.User;
import com.seldetra.utils.Log;
import com.google.gson.JsonElement;

public final class AppSettings {

    private static AppSettings sInstance;

    /**
     * Created lazily under the class lock; AppContext must be initialized before the first call,
     * because the constructor reads its application context.
     */
    public static synchronized @NonNull
    AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings(AppContext.getApplicationContext());
        }
        return sInstance;
    }

    private static final String KEY_USER = "KEY_0";

    private final SharedPreferences mSettings;

    private User mUser;

    private AppSettings(@NonNull Context context) {
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Unreadable or malformed JSON is logged and leaves the user null rather than failing
        // construction.
        try {
            onRestore();
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    private void onRestore() throws Exception {
        final String userJson = getString(KEY_USER);
        if (!TextUtils.isEmpty(userJson)) {
            mUser = AppContext.getGson().fromJson(userJson, User.class);
        }
    }



    /**
     * Null removes the stored key. apply writes to disk asynchronously, but the in-memory user
     * changes at once.
     */
    public void setUser(@Nullable User user) {
        mUser = user;
        if (mUser == null) {
            remove(KEY_USER);
        } else {
            put(KEY_USER, AppContext.getGson().toJson(mUser));
        }
    }

    public @Nullable
    User getUser() {
        return mUser;
    }


    private void put(String key, String value) {
        mSettings.edit()
                .putString(key, value)
                .apply();
    }

    /**
     * A null or JSON-null element writes nothing, so any earlier value under the key stays.
     */
    private void put(@NonNull String key, @Nullable JsonElement value) {
        if (value != null && !value.isJsonNull()) {
            put(key, value.toString());
        }
    }

    private void remove(@NonNull String key) {
        mSettings.edit()
                .remove(key)
                .apply();
    }

    private String getString(@NonNull String key) {
        return getString(key, null);
    }

    private String getString(@NonNull String key, @Nullable String defValue) {
        return mSettings.getString(key, defValue);
    }
}
