/*
 * Keeps one programme row that joins a symposium with one of its presentations: symposium id,
 * name, date, times and room are repeated on each presentation's row, keyed by presentationId.
 * Gson fills the fields from JSON using the column names, toContentValues or
 * toContentValuesForUpdate turn them into rows of the presentation table behind
 * CONTENT_PRESENTATION, and obtainFromCursor reads them back. The static helpers work on the table
 * directly: addToMyAgenda changes one row's agenda flag and obtain loads a single presentation by
 * id.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.seldetra.interfaces.DatabaseEntity;
import com.google.gson.annotations.SerializedName;

import static com.seldetra.provider.Provider.CONTENT_PRESENTATION;
import static com.seldetra.system.AppContext.getContentResolver;
import static com.seldetra.utils.DomainHelper.insert;
import static com.seldetra.utils.Utils.concatTime;
import static com.seldetra.utils.Utils.getBoolean;
import static com.seldetra.utils.Utils.getInteger;
import static com.seldetra.utils.Utils.getString;
import static com.seldetra.utils.Utils.singleFromCursor;

/**
 * Programma, comprende sia simposio che presentazione.
 */
public class Presentation implements DatabaseEntity {

    public final static String TABLE_NAME = "presentation";

    public static final String COLUMN_SYMPOSIUMID = "symposiumID";
    public static final String COLUMN_SYMNAME = "symName";
    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";
    public static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";
    public static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";
    public static final String COLUMN_ROOMNAME = "roomName";
    public static final String COLUMN_PRESENTATIONID = "presentationId";
    public static final String COLUMN_PRESTITLE = "presTitle";
    public static final String COLUMN_PRESSTARTTIME = "presStartTime";
    public static final String COLUMN_PRESENDTIME = "presEndTime";
    public static final String COLUMN_SPEAKERNAME = "speakerName";
    public static final String COLUMN_SPEAKERSURNAME = "speakerSurname";
    public static final String COLUMN_MY_AGENDA = "myAgenda";

    /**
     * These keys follow the column names, so JSON and table share one naming; mDate is read from
     * symposiumDate, the same key the Date class uses.
     */
    @SerializedName(COLUMN_PRESENTATIONID)
    private int mPresentationId;

    @SerializedName(COLUMN_SYMPOSIUMID)
    private int mSymposiumId;

    @SerializedName(COLUMN_SYMNAME)
    private String mSymName;

    @SerializedName(COLUMN_SYMPOSIUMDATE)
    private String mDate;

    @SerializedName(COLUMN_SYMPOSIUMSTARTTIME)
    private String mStartTime;

    @SerializedName(COLUMN_SYMPOSIUMENDTIME)
    private String mEndTime;

    @SerializedName(COLUMN_ROOMNAME)
    private String mRoomName;

    @SerializedName(COLUMN_PRESTITLE)
    private String mPresTitle;

    @SerializedName(COLUMN_PRESSTARTTIME)
    private String mPresStartTime;

    @SerializedName(COLUMN_PRESENDTIME)
    private String mPresEndTime;

    @SerializedName(COLUMN_SPEAKERNAME)
    private String mSpeakerName;

    @SerializedName(COLUMN_SPEAKERSURNAME)
    private String mSpeakerSurname;

    private boolean mInMyAgenda;

