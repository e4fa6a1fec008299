/*
 * Gson fills this single date string from the JSON key symposiumDate.
 */
package com.seldetra.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Symposium date.
 */
public class Date {

    @SerializedName("symposiumDate")
    private String mDate;

    public String getDate() {
        return mDate;
    }
}
