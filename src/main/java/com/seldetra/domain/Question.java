/*
 * Maps one row of the questions table to and from a plain Java object used through the
 * DatabaseEntity interface. toContentValues turns the five fields into a ContentValues row, which
 * saveToDatabase hands to DomainHelper.insert under Provider.CONTENT_QUESTION. obtainFromCursor
 * fills the same fields back from a cursor row. The setters are the other way to fill an instance
 * before it is saved.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;

public class Question implements DatabaseEntity {
    public static final String TABLE_NAME = "questions";

    private int mIdSimposio;

    private int mIdDomanda;

    private String mLblDomanda;

    private String mDomanda;

    private String mStato;


    /**
     * The key is the pair of question id and symposium id, so one question id can appear once per
     * symposium. The column constants are referenced here through the class name although they are
     * declared below. Java allows that qualified forward reference, and because they are
     * compile-time constants their text is inlined rather than read as null.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + Question.TABLE_NAME + " ("
            + Question.COLUMN_IDSIMPOSIO + " INTEGER, "
            + Question.COLUMN_IDDOMANDA + " INTEGER, "
            + Question.COLUMN_LBLDOMANDA + " TEXT, "
            + Question.COLUMN_DOMANDA + " TEXT, "
            + Question.COLUMN_STATO + " TEXT, "
            + " PRIMARY KEY (" + Question.COLUMN_IDDOMANDA + ", " + Question.COLUMN_IDSIMPOSIO + " )) ";

    public static final String COLUMN_IDSIMPOSIO = "idsimposio";
    public static final String COLUMN_IDDOMANDA = "iddomanda";
    public static final String COLUMN_LBLDOMANDA = "lbldomanda";
    public static final String COLUMN_DOMANDA = "domanda";
    public static final String COLUMN_STATO = "stato";




    /**
     * Returns true on every call; the result of DomainHelper.insert is not consulted.
     */
    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_QUESTION, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IDDOMANDA, this.mIdDomanda);
        values.put(COLUMN_IDSIMPOSIO, this.mIdSimposio);
        values.put(COLUMN_LBLDOMANDA, this.mLblDomanda);
        values.put(COLUMN_DOMANDA, this.mDomanda);
        values.put(COLUMN_STATO, this.mStato);

        return values;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Each field is read by the same column constant that toContentValues writes, so renaming
        // a constant changes both directions at once.
        this.mIdDomanda = Utils.getInteger(cursor, COLUMN_IDDOMANDA);
        this.mIdSimposio = Utils.getInteger(cursor, COLUMN_IDSIMPOSIO);
        this.mLblDomanda = Utils.getString(cursor, COLUMN_LBLDOMANDA);
        this.mDomanda = Utils.getString(cursor, COLUMN_DOMANDA);
        this.mStato = Utils.getString(cursor, COLUMN_STATO);
    }

    public int getIdSimposio() {
        return mIdSimposio;
    }

    public void setIdSimposio(int mIdSimposio) {
        this.mIdSimposio = mIdSimposio;
    }

    public int getIdDomanda() {
        return mIdDomanda;
    }

    public void setIdDomanda(int mIdDomanda) {
        this.mIdDomanda = mIdDomanda;
    }

    public String getLblDomanda() {
        return mLblDomanda;
    }

    public void setLblDomanda(String mLblDomanda) {
        this.mLblDomanda = mLblDomanda;
    }

    public String getDomanda() {
        return mDomanda;
    }

    public void setDomanda(String mDomanda) {
        this.mDomanda = mDomanda;
    }

    public String getStato() {
        return mStato;
    }

    public void setStato(String mStato) {
        this.mStato = mStato;
    }
}
