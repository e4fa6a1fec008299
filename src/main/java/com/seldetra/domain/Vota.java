/*
 * Maps rows of the vota table, which combine a symposium's date and times with its room and its
 * voting and Q&A flags and statuses. The fields carry no @SerializedName keys. In the code here
 * they are set through the setters or by obtainFromCursor from a cursor row. toContentValues then
 * turns them into the row that saveToDatabase inserts under Provider.CONTENT_VOTA. The getters
 * return the stored strings without interpreting them.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.Utils;

public class Vota implements DatabaseEntity {
    public static final String TABLE_NAME = "vota";

    /**
     * Only the symposium id and date column names are public; the rest are private to this class.
     */
    public static final String COLUMN_SYMPOSIUMID = "symposiumID";
    private static final String COLUMN_SYMNAME = "symName";
    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";
    private static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";
    private static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";
    private static final String COLUMN_ROOMID = "roomid";
    private static final String COLUMN_ROOMDESCR = "roomDescr";
    private static final String COLUMN_VOTING = "voting";
    private static final String COLUMN_VOTINGSTATUS = "votingStatus";
    private static final String COLUMN_QA = "qa";
    private static final String COLUMN_QASTATUS = "qaStatus";

    /**
     * The key is the pair of symposium id and room id, so one symposium can have one row per room.
     * A second row with the same pair violates the key.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + Vota.TABLE_NAME + " ("
            + Vota.COLUMN_SYMPOSIUMID + " INTEGER, "
            + Vota.COLUMN_SYMNAME + " TEXT, "
            + Vota.COLUMN_SYMPOSIUMDATE + " TEXT, "
            + Vota.COLUMN_SYMPOSIUMSTARTTIME + " TEXT, "
            + Vota.COLUMN_SYMPOSIUMENDTIME + " TEXT, "
            + Vota.COLUMN_ROOMID + " INTEGER, "
            + Vota.COLUMN_ROOMDESCR + " TEXT, "
            + Vota.COLUMN_VOTING + " TEXT, "
            + Vota.COLUMN_VOTINGSTATUS + " TEXT, "
            + Vota.COLUMN_QA + " TEXT, "
            + Vota.COLUMN_QASTATUS + " TEXT, "
            + " PRIMARY KEY (" + Vota.COLUMN_SYMPOSIUMID + ", " + Vota.COLUMN_ROOMID + " )) ";

    /**
     * Every field starts as 0 or null, and toContentValues writes those defaults as they are. An
     * unset id is stored as 0 and an unset text column as NULL.
     */
    private int mSymposiumId;

    private String mSymName;

    private String mDate;

    private String mStartTime;

    private String mEndTime;

    private int mRoomId;

    private String mRoomDescr;

    private String mVoting;

    private String mVotingStatus;

    private String mQa;

    private String mQaStatus;


    /**
     * Returns true on every call; nothing from DomainHelper.insert is inspected.
     */
    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_VOTA, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put(Vota.COLUMN_SYMPOSIUMID, this.mSymposiumId);
        values.put(Vota.COLUMN_SYMNAME, this.mSymName);
        values.put(Vota.COLUMN_SYMPOSIUMDATE, this.mDate);
        // Start and end times go through Utils.concatTime only on the way in; obtainFromCursor
        // copies the stored text back. After a round trip, getStartTime and getEndTime return
        // concatTime's output.
        values.put(Vota.COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(this.mStartTime));
        values.put(Vota.COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(this.mEndTime));
        values.put(Vota.COLUMN_ROOMID, this.mRoomId);
        values.put(Vota.COLUMN_ROOMDESCR, this.mRoomDescr);
        values.put(Vota.COLUMN_VOTING, this.mVoting);
        values.put(Vota.COLUMN_VOTINGSTATUS, this.mVotingStatus);
        values.put(Vota.COLUMN_QA, this.mQa);
        values.put(Vota.COLUMN_QASTATUS, this.mQaStatus);

        return values;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Values are read by the same column constants that toContentValues writes, so renaming a
        // constant changes both directions together.
        this.mSymposiumId = Utils.getInteger(cursor, Vota.COLUMN_SYMPOSIUMID);
        this.mSymName = Utils.getString(cursor, Vota.COLUMN_SYMNAME);
        this.mDate = Utils.getString(cursor, Vota.COLUMN_SYMPOSIUMDATE);
        this.mStartTime = Utils.getString(cursor, Vota.COLUMN_SYMPOSIUMSTARTTIME);
        this.mEndTime = Utils.getString(cursor, Vota.COLUMN_SYMPOSIUMENDTIME);
        this.mRoomId = Utils.getInteger(cursor, Vota.COLUMN_ROOMID);
        this.mRoomDescr = Utils.getString(cursor, Vota.COLUMN_ROOMDESCR);
        this.mVoting = Utils.getString(cursor, Vota.COLUMN_VOTING);
        this.mVotingStatus = Utils.getString(cursor, Vota.COLUMN_VOTINGSTATUS);
        this.mQa = Utils.getString(cursor, Vota.COLUMN_QA);
        this.mQaStatus = Utils.getString(cursor, Vota.COLUMN_QASTATUS);
    }

    public int getSymposiumId() {
        return mSymposiumId;
    }

    public void setSymposiumId(int mSymposiumId) {
        this.mSymposiumId = mSymposiumId;
    }

    public String getSymName() {
        return mSymName;
    }

    public void setSymName(String mSymName) {
        this.mSymName = mSymName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int mRoomId) {
        this.mRoomId = mRoomId;
    }

    public String getRoomDescr() {
        return mRoomDescr;
    }

    public void setRoomDescr(String mRoomDescr) {
        this.mRoomDescr = mRoomDescr;
    }

    /**
     * No boolean helper exists here as in Symposium; mVoting and mQa are handed out as the raw
     * strings that were stored.
     */
    public String getVoting() {
        return mVoting;
    }

    public void setVoting(String mVoting) {
        this.mVoting = mVoting;
    }

    public String getVotingStatus() {
        return mVotingStatus;
    }

    public void setVotingStatus(String mVotingStatus) {
        this.mVotingStatus = mVotingStatus;
    }

    public String getQa() {
        return mQa;
    }

    public void setQa(String mQa) {
        this.mQa = mQa;
    }

    public String getQaStatus() {
        return mQaStatus;
    }

    public void setQaStatus(String mQaStatus) {
        this.mQaStatus = mQaStatus;
    }
}
