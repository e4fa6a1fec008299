/*
 * Holds one message in two languages and moves it between three forms. Gson fills it from JSON
 * keyed by the column names, toContentValues turns it into a row of the messages table behind
 * CONTENT_MESSAGE, and obtainFromCursor rebuilds it from a stored row. The read flag is the one
 * field without a column-named JSON key, and it is kept in the database as 0 or 1.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;
import com.google.gson.annotations.SerializedName;

import static com.seldetra.provider.Provider.CONTENT_MESSAGE;
import static com.seldetra.utils.DomainHelper.insert;
import static com.seldetra.utils.Utils.getBoolean;
import static com.seldetra.utils.Utils.getInteger;
import static com.seldetra.utils.Utils.getString;

/**
 * Message
 */
public class Message implements DatabaseEntity {

    public final static String TABLE_NAME = "messages";

    public static final String COLUMN_MESSAGEID = "messageID";
    public static final String COLUMN_MESSAGEDATE = "messagedate";
    public static final String COLUMN_ID_USER_APP = "id_user_app";
    public static final String COLUMN_APP_GROUP = "app_group";
    public static final String COLUMN_MESSAGE_TITLE_IT = "message_title_it";
    public static final String COLUMN_MESSAGE_TITLE_EN = "message_title_en";
    public static final String COLUMN_MESSAGE_IT = "message_it";
    public static final String COLUMN_MESSAGE_EN = "message_en";
    /**
     * Spelled readed in both this constant and the table definition; the two must match for reads
     * and writes to meet.
     */
    public static final String COLUMN_READED = "readed";

    /**
     * JSON keys and column names share these constants, so a server field and its column always
     * carry the same name.
     */
    @SerializedName(COLUMN_MESSAGEID)
    private int mMessageId;

    @SerializedName(COLUMN_MESSAGEDATE)
    private String mMessageDate;

    @SerializedName(COLUMN_ID_USER_APP)
    private int mIdUserApp;

    @SerializedName(COLUMN_APP_GROUP)
    private int mAppGroup;

    @SerializedName(COLUMN_MESSAGE_TITLE_IT)
    private String mMessageTitleIt;

    @SerializedName(COLUMN_MESSAGE_TITLE_EN)
    private String mMessageTitleEn;

    @SerializedName(COLUMN_MESSAGE_IT)
    private String mMessageIt;

    @SerializedName(COLUMN_MESSAGE_EN)
    private String mMessageEn;

    private boolean mReaded;


    /**
     * messageID is the primary key, so each message id maps to at most one row; readed defaults to
     * 0 when an insert omits it.
     */
    public final static String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS messages (" +
            "messageID INTEGER PRIMARY KEY, " +
            "messagedate TEXT, " +
            "id_user_app INTEGER, " +
            "app_group INTEGER, " +
            "message_title_it TEXT, " +
            "message_title_en TEXT, " +
            "message_it TEXT, " +
            "message_en TEXT, " +
            "readed INTEGER DEFAULT 0" +
            ")";


    /**
     * Passes this object to DomainHelper.insert with the messages URI and reports true without
     * checking what the insert did.
     */
    @Override
    public boolean saveToDatabase() {
        insert(CONTENT_MESSAGE, this);
        return true;
    }

    /**
     * Every column is written, including readed, so saving an object also saves its current read
     * state.
     */
    @Override
    @NonNull
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGEID, mMessageId);
        values.put(COLUMN_MESSAGEDATE, mMessageDate);
        values.put(COLUMN_ID_USER_APP, mIdUserApp);
        values.put(COLUMN_APP_GROUP, mAppGroup);
        values.put(COLUMN_MESSAGE_TITLE_IT, mMessageTitleIt);
        values.put(COLUMN_MESSAGE_TITLE_EN, mMessageTitleEn);
        values.put(COLUMN_MESSAGE_IT, mMessageIt);
        values.put(COLUMN_MESSAGE_EN, mMessageEn);
        // The boolean is stored as an integer, true as 1 and false as 0, matching the INTEGER
        // column.
        values.put(COLUMN_READED, mReaded ? 1 : 0);
        return values;
    }


    /**
     * Fills every field by column name, so the cursor must be on a row with all nine messages
     * columns; readed is turned back into a boolean by getBoolean.
     */
    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        mMessageId = getInteger(cursor, COLUMN_MESSAGEID);
        mMessageDate = getString(cursor, COLUMN_MESSAGEDATE);
        mIdUserApp = getInteger(cursor, COLUMN_ID_USER_APP);
        mAppGroup = getInteger(cursor, COLUMN_APP_GROUP);
        mMessageTitleEn = getString(cursor, COLUMN_MESSAGE_TITLE_EN);
        mMessageTitleIt = getString(cursor, COLUMN_MESSAGE_TITLE_IT);
        mMessageIt = getString(cursor, COLUMN_MESSAGE_IT);
        mMessageEn = getString(cursor, COLUMN_MESSAGE_EN);
        mReaded = getBoolean(cursor, COLUMN_READED);
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int mMessageId) {
        this.mMessageId = mMessageId;
    }

    public String getMessageDate() {
        return mMessageDate;
    }

    public void setMessageDate(String mMessageDate) {
        this.mMessageDate = mMessageDate;
    }

    public int getIdUserApp() {
        return mIdUserApp;
    }

    public void setIdUserApp(int mIdUserApp) {
        this.mIdUserApp = mIdUserApp;
    }

    public int getAppGroup() {
        return mAppGroup;
    }

    public void setAppGroup(int mAppGroup) {
        this.mAppGroup = mAppGroup;
    }

    public String getMessageTitleIt() {
        return mMessageTitleIt;
    }

    public void setMessageTitleIt(String mMessageTitleIt) {
        this.mMessageTitleIt = mMessageTitleIt;
    }

    public String getMessageTitleEn() {
        return mMessageTitleEn;
    }

    public void setMessageTitleEn(String mMessageTitleEn) {
        this.mMessageTitleEn = mMessageTitleEn;
    }

    public String getMessageIt() {
        return mMessageIt;
    }

    public void setMessageIt(String mMessageIt) {
        this.mMessageIt = mMessageIt;
    }

    public String getMessageEn() {
        return mMessageEn;
    }

    public void setMessageEn(String mMessageEn) {
        this.mMessageEn = mMessageEn;
    }

    public boolean isReaded() {
        return mReaded;
    }

    public void setReaded(boolean mReaded) {
        this.mReaded = mReaded;
    }
}