    /**
     * presentationId alone is the primary key, so a symposium with several presentations occupies
     * several rows that repeat its symposium columns; myAgenda defaults to 0.
     */
    public final static String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS presentation (" +
            "presentationId INTEGER PRIMARY KEY, " +
            "symposiumID INTEGER, " +
            "symName TEXT, " +
            "symposiumDate TEXT, " +
            "symposiumStartTime TEXT, " +
            "symposiumEndTime TEXT, " +
            "roomName TEXT, " +
            "presTitle TEXT, " +
            "presStartTime TEXT, " +
            "presEndTime TEXT, " +
            "speakerName TEXT, " +
            "speakerSurname TEXT, " +
            "myAgenda INTEGER DEFAULT 0" +
            ") ";


    /**
     * Passes this object to DomainHelper.insert with the presentation URI and returns true without
     * looking at the result.
     */
    @Override
    public boolean saveToDatabase() {
        insert(CONTENT_PRESENTATION, this);
        return true;
    }


    /**
     * All four time fields pass through concatTime before storage while the date is stored as
     * given; the agenda flag is written too, as 1 or 0, so an insert carries the in-memory choice.
     */
    @Override
    @NonNull
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PRESENTATIONID, mPresentationId);
        values.put(COLUMN_SYMPOSIUMID, mSymposiumId);
        values.put(COLUMN_SYMNAME, mSymName);
        values.put(COLUMN_SYMPOSIUMDATE, mDate);
        values.put(COLUMN_SYMPOSIUMSTARTTIME, concatTime(mStartTime));
        values.put(COLUMN_SYMPOSIUMENDTIME, concatTime(mEndTime));
        values.put(COLUMN_ROOMNAME, mRoomName);
        values.put(COLUMN_PRESTITLE, mPresTitle);
        values.put(COLUMN_PRESSTARTTIME, concatTime(mPresStartTime));
        values.put(COLUMN_PRESENDTIME, concatTime(mPresEndTime));
        values.put(COLUMN_SPEAKERNAME, mSpeakerName);
        values.put(COLUMN_SPEAKERSURNAME, mSpeakerSurname);
        values.put(COLUMN_MY_AGENDA,mInMyAgenda?1:0);
        return values;
    }

    /**
     * Same values as toContentValues minus myAgenda, so an update built from them writes the
     * programme data without touching the stored agenda flag.
     */
    @NonNull
    public ContentValues toContentValuesForUpdate() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PRESENTATIONID, mPresentationId);
        values.put(COLUMN_SYMPOSIUMID, mSymposiumId);
        values.put(COLUMN_SYMNAME, mSymName);
        values.put(COLUMN_SYMPOSIUMDATE, mDate);
        values.put(COLUMN_SYMPOSIUMSTARTTIME, concatTime(mStartTime));
        values.put(COLUMN_SYMPOSIUMENDTIME, concatTime(mEndTime));
        values.put(COLUMN_ROOMNAME, mRoomName);
        values.put(COLUMN_PRESTITLE, mPresTitle);
        values.put(COLUMN_PRESSTARTTIME, concatTime(mPresStartTime));
        values.put(COLUMN_PRESENDTIME, concatTime(mPresEndTime));
        values.put(COLUMN_SPEAKERNAME, mSpeakerName);
        values.put(COLUMN_SPEAKERSURNAME, mSpeakerSurname);
        return values;
    }

    /**
     * Times are read back exactly as stored, that is after concatTime, and not converted again;
     * saving a loaded object passes them through concatTime once more.
     */
    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        mPresentationId = getInteger(cursor, COLUMN_PRESENTATIONID);
        mSymposiumId = getInteger(cursor, COLUMN_SYMPOSIUMID);
        mSymName = getString(cursor, COLUMN_SYMNAME);
        mDate = getString(cursor, COLUMN_SYMPOSIUMDATE);
        mStartTime = getString(cursor, COLUMN_SYMPOSIUMSTARTTIME);
        mEndTime = getString(cursor, COLUMN_SYMPOSIUMENDTIME);
        mRoomName = getString(cursor, COLUMN_ROOMNAME);
        mPresTitle = getString(cursor, COLUMN_PRESTITLE);
        mPresStartTime = getString(cursor, COLUMN_PRESSTARTTIME);
        mPresEndTime = getString(cursor, COLUMN_PRESENDTIME);
        mSpeakerName = getString(cursor, COLUMN_SPEAKERNAME);
        mSpeakerSurname = getString(cursor, COLUMN_SPEAKERSURNAME);
        mInMyAgenda = getBoolean(cursor, COLUMN_MY_AGENDA);
    }


    public int getSymposiumId() {
        return mSymposiumId;
    }

    public void setSymposiumId(int symposiumId) {
        this.mSymposiumId = symposiumId;
    }

    public String getSymName() {
        return mSymName;
    }

    public void setSymName(String symName) {
        this.mSymName = symName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    public int getPresentationId() {
        return mPresentationId;
    }

    public void setPresentationId(int presentationId) {
        this.mPresentationId = presentationId;
    }

    public String getPresTitle() {
        return mPresTitle;
    }

    public void setPresTitle(String presTitle) {
        this.mPresTitle = presTitle;
    }

    public String getPresStartTime() {
        return mPresStartTime;
    }

    public void setPresStartTime(String presStartTime) {
        this.mPresStartTime = presStartTime;
    }

    public String getPresEndTime() {
        return mPresEndTime;
    }

    public void setPresEndTime(String presEndTime) {
        this.mPresEndTime = presEndTime;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.mSpeakerName = speakerName;
    }

    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }

    public void setSpeakerSurname(String speakerSurname) {
        this.mSpeakerSurname = speakerSurname;
    }

    public boolean isInMyAgenda() {
        return mInMyAgenda;
    }

    public void setInMyAgenda(boolean mInMyAgenda) {
        this.mInMyAgenda = mInMyAgenda;
    }

    /**
     * Runs a content provider update, hence the worker-thread requirement; only the myAgenda
     * column of rows whose presentationId matches is set, true as 1 and false as 0.
     */
    @WorkerThread
    public static void addToMyAgenda(int presentationID, boolean state) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MY_AGENDA, state ? 1 : 0);
        // The id is passed as a selection argument for the ? placeholder rather than concatenated
        // into the clause. Objects already in memory keep their old mInMyAgenda until they are
        // read again.
        getContentResolver().update(CONTENT_PRESENTATION, cv, COLUMN_PRESENTATIONID + " = ?", new String[]{String.valueOf(presentationID)});
    }

    /**
     * Queries with a null projection and null sort order, filtering on presentationId; since that
     * is the primary key, at most one row can match, and the result is marked nullable for when
     * none does.
     */
    @Nullable
    public static Presentation obtain(int presentationID) {
        return singleFromCursor(Presentation.class, CONTENT_PRESENTATION, null, COLUMN_PRESENTATIONID + " =?", new String[]{String.valueOf(presentationID)}, null);
    }

    /**
     * Joins date, presentation start time and title, so date D, start S and title T give "D S, T";
     * a null field shows up as the text null. It uses the presentation start time, not the
     * symposium one.
     */
    public String prepareTitleForNotification () {
        return mDate + " " + mPresStartTime + ", " + mPresTitle;
    }
}
