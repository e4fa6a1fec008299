/*
 * Owns the app's SQLite file: one shared helper creates nine tables on first open and migrates
 * older schema versions. Provider reaches every table through getInstance, so all of its reads and
 * writes share one helper. The composite primary keys on vota, questions and answers decide which
 * rows the provider's replace and ignore conflict modes treat as duplicates.
 */
package com.seldetra.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old number on the
     * next open; onUpgrade has steps only for 1 and 2.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "effetti_evolving.sqlite";

    /**
     * Shared by all callers; it is created once and never cleared.
     */
    private static DatabaseHelper sInstance;

    private DatabaseHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads cannot build two helpers; only the first call's context is used,
     * and contexts passed later are ignored.
     */
    @NonNull
    public static synchronized DatabaseHelper getInstance(@Nullable Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file has no schema yet; IF NOT EXISTS makes each statement a
        // no-op for a table that is already there.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS symposium (symposiumID INTEGER PRIMARY KEY, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT, symColor TEXT, symNote TEXT ) ");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, title_en TEXT NOT NULL, title_it TEXT NOT NULL, link TEXT, action TEXT ) ");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS presentation (presentationId INTEGER PRIMARY KEY, symposiumID INTEGER, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, presTitle TEXT, presStartTime TEXT, presEndTime TEXT, speakerName TEXT, speakerSurname TEXT, myAgenda INTEGER DEFAULT 0) ");
        // The vota key pairs symposium and room, so the same symposium can hold one row per room.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS vota (symposiumID INTEGER, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomid INTEGER, roomDescr TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT,  PRIMARY KEY (symposiumID, roomid )) ");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS documents (documet_id INTEGER PRIMARY KEY, document_path_name TEXT, document_description TEXT, document_type TEXT, document_date TEXT, document_date_upload TEXT, document_visible INTEGER DEFAULT 1 )");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS questions (idsimposio INTEGER, iddomanda INTEGER, lbldomanda TEXT, domanda TEXT, stato TEXT,  PRIMARY KEY (iddomanda, idsimposio )) ");
        // Answers are keyed by idrisposta together with idsimposium, which VotaSerializer fills
        // from the symposium id found in the response.
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS answers (idrisposta INTEGER, idsimposium INTEGER, label TEXT, risposta TEXT,  PRIMARY KEY (idrisposta, idsimposium )) ");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS messages (messageID INTEGER PRIMARY KEY, messagedate TEXT, id_user_app INTEGER, app_group INTEGER, message_title_it TEXT, message_title_en TEXT, message_it TEXT, message_en TEXT, readed INTEGER DEFAULT 0)");
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId INTEGER, speakerName TEXT, speakerSurname TEXT, roomId INTEGER, roomDescr TEXT, presData TEXT, presStartTime TEXT, presEndTime TEXT, presTitle TEXT, presentationId INTEGER, symposiumID INTEGER) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each step falls through to the next, so an upgrade runs every step from its starting
        // version on.
        switch (oldVersion) {
            // An upgrade from version 1 to 3 runs this step and then case 2. delete empties the
            // rows but keeps the table, so the CREATE IF NOT EXISTS that follows changes the
            // schema only if search_result is missing.
            case 1: {
                sqLiteDatabase.delete("search_result", null, null);
                sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId INTEGER, speakerName TEXT, speakerSurname TEXT, roomId INTEGER, roomDescr TEXT, presData TEXT, presStartTime TEXT, presEndTime TEXT, presTitle TEXT, presentationId INTEGER, symposiumID INTEGER) ");
            }
            // Reached directly from version 2; empties symposium and runs the same CREATE, which
            // leaves the columns as they were if the table already exists.
            case 2: {
                sqLiteDatabase.delete("symposium", null, null);
                sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS symposium (symposiumID INTEGER PRIMARY KEY, symName TEXT, symposiumDate TEXT, symposiumStartTime TEXT, symposiumEndTime TEXT, roomName TEXT, voting TEXT, votingStatus TEXT, qa TEXT, qaStatus TEXT, symColor TEXT, symNote TEXT ) ");
                break;
            }
        }
    }
}
