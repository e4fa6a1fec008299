package com.seldetra.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user: the APPUSER entry of the login answer, kept by AppSettings as JSON with the
 * same keys, e.g. {"id_user_app":42,"app_group":3}. Messages are addressed through the matching
 * id_user_app and app_group columns.
 */
public class User {

    @SerializedName("id_user_app")
    private int mUserId;

    @SerializedName("app_group")
    private int mAppGroup;

    public int getUserId() {
        return mUserId;
    }

    public int getAppGroup() {
        return mAppGroup;
    }
}
