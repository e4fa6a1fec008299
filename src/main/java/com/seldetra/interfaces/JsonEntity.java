package com.seldetra.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Entity which obtains it's value from JSON.
 *
 */
public interface JsonEntity extends Serializable {

    /**
     * Obtain entity from current Json element.
     *
     * @param json
     *            Json element.
     */
    void obtainFromJson (@NonNull JsonElement json);

    /**
     * Convert current instance to {@link JsonElement}.
     *
     * @return Instance of {@link JsonElement}.
     */
    @Nullable
    JsonElement toJson ();
}
