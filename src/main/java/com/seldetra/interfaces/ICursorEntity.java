package com.seldetra.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Turn some user defined entity into something which can be stored in database.
 * Represents base interface for converting entity values to
 * {@link ContentValues} and vice versa.
 *
 */
public interface ICursorEntity extends Serializable {

    /**
     * Obtain entity from current cursor position. This method does not call <code>Cursor.moveToNext()</code>
     *
     * @param cursor
     *            Cursor instance after applying query parameters.
     */
    void obtainFromCursor (@NonNull Cursor cursor);

    /**
     * Convert current instance to {@link ContentValues}.
     *
     * @return Instance of {@link ContentValues} where all values are added as key-value pairs.
     * Note, that this cannot be null.
     *
     */
    @NonNull
    ContentValues toContentValues ();
}
