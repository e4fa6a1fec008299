/*
 * Holds one speaker–presentation search hit and stores it in, and queries it from, the
 * search_result table. The @SerializedName keys match the column names, and they map JSON fields
 * onto the members. toContentValues writes the members for saveToDatabase, and obtainFromCursor
 * reads them back. The two static obtainFromDatabase overloads query the same provider URI through
 * Utils.fromCursor. One finds speakers by a fragment of name or surname. The other lists every row
 * with the same speaker id as a given result.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.interfaces.DatabaseEntity;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;
import com.google.gson.annotations.SerializedName;

public class SearchResult implements DatabaseEntity {

    public static final String TABLE_NAME = "search_result";

    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_SPEAKERID = "speakerId";
    public static final String COLUMN_SPEAKERNAME = "speakerName";
    public static final String COLUMN_SPEAKERSURNAME = "speakerSurname";
    public static final String COLUMN_ROOMID = "roomId";
    public static final String COLUMN_ROOMDESCR = "roomDescr";
    public static final String COLUMN_PRESDATA = "presData";
    public static final String COLUMN_PRESSTARTTIME = "presStartTime";
    public static final String COLUMN_PRESENDTIME = "presEndTime";
    public static final String COLUMN_PRESTITLE = "presTitle";
    public static final String COLUMN_PRESENTATIONID = "presentationId";
    public static final String COLUMN_SYMPOSIUMID = "symposiumID";

    /**
     * The _id column is an autoincrementing key that toContentValues never sets, so SQLite assigns
     * it on each insert and two identical hits saved twice become two rows. obtainFromCursor does
     * not read it back.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + SearchResult.TABLE_NAME + " ("
            + SearchResult.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SearchResult.COLUMN_SPEAKERID + " INTEGER, "
            + SearchResult.COLUMN_SPEAKERNAME + " TEXT, "
            + SearchResult.COLUMN_SPEAKERSURNAME + " TEXT, "
            + SearchResult.COLUMN_ROOMID + " INTEGER, "
            + SearchResult.COLUMN_ROOMDESCR + " TEXT, "
            + SearchResult.COLUMN_PRESDATA + " TEXT, "
            + SearchResult.COLUMN_PRESSTARTTIME + " TEXT, "
            + SearchResult.COLUMN_PRESENDTIME + " TEXT, "
            + SearchResult.COLUMN_PRESTITLE + " TEXT, "
            + SearchResult.COLUMN_PRESENTATIONID + " INTEGER, "
            + SearchResult.COLUMN_SYMPOSIUMID + " INTEGER) ";

    @SerializedName("speakerId")
    private int mSpeakerId;

    @SerializedName("speakerName")
    private String mSpeakerName;

    @SerializedName("speakerSurname")
    private String mSpeakerSurname;

    @SerializedName("roomId")
    private int mRoomId;

    @SerializedName("roomDescr")
    private String mRoomDescription;

    @SerializedName("presData")
    private String mPresData;

    @SerializedName("presStartTime")
    private String mPresStartTime;

    @SerializedName("presEndTime")
    private String mPresEndTime;

    @SerializedName("presTitle")
    private String mPresTitle;

    @SerializedName("symposiumID")
    private int mSymposiumId;

    @SerializedName("presentationId")
    private int mPresentationId;

    public int getSpeakerId() {
        return mSpeakerId;
    }


    public String getSpeakerName() {
        return mSpeakerName;
    }


    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }


    public int getRoomId() {
        return mRoomId;
    }


    public String getRoomDescription() {
        return mRoomDescription;
    }


    public String getPresData() {
        return mPresData;
    }


    public String getPresStartTime() {
        return mPresStartTime;
    }


    public String getPresEndTime() {
        return mPresEndTime;
    }


    public String getPresTitle() {
        return mPresTitle;
    }


    public int getSymposiumId() {
        return mSymposiumId;
    }

    public int getPresentationId() {
        return mPresentationId;
    }

    /**
     * Joins name and surname with one space. A null part appears as the text null, so name null
     * and surname Smith gives "null Smith".
     */
    @Override
    public String toString() {
        return this.mSpeakerName + " " + this.mSpeakerSurname;
    }

    /**
     * Returns true on every call without looking at what DomainHelper.insert did.
     */
    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_SEARCH_RESULT, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_SPEAKERID, this.mSpeakerId);
        values.put(COLUMN_SPEAKERNAME, this.mSpeakerName);
        values.put(COLUMN_SPEAKERSURNAME, this.mSpeakerSurname);
        values.put(COLUMN_ROOMID, this.mRoomId);
        values.put(COLUMN_ROOMDESCR, this.mRoomDescription);
        values.put(COLUMN_PRESDATA, this.mPresData);
        // Start and end times pass through Utils.concatTime before storage, while obtainFromCursor
        // reads the stored text back as is. After a round trip the getters therefore return
        // whatever concatTime produced, not the string that came from JSON.
        values.put(COLUMN_PRESSTARTTIME, Utils.concatTime(this.mPresStartTime));
        values.put(COLUMN_PRESENDTIME, Utils.concatTime(this.mPresEndTime));
        values.put(COLUMN_PRESTITLE, this.mPresTitle);
        values.put(COLUMN_PRESENTATIONID, this.mPresentationId);
        values.put(COLUMN_SYMPOSIUMID, this.mSymposiumId);

        return values;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        this.mSpeakerId = Utils.getInteger(cursor, COLUMN_SPEAKERID);
        this.mSpeakerName = Utils.getString(cursor, COLUMN_SPEAKERNAME);
        this.mSpeakerSurname = Utils.getString(cursor, COLUMN_SPEAKERSURNAME);
        this.mRoomId = Utils.getInteger(cursor, COLUMN_ROOMID);
        this.mRoomDescription = Utils.getString(cursor, COLUMN_ROOMDESCR);
        this.mPresData = Utils.getString(cursor, COLUMN_PRESDATA);
        this.mPresStartTime = Utils.getString(cursor, COLUMN_PRESSTARTTIME);
        this.mPresEndTime = Utils.getString(cursor, COLUMN_PRESENDTIME);
        this.mPresTitle = Utils.getString(cursor, COLUMN_PRESTITLE);
        this.mPresentationId = Utils.getInteger(cursor, COLUMN_PRESENTATIONID);
        this.mSymposiumId = Utils.getInteger(cursor, COLUMN_SYMPOSIUMID);
    }

    /**
     * Builds a case-insensitive substring pattern: both sides are upper-cased and the text is
     * wrapped in percent signs. So fullName "ros" becomes "%ROS%" and matches a surname such as
     * Rossi or a name such as Ambrose. Results are ordered by surname, then name. A null fullName
     * fails at toUpperCase before any query runs.
     */
    @Nullable
    public static SearchResult[] obtainFromDatabase(@NonNull final String fullName) {
        final Uri uri = Provider.CONTENT_SEARCH_RESULT;
        final String text = android.text.TextUtils.concat("%", fullName.toUpperCase(), "%").toString();

        // the search text is bound as an argument, not spliced into the SQL
        final String selection = "UPPER(" + COLUMN_SPEAKERNAME + ") LIKE ? OR " +
                "UPPER(" + COLUMN_SPEAKERSURNAME + ") LIKE ?";

        // The same pattern fills both placeholders, the first for the name test and the second for
        // the surname test.
        return Utils.fromCursor(SearchResult.class, uri, null, selection, new String[]{text, text}, COLUMN_SPEAKERSURNAME + "," + COLUMN_SPEAKERNAME);
    }

    /**
     * Returns every row that shares the given result's speaker id, including the given hit itself
     * when it was saved. Rows are ordered by date, start time and room description. Those columns
     * are TEXT, so the order is textual and follows the format of the stored strings.
     */
    @Nullable
    public static SearchResult[] obtainFromDatabase(@NonNull final SearchResult result) {
        return Utils.fromCursor(SearchResult.class, Provider.CONTENT_SEARCH_RESULT, null, COLUMN_SPEAKERID + " = ?", new String[]{String.valueOf(result.getSpeakerId())}, COLUMN_PRESDATA + "," + COLUMN_PRESSTARTTIME + "," + COLUMN_ROOMDESCR);
    }


}
