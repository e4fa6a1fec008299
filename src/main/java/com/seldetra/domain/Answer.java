/*
 * Maps one row of the answers table to and from an object. toContentValues turns the four fields
 * into column values for saving through the content provider at CONTENT_ANSWER, and
 * obtainFromCursor fills them back from a query row by column name.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;

import static com.seldetra.provider.Provider.CONTENT_ANSWER;
import static com.seldetra.utils.DomainHelper.insert;
import static com.seldetra.utils.Utils.getInteger;
import static com.seldetra.utils.Utils.getString;

public class Answer implements DatabaseEntity {

    /**
     * Kept private, unlike the other column names, so it is only used inside this class.
     */
    private static final String COLUMN_RISPOSTA = "risposta";

    public static final String TABLE_NAME = "answers";
    public static final String COLUMN_IDRISPOSTA = "idrisposta";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_SIMPOSIUMID = "idsimposium";

    /**
     * The key combines idrisposta and idsimposium, so the same answer id may appear once per
     * symposium id; the column names here are written out by hand and must stay in step with the
     * constants above.
     */
    public final static String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS answers (" +
            "idrisposta INTEGER, " +
            "idsimposium INTEGER, " +
            "label TEXT, " +
            "risposta TEXT, " +
            " PRIMARY KEY (idrisposta, idsimposium ) " +
            ") ";

    private int mIdRisposta;
    private int mIdSimposium;
    private String mLabel;
    private String mRisposta;


    /**
     * Hands this object to DomainHelper.insert with the answers URI and returns true whatever that
     * call does.
     */
    @Override
    public boolean saveToDatabase() {
        insert(CONTENT_ANSWER, this);
        return true;
    }


    @Override
    @NonNull
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IDRISPOSTA, mIdRisposta);
        values.put(COLUMN_LABEL, mLabel);
        values.put(COLUMN_RISPOSTA, mRisposta);
        values.put(COLUMN_SIMPOSIUMID,mIdSimposium);
        return values;
    }

    /**
     * Looks each value up by column name, so the cursor must be positioned on a row that includes
     * all four answers columns.
     */
    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {

        mIdRisposta = getInteger(cursor, COLUMN_IDRISPOSTA);
        mIdSimposium = getInteger(cursor, COLUMN_SIMPOSIUMID);
        mLabel = getString(cursor, COLUMN_LABEL);
        mRisposta = getString(cursor, COLUMN_RISPOSTA);

    }

    public int getIdRisposta() {
        return mIdRisposta;
    }

    public void setIdRisposta(int mIdRisposta) {
        this.mIdRisposta = mIdRisposta;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getRisposta() {
        return mRisposta;
    }

    public void setRisposta(String mRisposta) {
        this.mRisposta = mRisposta;
    }

    public int getIdSimposium() {
        return mIdSimposium;
    }

    public void setIdSimposium(int mIdSimposium) {
        this.mIdSimposium = mIdSimposium;
    }
}
