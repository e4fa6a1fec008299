/*
 * Represents one symposium row in the symposium table. It is filled either from JSON via the
 * @SerializedName keys, which equal the column names, or from a cursor via obtainFromCursor.
 * toContentValues and saveToDatabase write it through DomainHelper.insert under
 * Provider.CONTENT_SYMPOSIUM. Beyond plain getters it derives display values: toColor parses the
 * stored colour string, and isVoting and isQa turn the flag strings into booleans.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;
import com.google.gson.annotations.SerializedName;

public class Symposium implements DatabaseEntity {
    public static final String TABLE_NAME = "symposium";
    /**
     * Only the date and start-time column names are visible outside the class; the other column
     * names are private and used only here.
     */
    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";
    public static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";
    private static final String COLUMN_SYMPOSIUM_ID = "symposiumID";
    private static final String COLUMN_SYMNAME = "symName";
    private static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";
    private static final String COLUMN_ROOMNAME = "roomName";
    private static final String COLUMN_VOTING = "voting";
    private static final String COLUMN_VOTINGSTATUS = "votingStatus";
    private static final String COLUMN_QA = "qa";
    private static final String COLUMN_QASTATUS = "qaStatus";
    private static final String COLUMN_COLOR = "symColor";
    private static final String COLUMN_MODERATORE = "symNote";

    /**
     * The symposium id is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id. Rows
     * are therefore unique per id, and the id taken from JSON becomes the key.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + Symposium.TABLE_NAME + " ("
            + Symposium.COLUMN_SYMPOSIUM_ID + " INTEGER PRIMARY KEY, "
            + Symposium.COLUMN_SYMNAME + " TEXT, "
            + Symposium.COLUMN_SYMPOSIUMDATE + " TEXT, "
            + Symposium.COLUMN_SYMPOSIUMSTARTTIME + " TEXT, "
            + Symposium.COLUMN_SYMPOSIUMENDTIME + " TEXT, "
            + Symposium.COLUMN_ROOMNAME + " TEXT, "
            + Symposium.COLUMN_VOTING + " TEXT, "
            + Symposium.COLUMN_VOTINGSTATUS + " TEXT, "
            + Symposium.COLUMN_QA + " TEXT, "
            + Symposium.COLUMN_QASTATUS + " TEXT, "
            + Symposium.COLUMN_COLOR + " TEXT, "
            + Symposium.COLUMN_MODERATORE + " TEXT ) ";

    @SerializedName("symposiumID")
    private int mId;

    @SerializedName("symName")
    private String mName;

    @SerializedName("symposiumDate")
    private String mDate;

    @SerializedName("symposiumStartTime")
    private String mStartTime;

    @SerializedName("symposiumEndTime")
    private String mEndTime;

    @SerializedName("roomName")
    private String mRoomName;

    @SerializedName("voting")
    private String mVoting;

    @SerializedName("votingStatus")
    private String mVotingStatus;

    @SerializedName("qa")
    private String mQa;

    @SerializedName("qaStatus")
    private String mQaStatus;

    /**
     * Maps to the symNote key in JSON and the symNote column in the table.
     */
    @SerializedName("symNote")
    private String mModeratore;

    @SerializedName("symColor")
    private String mColor;


    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDate() {
        return mDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public String getVoting() {
        return mVoting;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    /**
     * Converts mColor with Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB, so
     * "#FF0000" yields opaque red 0xFFFF0000. Any exception, whether from a null, empty or
     * malformed string, is printed. The method then returns Color.TRANSPARENT, so callers always
     * receive an int.
     */
    public int toColor() {
        try {
            return Color.parseColor(mColor);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return Color.TRANSPARENT;
    }

    /**
     * Only the exact string "1" counts as true; null, "0", "true" or " 1" with a leading space all
     * give false. isQa applies the same rule to mQa.
     */
    public boolean isVoting() {
        return "1".equals(this.mVoting);
    }

    public boolean isQa() {
        return "1".equals(this.mQa);
    }

    public String getVotingStatus() {
        return mVotingStatus;
    }

    public String getQa() {
        return mQa;
    }

    public String getQaStatus() {
        return mQaStatus;
    }

    public String getModeratore() {
        return mModeratore;
    }


    /**
     * Returns true on every call; the outcome of DomainHelper.insert is not checked here.
     */
    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_SYMPOSIUM, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put(Symposium.COLUMN_SYMPOSIUM_ID, this.mId);
        values.put(Symposium.COLUMN_SYMNAME, this.mName);
        values.put(Symposium.COLUMN_SYMPOSIUMDATE, this.mDate);
        // Times are stored after Utils.concatTime, but obtainFromCursor and the getters return the
        // stored text unchanged. A value read back is therefore the output of concatTime, not the
        // raw JSON string.
        values.put(Symposium.COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(this.mStartTime));
        values.put(Symposium.COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(this.mEndTime));
        values.put(Symposium.COLUMN_ROOMNAME, this.mRoomName);
        values.put(Symposium.COLUMN_VOTING, this.mVoting);
        values.put(Symposium.COLUMN_VOTINGSTATUS, this.mVotingStatus);
        values.put(Symposium.COLUMN_QA, this.mQa);
        values.put(Symposium.COLUMN_QASTATUS, this.mQaStatus);
        values.put(Symposium.COLUMN_MODERATORE, this.mModeratore);
        values.put(Symposium.COLUMN_COLOR, this.mColor);

        return values;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // The flag columns stay strings here; isVoting and isQa interpret them on each call rather
        // than once at load time.
        this.mId = Utils.getInteger(cursor, Symposium.COLUMN_SYMPOSIUM_ID);
        this.mName = Utils.getString(cursor, Symposium.COLUMN_SYMNAME);
        this.mDate = Utils.getString(cursor, Symposium.COLUMN_SYMPOSIUMDATE);
        this.mStartTime = Utils.getString(cursor, Symposium.COLUMN_SYMPOSIUMSTARTTIME);
        this.mEndTime = Utils.getString(cursor, Symposium.COLUMN_SYMPOSIUMENDTIME);
        this.mRoomName = Utils.getString(cursor, Symposium.COLUMN_ROOMNAME);
        this.mVoting = Utils.getString(cursor, Symposium.COLUMN_VOTING);
        this.mVotingStatus = Utils.getString(cursor, Symposium.COLUMN_VOTINGSTATUS);
        this.mQa = Utils.getString(cursor, Symposium.COLUMN_QA);
        this.mQaStatus = Utils.getString(cursor, Symposium.COLUMN_QASTATUS);
        this.mModeratore = Utils.getString(cursor, Symposium.COLUMN_MODERATORE);
        this.mColor = Utils.getString(cursor, Symposium.COLUMN_COLOR);
    }
}
