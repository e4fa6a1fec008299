/*
 * Static helpers that read typed values out of cursors, Gson trees, bundles and intents, load
 * content-provider rows into entity objects, adjust views, normalise times and dates, and copy
 * symposium fields into presentation rows. fromCursorList does the querying and entity building;
 * fromCursor and singleFromCursor only reshape its list. concatTime sets the "HH:mm" form that
 * updatePresentations compares against. updatePresentations also reads rows with the cursor
 * getters. The only shared state is the single-thread executor, which updatePresentations uses,
 * and the compiled time pattern.
 */
package com.seldetra.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.interfaces.ICursorEntity;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Static helpers shared by the whole app. Every getter takes a nullable source and gives the
 * default (Const.DEFAULT_* or the one passed) when the source or the value is missing.
 */
public final class Utils {

    /**
     * Runs one task at a time, in submission order.
     */
    public static final ExecutorService EXECUTOR_SINGLE = Executors.newSingleThreadExecutor();

    /**
     * Hours and minutes of a time such as "9:05", "09:05:00" or "2019-05-10 09:05:00".
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{2})(?::\\d{2})?");

    /**
     * Never instantiated; every member is static.
     */
    private Utils() {
    }

    //region Cursor

    @Nullable
    public static String getString(@Nullable Cursor cursor, @NonNull String column) {
        // getColumnIndex gives -1 for a column the cursor lacks, and a null cursor is mapped to -1
        // too, so the short-circuit on the next line never touches a null cursor.
        final int index = cursor != null ? cursor.getColumnIndex(column) : -1;
        return index < 0 || cursor.isNull(index) ? Const.DEFAULT_STRING_VALUE : cursor.getString(index);
    }

    public static int getInteger(@Nullable Cursor cursor, @NonNull String column) {
        // A missing column or SQL NULL gives Const.DEFAULT_INTEGER_VALUE instead of whatever
        // getInt would return for NULL.
        final int index = cursor != null ? cursor.getColumnIndex(column) : -1;
        return index < 0 || cursor.isNull(index) ? Const.DEFAULT_INTEGER_VALUE : cursor.getInt(index);
    }

    /**
     * Any non-zero number is true; a missing column or NULL is false.
     */
    public static boolean getBoolean(@Nullable Cursor cursor, @NonNull String column) {
        final int index = cursor != null ? cursor.getColumnIndex(column) : -1;
        return index >= 0 && !cursor.isNull(index) && cursor.getInt(index) != 0;
    }

