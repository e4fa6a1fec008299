/*
 * Exposes the tables of DatabaseHelper to other components through content URIs under one
 * authority, one path segment per table. Each CRUD method matches the URI to a code and runs the
 * matching SQLiteDatabase call on the table of the same name. It then notifies the content
 * resolver so cursors returned by query can refresh. Exceptions are caught, passed to LOG and
 * turned into null or 0 instead of reaching the caller. bulkInsert wraps a whole batch in one
 * transaction and sends a single notification.
 */
package com.seldetra.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldetra.utils.Log;

public class Provider extends ContentProvider {

    public static final String AUTHORITY = "com.seldetra.provider";

    /**
     * Codes start at 0 for menu; UriMatcher.NO_MATCH is -1, so an unknown path never lands on any
     * case.
     */
    private static final int CODE_SYMPOSIUM = 1;
    private static final int CODE_MENU = 0;
    private static final int CODE_PRESENTATION = 2;
    private static final int CODE_VOTA = 3;
    private static final int CODE_DOCUMENT = 4;
    private static final int CODE_QUESTION = 5;
    private static final int CODE_ANSWER = 6;
    private static final int CODE_MESSAGE = 7;
    private static final int CODE_SEARCH_RESULT = 8;

    public static final Log LOG = new Log("providerLog");
    public static final Uri CONTENT_SYMPOSIUM = newContentUri("symposium");
    public static final Uri CONTENT_MENU = newContentUri("menu");
    public static final Uri CONTENT_PRESENTATION = newContentUri("presentation");
    public static final Uri CONTENT_VOTA = newContentUri("vota");
    public static final Uri CONTENT_QUESTION = newContentUri("questions");
    public static final Uri CONTENT_ANSWER = newContentUri("answers");
    public static final Uri CONTENT_DOCUMENT = newContentUri("documents");
    public static final Uri CONTENT_MESSAGE = newContentUri("messages");
    public static final Uri CONTENT_SEARCH_RESULT = newContentUri("search_result");
    /**
     * Patterns have no wildcards, so a URI with an appended id, such as one returned by insert,
     * yields NO_MATCH.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * method becomes the single path segment after the authority.
     */
    private static Uri newContentUri(String method) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(method)
                .build();
    }

    static {
        // These path strings must equal the ones given to newContentUri, or the public constants
        // would match no code.
        sUriMatcher.addURI(AUTHORITY, "symposium", CODE_SYMPOSIUM);
        sUriMatcher.addURI(AUTHORITY, "menu", CODE_MENU);
        sUriMatcher.addURI(AUTHORITY, "presentation", CODE_PRESENTATION);
        sUriMatcher.addURI(AUTHORITY, "vota", CODE_VOTA);
        sUriMatcher.addURI(AUTHORITY, "questions", CODE_QUESTION);
        sUriMatcher.addURI(AUTHORITY, "answers", CODE_ANSWER);
        sUriMatcher.addURI(AUTHORITY, "documents", CODE_DOCUMENT);
        sUriMatcher.addURI(AUTHORITY, "messages", CODE_MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "search_result", CODE_SEARCH_RESULT);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selections,
                        @Nullable String[] selArgs, @Nullable String sortOrder) {

        try {

            // One readable database serves every branch below.
            SQLiteDatabase sqlDB = getDatabase(false);
            Cursor cur = null;

            // An unmatched URI leaves cur null, so null is returned with nothing logged.
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU:
                    cur = sqlDB.query("menu", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_SYMPOSIUM:
                    cur = sqlDB.query("symposium", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_PRESENTATION:
                    cur = sqlDB.query("presentation", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_VOTA:
                    cur = sqlDB.query("vota", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_DOCUMENT:
                    cur = sqlDB.query("documents", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_QUESTION:
                    cur = sqlDB.query("questions", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_ANSWER:
                    cur = sqlDB.query("answers", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_MESSAGE:
                    cur = sqlDB.query("messages", projection, selections, selArgs, null, null, sortOrder);
                    break;
                case CODE_SEARCH_RESULT:
                    cur = sqlDB.query("search_result", projection, selections, selArgs, null, null, sortOrder);
                    break;
            }

            // Registers the cursor on the request URI; notifyChange calls in the write methods on
            // that URI, or on a row URI beneath it, then reach the cursor's observers.
            if (cur != null && getContext() != null) {
                cur.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cur;
        }
        catch (Exception e){
            // Any failure, such as a malformed selection, is logged and answered with null, the
            // same result as an unmatched URI.
            Provider.LOG.toLog(e);
        }

        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri uri_out = null;
        try {

            long res;
            // Conflict handling differs per table: presentation, messages and search_result ignore
            // a row whose key already exists, and the rest replace the stored row.
            SQLiteDatabase sqlDB = getDatabase(true);

            switch (sUriMatcher.match(uri)) {

                case CODE_MENU:
                    res = sqlDB.insertWithOnConflict("menu", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // res is the new row id, or -1 when insertWithOnConflict reports the row was
                    // not inserted; the returned URI carries that number as its last segment, for
                    // example .../presentation/-1.
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_SYMPOSIUM:
                    res = sqlDB.insertWithOnConflict("symposium", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_PRESENTATION:
                    res = sqlDB.insertWithOnConflict("presentation", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_VOTA:
                    res = sqlDB.insertWithOnConflict("vota", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_DOCUMENT:
                    res = sqlDB.insertWithOnConflict("documents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_QUESTION:
                    res = sqlDB.insertWithOnConflict("questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_ANSWER:
                    res = sqlDB.insertWithOnConflict("answers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_MESSAGE:
                    res = sqlDB.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
                case CODE_SEARCH_RESULT:
                    res = sqlDB.insertWithOnConflict("search_result", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    uri_out = ContentUris.withAppendedId(uri, res);
                    break;
            }

            // Notifies the row URI, not the table URI; cursors registered on the table URI still
            // receive it because that registration covers descendants.
            if (uri_out != null && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri_out, null);
            }
        }
        catch (Exception e){
            Provider.LOG.toLog(e);
            // An exception anywhere above yields null.
            uri_out = null;
        }

        return uri_out;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selections, @Nullable String[] selArgs) {
        // Stays 0 for an unmatched URI; a null selection deletes every row of the table.
        int res = 0;
        try {

            SQLiteDatabase sqlDB = getDatabase(true);

            switch (sUriMatcher.match(uri)) {
                case CODE_MENU:
                    res = sqlDB.delete("menu", selections, selArgs);
                    break;
                case CODE_SYMPOSIUM:
                    res = sqlDB.delete("symposium", selections, selArgs);
                    break;
                case CODE_PRESENTATION:
                    res = sqlDB.delete("presentation", selections, selArgs);
                    break;
                case CODE_VOTA:
                    res = sqlDB.delete("vota", selections, selArgs);
                    break;
                case CODE_DOCUMENT:
                    res = sqlDB.delete("documents", selections, selArgs);
                    break;
                case CODE_QUESTION:
                    res = sqlDB.delete("questions", selections, selArgs);
                    break;
                case CODE_ANSWER:
                    res = sqlDB.delete("answers", selections, selArgs);
                    break;
                case CODE_MESSAGE:
                    res = sqlDB.delete("messages", selections, selArgs);
                    break;
                case CODE_SEARCH_RESULT:
                    res = sqlDB.delete("search_result", selections, selArgs);
                    break;
            }

            // Only an actual deletion notifies, so a delete that matched nothing leaves observers
            // untouched.
            if (res > 0 && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        catch (Exception e){
            Provider.LOG.toLog(e);
        }

        return res;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selections, @Nullable String[] selArgs) {
        int res = 0;
        try {

            SQLiteDatabase sqlDB = getDatabase(true);

            // Every table updates with CONFLICT_REPLACE, so an update that sets a key already held
            // by another row removes that other row.
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU:
                    res = sqlDB.updateWithOnConflict("menu", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_SYMPOSIUM:
                    res = sqlDB.updateWithOnConflict("symposium", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_PRESENTATION:
                    res = sqlDB.updateWithOnConflict("presentation", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_VOTA:
                    res = sqlDB.updateWithOnConflict("vota", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_DOCUMENT:
                    res = sqlDB.updateWithOnConflict("documents", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_QUESTION:
                    res = sqlDB.updateWithOnConflict("questions", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_ANSWER:
                    res = sqlDB.updateWithOnConflict("answers", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_MESSAGE:
                    res = sqlDB.updateWithOnConflict("messages", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case CODE_SEARCH_RESULT:
                    res = sqlDB.updateWithOnConflict("search_result", values, selections, selArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
            }

            if (res > 0 && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        catch (Exception e){
            Provider.LOG.toLog(e);
            // Reset so a failure reads the same as no rows changed.
            res = 0;
        }

        return res;
    }

    /**
     * Inserts all values in one transaction: either every insert is committed and a single
     * notification goes out, or an exception rolls back the whole batch and 0 is returned.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

        int res;
        String table;
        SQLiteDatabase db;
        boolean success = false;
        // REPLACE is the default; only presentation and messages switch to IGNORE, so here
        // search_result rows are replaced although insert ignores them.
        int conflict = SQLiteDatabase.CONFLICT_REPLACE;

        try{

            switch (sUriMatcher.match(uri)){
                case CODE_MENU:
                    table = "menu";
                    break;
                case CODE_SYMPOSIUM:
                    table = "symposium";
                    break;
                case CODE_PRESENTATION:
                    table = "presentation";
                    conflict = SQLiteDatabase.CONFLICT_IGNORE;
                    break;
                case CODE_VOTA:
                    table = "vota";
                    break;
                case CODE_DOCUMENT:
                    table = "documents";
                    break;
                case CODE_QUESTION:
                    table = "questions";
                    break;
                case CODE_ANSWER:
                    table = "answers";
                    break;
                case CODE_MESSAGE:
                    table = "messages";
                    conflict = SQLiteDatabase.CONFLICT_IGNORE;
                    break;
                case CODE_SEARCH_RESULT:
                    table = "search_result";
                    break;
                default:
                    table = null;
                    break;
            }

            // The database is opened after the table is chosen and outside the inner try, so if
            // opening fails no transaction begins and the outer catch returns 0.
            db = getDatabase(true);
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    db.insertWithOnConflict(table, null, value, conflict);
                }
                // Reached only if every insert returned without throwing; endTransaction in the
                // finally block then commits, and otherwise rolls back.
                db.setTransactionSuccessful();
                success = true;
            } finally {
                db.endTransaction();
            }

            if (success && getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // The count is the number of ContentValues passed in, not the rows actually written,
            // so rows skipped under CONFLICT_IGNORE still count. For example, 10 values of which 3
            // repeat an existing presentationId return 10.
            res = values.length;
        }
        catch (Exception e){
            Provider.LOG.toLog(e);
            res = 0;
        }

        return res;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is reached lazily through getDatabase on the first
        // query or write.
        return false;
    }

    /**
     * Goes through the DatabaseHelper singleton each time; the first call to getReadableDatabase
     * or getWritableDatabase is where onCreate or onUpgrade runs.
     */
    @NonNull
    private SQLiteDatabase getDatabase(boolean writable) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        return writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }
}
