/*
 * Carries one document record between three forms. Gson fills the fields from JSON whose keys
 * equal the table's column names, toContentValues turns them into a row for the documents table
 * behind CONTENT_DOCUMENT, and obtainFromCursor reads such a row back. prepareFileName derives a
 * bare file name from the stored path.
 */
package com.seldetra.domain;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.seldetra.interfaces.DatabaseEntity;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.io.FilenameUtils;

import static com.seldetra.provider.Provider.CONTENT_DOCUMENT;
import static com.seldetra.utils.DomainHelper.insert;
import static com.seldetra.utils.Utils.getInteger;
import static com.seldetra.utils.Utils.getString;

/**
 * Documento.
 */
public class Document implements DatabaseEntity {

    public final static String TABLE_NAME = "documents";

    public static final String COLUMN_DOCUMET_ID = "documet_id";
    public static final String COLUMN_DOCUMENT_PATH_NAME = "document_path_name";
    public static final String COLUMN_DOCUMENT_DESCRIPTION = "document_description";
    public static final String COLUMN_DOCUMENT_TYPE = "document_type";
    public static final String COLUMN_DOCUMENT_DATE = "document_date";
    public static final String COLUMN_DOCUMENT_DATE_UPLOAD = "document_date_upload";
    public static final String COLUMN_DOCUMENT_VISIBLE = "document_visible";

    @SerializedName(COLUMN_DOCUMET_ID)
    private int mId;

    @SerializedName(COLUMN_DOCUMENT_PATH_NAME)
    private String mUrl;

    @SerializedName(COLUMN_DOCUMENT_DESCRIPTION)
    private String mDescription;

    @SerializedName(COLUMN_DOCUMENT_TYPE)
    private String mType;

    @SerializedName(COLUMN_DOCUMENT_DATE)
    private String mDate;

    @SerializedName(COLUMN_DOCUMENT_DATE_UPLOAD)
    private String mDateUpload;

    /**
     * Stored as an int rather than a boolean, so any value the source sends is kept as is.
     */
    @SerializedName(COLUMN_DOCUMENT_VISIBLE)
    private int mVisible;


    /**
     * documet_id is the primary key; document_visible defaults to 1 only when an insert leaves
     * that column out.
     */
    public final static String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS documents (" +
            "documet_id INTEGER PRIMARY KEY, " +
            "document_path_name TEXT, " +
            "document_description TEXT, " +
            "document_type TEXT, " +
            "document_date TEXT, " +
            "document_date_upload TEXT, " +
            "document_visible INTEGER DEFAULT 1 " +
            ")";


    /**
     * Passes this object to DomainHelper.insert with the documents URI and returns true without
     * checking the outcome.
     */
    @Override
    public boolean saveToDatabase() {
        insert(CONTENT_DOCUMENT, this);
        return true;
    }


    /**
     * All seven columns are written, including document_visible: a document parsed from JSON
     * without that key keeps the int default 0 and is stored as 0, not as the column default 1.
     */
    @Override
    @NonNull
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOCUMET_ID, mId);
        values.put(COLUMN_DOCUMENT_PATH_NAME, mUrl);
        values.put(COLUMN_DOCUMENT_DESCRIPTION, mDescription);
        values.put(COLUMN_DOCUMENT_TYPE,mType);
        values.put(COLUMN_DOCUMENT_DATE, mDate);
        values.put(COLUMN_DOCUMENT_DATE_UPLOAD, mDateUpload);
        values.put(COLUMN_DOCUMENT_VISIBLE,mVisible);
        return values;
    }

    /**
     * Retrieve the file name from complete URL.
     * @return file name
     */
    public String prepareFileName() {
        // FilenameUtils.getName keeps only the text after the last / or \, so files/report.pdf
        // gives report.pdf; a null path gives null, and a path ending in a separator gives an
        // empty string.
        return FilenameUtils.getName(mUrl);

    }

    /**
     * Reads each column by name, so the cursor must be on a row that includes all seven documents
     * columns; visibility comes back as a plain int.
     */
    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {

        mId = getInteger(cursor, COLUMN_DOCUMET_ID);
        mUrl = getString(cursor, COLUMN_DOCUMENT_PATH_NAME);
        mDescription = getString(cursor, COLUMN_DOCUMENT_DESCRIPTION);
        mType = getString(cursor, COLUMN_DOCUMENT_TYPE);
        mDate = getString(cursor, COLUMN_DOCUMENT_DATE);
        mDateUpload = getString(cursor, COLUMN_DOCUMENT_DATE_UPLOAD);
        mVisible = getInteger(cursor, COLUMN_DOCUMENT_VISIBLE);

    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getDateUpload() {
        return mDateUpload;
    }

    public void setDateUpload(String mDateUpload) {
        this.mDateUpload = mDateUpload;
    }

    public int getVisible() {
        return mVisible;
    }

    public void setVisible(int mVisible) {
        this.mVisible = mVisible;
    }
}