    /**
     * All rows of the query, each read into a new T through obtainFromCursor. An empty list when
     * there are no rows or the query fails.
     */
    @NonNull
    public static <T extends ICursorEntity> List<T> fromCursorList(@NonNull Class<T> clazz,
                                                                  @NonNull Uri uri,
                                                                  @Nullable String[] projection,
                                                                  @Nullable String selection,
                                                                  @Nullable String[] selectionArgs,
                                                                  @Nullable String sortOrder) {
        // Rows are appended in cursor order, so the query's sortOrder is the order of the list.
        final List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = AppContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each entity class needs a no-argument constructor reachable by reflection. A
                    // failure here or in obtainFromCursor ends the loop, and the rows already read
                    // stay in the result.
                    final T entity = clazz.getDeclaredConstructor().newInstance();
                    entity.obtainFromCursor(cursor);
                    result.add(entity);
                }
            }
        } catch (Exception e) {
            // Every failure, whether from the query, reflection or obtainFromCursor, is logged and
            // not rethrown, so callers always get a list.
            toLog(e);
        } finally {
            // Runs on both the normal and the failing path, so the cursor is released either way.
            closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Built with the element class, so callers get a real T[]; no rows give a zero-length array,
     * never null.
     */
    @NonNull
    public static <T extends ICursorEntity> T[] fromCursor(@NonNull Class<T> clazz,
                                                           @NonNull Uri uri,
                                                           @Nullable String[] projection,
                                                           @Nullable String selection,
                                                           @Nullable String[] selectionArgs,
                                                           @Nullable String sortOrder) {
        return toArray(fromCursorList(clazz, uri, projection, selection, selectionArgs, sortOrder), clazz);
    }

    /**
     * The first row of the query, or null when there is none.
     */
    @Nullable
    public static <T extends ICursorEntity> T singleFromCursor(@NonNull Class<T> clazz,
                                                               @NonNull Uri uri,
                                                               @Nullable String[] projection,
                                                               @Nullable String selection,
                                                               @Nullable String[] selectionArgs,
                                                               @Nullable String sortOrder) {
        // Every matching row is still read into an entity before the first is taken, so the cost
        // grows with the selection.
        final List<T> list = fromCursorList(clazz, uri, projection, selection, selectionArgs, sortOrder);
        return list.isEmpty() ? null : list.get(0);
    }

    public static void closeQuietly(@Nullable Cursor cursor) {
        try {
            // The isClosed check lets a cursor that was already closed be passed again without
            // effect.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            toLog(e);
        }
    }

    //endregion

    //region Json

    @Nullable
    public static JsonObject getJsonObject(@Nullable JsonElement element) {
        // Arrays, primitives and JSON null all give null here, not only a missing element.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    public static JsonObject getJsonObject(@Nullable JsonObject object, @NonNull String key) {
        // Nested lookups can be chained: getJsonObject(getJsonObject(root, "A"), "B") gives null
        // when either level is missing or not an object.
        return object != null ? getJsonObject(object.get(key)) : null;
    }

    @Nullable
    public static JsonArray getJsonArray(@Nullable JsonObject object, @NonNull String key) {
        final JsonElement element = object != null ? object.get(key) : null;
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Numbers and booleans come back as text; objects, arrays and JSON null as null.
     */
    @Nullable
    public static String getString(@Nullable JsonObject object, @NonNull String key) {
        final JsonElement element = object != null ? object.get(key) : null;
        // A missing key or an element that is not a primitive gives Const.DEFAULT_STRING_VALUE;
        // for example {"n":5} gives "5".
        return element != null && element.isJsonPrimitive() ? element.getAsString() : Const.DEFAULT_STRING_VALUE;
    }

    public static int getInteger(@Nullable JsonObject object, @NonNull String key) {
        return getInteger(object, key, Const.DEFAULT_INTEGER_VALUE);
    }

    /**
     * Accepts a number or a numeric string such as "1"; anything else gives defValue.
     */
    public static int getInteger(@Nullable JsonObject object, @NonNull String key, int defValue) {
        final JsonElement element = object != null ? object.get(key) : null;
        if (element != null && element.isJsonPrimitive()) {
            try {
                // Gson parses a string primitive with Integer.parseInt, so "12" gives 12, while
                // "x" or the boolean true throw NumberFormatException, which is logged before
                // defValue is returned.
                return element.getAsInt();
            } catch (NumberFormatException e) {
                toLog(e);
            }
        }
        return defValue;
    }

    //endregion

    //region Bundle and Intent

    @Nullable
    public static String getString(@Nullable Bundle bundle, @NonNull String key) {
        return getString(bundle, key, Const.DEFAULT_STRING_VALUE);
    }

    public static String getString(@Nullable Bundle bundle, @NonNull String key, @Nullable String defValue) {
        // Bundle.getString also returns defValue when the key is present but mapped to null.
        return bundle != null ? bundle.getString(key, defValue) : defValue;
    }

    public static int getInteger(@Nullable Bundle bundle, @NonNull String key, int defValue) {
        // Bundle.getInt returns defValue when the key holds a value of another type.
        return bundle != null ? bundle.getInt(key, defValue) : defValue;
    }

    @Nullable
    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T extends Serializable> T getSerializable(@Nullable Bundle bundle, @NonNull String key) {
        // The cast is unchecked, so a stored Serializable of another type passes here and fails
        // with ClassCastException where the caller assigns it.
        return bundle != null ? (T) bundle.getSerializable(key) : null;
    }

    @Nullable
    public static String getString(@Nullable Intent intent, @NonNull String key) {
        // With an intent present, a missing extra gives getStringExtra's null, not the default.
        return intent != null ? intent.getStringExtra(key) : Const.DEFAULT_STRING_VALUE;
    }

    public static boolean getBoolean(@Nullable Intent intent, @NonNull String key, boolean defValue) {
        return intent != null ? intent.getBooleanExtra(key, defValue) : defValue;
    }

    //endregion

    //region Collections and objects

    /**
     * A null list gives an empty array.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(@Nullable List<T> list, @NonNull Class<T> clazz) {
        // Sized to the list, so List.toArray fills this array in place and returns it instead of
        // allocating another.
        final T[] array = (T[]) Array.newInstance(clazz, list != null ? list.size() : 0);
        return list != null ? list.toArray(array) : array;
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @Nullable
    public static <T> T getFromArray(@Nullable Object[] array, int index) {
        return getFromArray(array, index, null);
    }

    /**
     * defValue when the array is null, too short or holds null at index.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFromArray(@Nullable Object[] array, int index, @Nullable T defValue) {
        // Covers every out-of-range case: for an array of length 2, index -1 or 2 gives defValue.
        if (array == null || index < 0 || index >= array.length || array[index] == null) {
            return defValue;
        }
        // Unchecked; an element of another type fails with ClassCastException in the caller, not
        // here.
        return (T) array[index];
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(@Nullable Object object) {
        // No check happens here; a mismatched type surfaces as ClassCastException where the result
        // is assigned.
        return (T) object;
    }

    @Nullable
    public static <T> T getObjectFromReference(@Nullable WeakReference<T> reference) {
        // A null reference and a cleared one both give null.
        return reference != null ? reference.get() : null;
    }

    public static <T> boolean isEqual(@Nullable T first, @Nullable T second) {
        // Null-safe: two nulls are equal, and one null is unequal to any object.
        return ObjectsCompat.equals(first, second);
    }

    /**
     * Delivers to the receiver only while it is still alive.
     */
    public static void receiveObjects(@Nullable WeakReference<IObjectsReceiver> reference,
                                      @IdRes int code,
                                      Object... objects) {
        // Read once into a local, so the receiver cannot be collected between the null check and
        // the call.
        final IObjectsReceiver receiver = getObjectFromReference(reference);
        if (receiver != null) {
            receiver.onObjectsReceived(code, objects);
        }
    }

    //endregion

    //region Android

    public static boolean isUiThread() {
        // A background thread without a looper gets null from myLooper, which never equals the
        // main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * One tag per fragment class, so a second instance of the screen on show is recognised.
     */
    @Nullable
    public static String getTag(@Nullable Fragment fragment) {
        return fragment != null ? fragment.getClass().getName() : null;
    }

    /**
     * Uses the system display metrics, so it works before any Context exists.
     */
    public static int convertDpToPixel(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void changeVisibility(int visibility, @Nullable View... views) {
        // A null varargs array is ignored; null entries inside it are skipped by the single-view
        // overload.
        if (views != null) {
            for (View view : views) {
                changeVisibility(view, visibility);
            }
        }
    }

    public static void changeVisibility(@Nullable View view, int visibility) {
        // setVisibility is called only when the value actually changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void changeEnabled(boolean enabled, @Nullable View... views) {
        if (views != null) {
            for (View view : views) {
                // Null entries are skipped, so optional views can be passed without checks.
                if (view != null) {
                    view.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Trimmed text of the field; empty when the field is null.
     */
    @NonNull
    public static String getTextFromEditText(@Nullable EditText editText) {
        // Surrounding whitespace is dropped: "  abc " gives "abc", and blank text gives "".
        return editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    public static void setRefreshing(@Nullable SwipeRefreshLayout layout, boolean refreshing) {
        // Only a change of state is forwarded to the layout.
        if (layout != null && layout.isRefreshing() != refreshing) {
            layout.setRefreshing(refreshing);
        }
    }

    public static void applyTintedColor(@ColorInt int color, @Nullable ImageView imageView) {
        if (imageView != null) {
            // ColorStateList.valueOf gives the same tint for every view state.
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
        }
    }

    /**
     * True when an activity took the intent; false when none can handle it.
     */
    public static boolean startIntent(@Nullable Activity activity, @Nullable Intent intent) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            toLog(e);
            return false;
        }
    }

    public static void unregisterReceiverSilently(@Nullable Context context, @Nullable BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // unregisterReceiver throws for a receiver that is not registered, so calling this
            // twice for the same receiver is harmless.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // not registered
            toLog(e);
        }
    }

    //endregion

    //region Text

    /**
     * The stored form of a time: zero-padded "HH:mm", so times sort as text and show as
     * "start - end". "9:05", "09:05:00" and "2019-05-10 09:05:00" all give "09:05"; a value
     * already in that form is kept, and text without a time is returned trimmed.
     */
    @Nullable
    public static String concatTime(@Nullable String time) {
        if (time == null) {
            return null;
        }
        // find is used rather than matches, so the time may sit anywhere in the text and the first
        // hit wins. For "2019-05-10 09:05:00" no date digits are followed by a colon, so the match
        // is "09:05:00", with group 1 "09" and group 2 "05".
        final Matcher matcher = TIME_PATTERN.matcher(time);
        if (!matcher.find()) {
            return time.trim();
        }
        final String hours = matcher.group(1);
        // Seconds are dropped, and a one-digit hour is padded: "9:05" gives group 1 "9", which
        // becomes "09:05".
        return (hours.length() == 1 ? "0" + hours : hours) + ":" + matcher.group(2);
    }

    /**
     * Reformats a date; the input is returned unchanged when it does not parse.
     */
    @Nullable
    public static String fromDateToDate(@Nullable String date, @NonNull DateFormat from, @NonNull DateFormat to) {
        // Null and "" come back as given, without parsing.
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        try {
            final java.util.Date parsed;
            // The Const formats are shared instances and DateFormat is not thread-safe.
            synchronized (from) {
                parsed = from.parse(date);
            }
            synchronized (to) {
                return to.format(parsed);
            }
        } catch (Exception e) {
            toLog(e);
            return date;
        }
    }

    //endregion

    public static void closeQuietly(@Nullable ResponseBody body) {
        // Closing the body releases the underlying connection; close errors are only logged.
        try {
            if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            toLog(e);
        }
    }

    public static void toLog(@Nullable Exception e) {
        // Logging happens only in debug builds, as decided by Log.
        Log.LOG.toLog(e);
    }

    /**
     * Brings the symposium name, date and times copied into the given presentations up to date
     * from the stored symposium rows. Runs on EXECUTOR_SINGLE and writes only the rows that
     * differ, since the presentation table is observed by loaders that call this again.
     */
    public static void updatePresentations(@Nullable List<Presentation> presentations) {
        // A null or empty list schedules no task, which also keeps the IN clause below from being
        // empty.
        if (isNullOrEmpty(presentations)) {
            return;
        }
        // The task works on a snapshot of the list, so the caller may change its list after this
        // returns; the Presentation objects themselves are shared.
        final List<Presentation> copy = new ArrayList<>(presentations);
        EXECUTOR_SINGLE.execute(() -> {
            try {
                // Maps a symposium id to its name, date, start time and end time, in that index
                // order.
                final Map<Integer, String[]> symposiums = new HashMap<>();
                final List<String> ids = new ArrayList<>();
                for (Presentation presentation : copy) {
                    final String id = String.valueOf(presentation.getSymposiumId());
                    // Ids are deduplicated and kept as strings for the selection arguments:
                    // symposium ids 3, 3 and 7 give ["3", "7"].
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
                final String[] columns = {Presentation.COLUMN_SYMPOSIUMID, Presentation.COLUMN_SYMNAME,
                        Presentation.COLUMN_SYMPOSIUMDATE, Presentation.COLUMN_SYMPOSIUMSTARTTIME,
                        Presentation.COLUMN_SYMPOSIUMENDTIME};
                // One placeholder per id, so two ids give "<column> IN (?,?)".
                final StringBuilder selection = new StringBuilder(Presentation.COLUMN_SYMPOSIUMID).append(" IN (");
                for (int i = 0; i < ids.size(); i++) {
                    selection.append(i == 0 ? "?" : ",?");
                }
                selection.append(')');

                final ContentResolver resolver = AppContext.getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(Provider.CONTENT_SYMPOSIUM, columns, selection.toString(),
                            ids.toArray(new String[0]), null);
                    while (cursor != null && cursor.moveToNext()) {
                        // Start and end times pass through concatTime so they compare with the
                        // presentation's stored "HH:mm" form; a symposium time of "9:05:00"
                        // matches a presentation's "09:05".
                        symposiums.put(getInteger(cursor, Presentation.COLUMN_SYMPOSIUMID), new String[]{
                                getString(cursor, Presentation.COLUMN_SYMNAME),
                                getString(cursor, Presentation.COLUMN_SYMPOSIUMDATE),
                                concatTime(getString(cursor, Presentation.COLUMN_SYMPOSIUMSTARTTIME)),
                                concatTime(getString(cursor, Presentation.COLUMN_SYMPOSIUMENDTIME))
                        });
                    }
                } finally {
                    // Closes the cursor even when the query throws; that exception then reaches
                    // the outer catch.
                    closeQuietly(cursor);
                }

                for (Presentation presentation : copy) {
                    // The int id is autoboxed to match the Integer keys; a symposium with no
                    // stored row gives null and is skipped.
                    final String[] symposium = symposiums.get(presentation.getSymposiumId());
                    // TextUtils.equals treats two nulls as equal, so a field missing on both sides
                    // counts as unchanged.
                    if (symposium == null
                            || (TextUtils.equals(symposium[0], presentation.getSymName())
                            && TextUtils.equals(symposium[1], presentation.getDate())
                            && TextUtils.equals(symposium[2], presentation.getStartTime())
                            && TextUtils.equals(symposium[3], presentation.getEndTime()))) {
                        continue;
                    }
                    // All four columns are written together, even when only one differs.
                    final ContentValues values = new ContentValues();
                    values.put(Presentation.COLUMN_SYMNAME, symposium[0]);
                    values.put(Presentation.COLUMN_SYMPOSIUMDATE, symposium[1]);
                    values.put(Presentation.COLUMN_SYMPOSIUMSTARTTIME, symposium[2]);
                    values.put(Presentation.COLUMN_SYMPOSIUMENDTIME, symposium[3]);
                    // Each changed presentation is updated by its own id, one update per row.
                    resolver.update(Provider.CONTENT_PRESENTATION, values,
                            Presentation.COLUMN_PRESENTATIONID + " = ?",
                            new String[]{String.valueOf(presentation.getPresentationId())});
                }
            } catch (Exception e) {
                // Any failure ends the task with only a log entry; updates already written are
                // kept.
                toLog(e);
            }
        });
    }
}
