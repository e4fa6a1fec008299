/*
 * Represents one entry of the menu table, with English and Italian titles plus a link and an
 * action string. toContentValues builds the row to insert through CONTENT_MENU without an id, and
 * obtainFromCursor reads a stored row back, id included. The active flag lives only in memory.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;

import static com.seldetra.provider.Provider.CONTENT_MENU;
import static com.seldetra.utils.DomainHelper.insert;
import static com.seldetra.utils.Utils.getInteger;
import static com.seldetra.utils.Utils.getString;

/**
 * Menu item, stored in the menu table.
 */
public class ItemMenu implements DatabaseEntity {

    public final static String TABLE_NAME = "menu";
    /**
     * _id is assigned by SQLite through AUTOINCREMENT, and both title columns are NOT NULL, so a
     * menu item is expected to have both titles set before it is saved.
     */
    public final static String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS menu (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title_en TEXT NOT NULL, " +
            "title_it TEXT NOT NULL, " +
            "link TEXT, " +
            "action TEXT " +
            ") ";

    public final static String COLUMN_ID = "_id";
    private final static String COLUMN_TITLE_EN = "title_en";
    private final static String COLUMN_TITLE_IT = "title_it";
    private final static String COLUMN_ACTION = "action";
    private final static String COLUMN_LINK = "link";

    private long mId;
    private String mTitleEn;
    private String mTitleIt;
    private String mAction;
    private String mLink;
    /**
     * Not part of the table and neither written nor read by the database methods, so it starts
     * false on every object loaded from a cursor.
     */
    private boolean mIsActive = false;

    public long getId() {
        return mId;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getLink() {
        return mLink;
    }


    @Override
    public boolean saveToDatabase() {
        insert(CONTENT_MENU, this);
        return true;
    }


    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String mTitleEn) {
        this.mTitleEn = mTitleEn;
    }

    public String getTitleIt() {
        return mTitleIt;
    }

    public void setTitleIt(String mTitleIt) {
        this.mTitleIt = mTitleIt;
    }


    /**
     * Leaves out _id so the database picks a new one on each insert; an mId set through setId is
     * therefore not stored.
     */
    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE_EN, mTitleEn);
        values.put(COLUMN_TITLE_IT, mTitleIt);
        values.put(COLUMN_LINK, mLink);
        values.put(COLUMN_ACTION, mAction);
        return values;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // getInteger's int result is widened into the long id field.
        mId = getInteger(cursor, COLUMN_ID);
        mTitleEn = getString(cursor, COLUMN_TITLE_EN);
        mTitleIt = getString(cursor, COLUMN_TITLE_IT);
        mLink = getString(cursor, COLUMN_LINK);
        mAction = getString(cursor, COLUMN_ACTION);
    }

}
