/*
 * Drives the programme screen through Robolectric after a login and checks what it shows against
 * the rows the content provider holds. Each test starts with openProgramme, which launches the
 * activity, gives its window focus, logs in through Host and waits until the last symposium title
 * is visible. mController and mActivity keep that launch for the helpers below. rows and resolver
 * query Provider tables directly, so the assertions cover both stored data and the visible texts
 * that texts() collects.
 */
package com.seldetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.domain.SearchResult;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's first item, "sciprog": the programme, its date strip, filter and refresh, the speaker search. */
@Config(qualifiers = "h1200dp")
public class ScientificProgramTest extends Hosted {

    /**
     * Every date header and symposium title of the downloaded programme, two symposia under each
     * of two dates; tests check containment, not order, since texts() also holds other labels.
     */
    private static final List<String> ALL = Arrays.asList("10 marzo 2027", "Cardiologia interventistica",
            "Imaging cardiaco", "11 marzo 2027", "Prevenzione e stili di vita", "Casi clinici");

    /**
     * The controller of the launched activity, kept so a test can drive its lifecycle with
     * pause().resume().
     */
    private ActivityController<? extends Activity> mController;
    private Activity mActivity;

    /** A shown window is visible on a device (the search's dropdown needs it); Robolectric marks it so when asked. */
    @Before
    public void windowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @After
    public void windowsAsBefore() {
        // Clears the property so later test classes get Robolectric's default window visibility
        // again.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void firstOpenListsTheDownloadedSymposiaUnderTheirDates() {
        openProgramme();

        // Four stored symposia, matching the four titles in ALL.
        assertEquals(4, rows(Provider.CONTENT_SYMPOSIUM, null));
        List<String> texts = texts();
        // Positions 1 to 4 are the date strip, both weekday labels first and then both day
        // numbers; position 0 is not part of the strip.
        assertEquals(Arrays.asList("mer", "gio", "10", "11"), texts.subList(1, 5));
        assertTrue(texts.containsAll(ALL));
        // The three texts right after a symposium's title are its time span, room and moderator,
        // in that order.
        int row = texts.indexOf("Cardiologia interventistica");
        assertEquals(Arrays.asList("09:00 - 10:30", "Room: Sala Azzurra", "Moderator: Prof. Andrea Galli"),
                texts.subList(row + 1, row + 4));
        // The title's grandparent is the symposium row; both the title and that row's symcolor
        // view are expected in the symposium's colour.
        TextView title = find("Cardiologia interventistica");
        View strip = ((View) title.getParent().getParent()).findViewById(R.id.symcolor);
        assertEquals(Color.parseColor("#1E88E5"), title.getCurrentTextColor());
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) strip.getBackground()).getColor());
    }

    @Test
    public void aDateTapShowsThatDateOnlyASecondTapAllAndTheNameFieldFilters() {
        openProgramme();

        // A tap on a day number keeps only that date; a second tap on the same number clears the
        // filter instead of reapplying it.
        Host.tap(find("11"));
        List<String> texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("11 marzo 2027", "Prevenzione e stili di vita", "Casi clinici")));
        assertFalse(texts.contains("10 marzo 2027") || texts.contains("Cardiologia interventistica"));

        Host.tap(find("11"));
        assertTrue(texts().containsAll(ALL));

        ((EditText) mActivity.findViewById(R.id.search_programme)).setText("CARDI");
        Host.settle();
        texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("10 marzo 2027", "Cardiologia interventistica", "Imaging cardiaco")));
        assertFalse(texts.contains("Casi clinici") || texts.contains("11 marzo 2027"));
    }

    @Test
    public void pullToRefreshDownloadsAgainAndCopiesTheSymposiumIntoItsPresentations() throws Exception {
        openProgramme();
        // Starts from symposium 11 stored under a wrong name and a presentation of it whose copied
        // symposium name, date and end time are all wrong, so the refresh has to overwrite each
        // field.
        ContentValues stale = renameSymposium11();
        stale.put("presentationId", 1101);
        stale.put("symposiumID", 11);
        stale.put("symposiumDate", "2027-01-01");
        stale.put("symposiumEndTime", "23:00");
        resolver().insert(Provider.CONTENT_PRESENTATION, stale);

        // Calls the fragment's listener directly, as a swipe gesture would, instead of simulating
        // the drag.
        refreshListener().onRefresh();

        // After the download exactly one presentation carries symposium 11's real name and date,
        // so the symposium's fields were copied over the stale ones.
        Host.until(() -> rows(Provider.CONTENT_PRESENTATION, "symName = ? AND symposiumDate = ?",
                "Cardiologia interventistica", "2027-03-10") == 1);
        // LIKE with a trailing wildcard matches the times whether or not seconds follow the hour
        // and minute; the end time must no longer be the stale late value.
        assertEquals(1, rows(Provider.CONTENT_PRESENTATION, "symposiumStartTime LIKE ? AND symposiumEndTime LIKE ?",
                "09:00%", "10:30%"));
        Host.until(() -> texts().contains("Cardiologia interventistica"));
    }

    @Test
    public void pullToRefreshWithoutNetworkSaysNoInternetAndStops() throws Exception {
        openProgramme();
        renameSymposium11();
        // A null active network makes the app see no connection; the refresh is expected to show a
        // message and leave the stale name in place.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        refreshListener().onRefresh();
        // Idling the main looper runs only work already due, so the message is checked before
        // Host.settle runs what comes later.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(texts().contains("No internet connection."));
        Host.settle();
        assertTrue(texts().contains("Old name"));
        // The refresh indicator must be stopped even though nothing was downloaded.
        assertFalse(((SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void twoLettersListEachMatchingSpeakerOnceAndChoosingOneShowsTheirPresentations() {
        openProgramme();
        // A speaker row the downloaded list does not contain; pausing and resuming is expected to
        // reload the speakers, dropping this row and leaving nine.
        ContentValues stale = new ContentValues();
        stale.put("speakerSurname", "Zanetti");
        resolver().insert(Provider.CONTENT_SEARCH_RESULT, stale);
        mController.pause().resume();
        Host.until(() -> rows(Provider.CONTENT_SEARCH_RESULT, "speakerSurname = ?", "Zanetti") == 0
                && rows(Provider.CONTENT_SEARCH_RESULT, null) == 9);

        // Two letters are enough to search, and a speaker with several matching presentations is
        // listed once, so the dropdown holds three names.
        ListView list = dropdownAfterTyping("an");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Laura Bianchi", "Chiara Fontana", "Stefano Moretti"), entries);

        // Choosing the first entry lists that speaker's presentations, each as title, weekday and
        // day number on two lines, time span and room.
        shadowOf(list).performItemClick(0);
        Host.until(() -> texts().contains("Caso 2: angioplastica complessa"));
        assertEquals(Arrays.asList("Nuove tecniche di angioplastica", "mer\n10", "09:00 - 09:30", "Sala Azzurra",
                "Caso 2: angioplastica complessa", "gio\n11", "11:30 - 12:00", "Sala Verde"), texts().subList(0, 8));
    }

    @Test
    public void oneLetterListsNothing() {
        openProgramme();
        AutoCompleteTextView search = mActivity.findViewById(R.id.search);
        search.requestFocus();

        // A single letter is below the two-letter minimum, so the adapter stays empty and no
        // dropdown opens.
        search.setText("b");
        Host.settle();

        assertFalse(search.isPopupShowing());
        assertEquals(0, search.getAdapter().getCount());
    }

    @Test
    public void addingFromTheSearchStoresTheSymposiumAndPutsThePresentationInMyAgendaOnce() {
        openProgramme();
        shadowOf(dropdownAfterTyping("bianchi")).performItemClick(0);
        Host.until(() -> texts().contains("Nuove tecniche di angioplastica"));
        // The title's grandparent is the presentation row, which holds its own add_to_agenda
        // button.
        View row = (View) find("Nuove tecniche di angioplastica").getParent().getParent();
        View add = row.findViewById(R.id.add_to_agenda);

        // Adding also stores the presentation's symposium: afterwards three presentations of
        // symposium 11 are stored, and only presentation 1101 has myAgenda set to 1.
        add.performClick();
        assertEquals("Added to My Agenda.", dialogMessage());
        assertEquals(3, rows(Provider.CONTENT_PRESENTATION, "symposiumID = ?", "11"));
        assertEquals(1, rows(Provider.CONTENT_PRESENTATION, "myAgenda = ? AND presentationId = ?", "1", "1101"));

        // Dismissing first means dialogMessage waits for a new dialog to show instead of reading
        // this one; the second tap must leave a single agenda row.
        ShadowDialog.getLatestDialog().dismiss();
        add.performClick();
        assertEquals("This presentation is already in My Agenda.", dialogMessage());
        assertEquals(1, rows(Provider.CONTENT_PRESENTATION, "myAgenda = ?", "1"));
    }

    @Test
    public void anErrorAnswerKeepsTheStoredProgrammeAndSpeakers() throws Exception {
        openProgramme();
        // The nine speakers are awaited first, so the later count shows they survived the failed
        // calls rather than never arriving.
        Host.until(() -> rows(Provider.CONTENT_SEARCH_RESULT, null) == 9);
        Host.pointAppAt(Host.server().url() + "missing/"); // every call answers 404
        refreshListener().onRefresh();
        // The resume asks for the speakers again, and that call fails too without emptying the
        // table.
        mController.pause().resume();
        Host.settle();

        // Both failed downloads leave the stored rows and the shown list as they were.
        assertEquals(4, rows(Provider.CONTENT_SYMPOSIUM, null));
        assertEquals(9, rows(Provider.CONTENT_SEARCH_RESULT, null));
        assertTrue(texts().containsAll(ALL));
    }

    @Test
    public void aParsedSpeakerSavesItselfWhereTheSearchFindsIt() {
        // A speaker parsed with the app's Gson, with no screen involved.
        SearchResult speaker = AppContext.getGson().fromJson("{\"speakerId\":9,\"speakerName\":\"Elena\","
                + "\"speakerSurname\":\"Zanetti\",\"presData\":\"2027-03-10\",\"presStartTime\":\"09:00:00\","
                + "\"presEndTime\":\"09:30:00\",\"presTitle\":\"Nuovi farmaci\"}", SearchResult.class);

        speaker.saveToDatabase();

        // The lookup finds the saved row from a lower-case surname, and toString joins first name
        // and surname with a space.
        SearchResult[] found = SearchResult.obtainFromDatabase("zanetti");
        assertEquals(1, found.length);
        assertEquals("Elena Zanetti", found[0].toString());
    }

    /** An install whose database is at version 1 runs the upgrade steps of versions 1 and 2. */
    @Test
    public void anInstallAtVersionOneUpgradesThroughEveryStep() {
        Host.endProcess(); // no helper holds the database
        Context app = RuntimeEnvironment.getApplication();
        // Removes any database earlier tests left, then builds an old schema by hand with one row
        // in each table.
        app.deleteDatabase("effetti_evolving.sqlite");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("effetti_evolving.sqlite"), null);
        old.execSQL("CREATE TABLE search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerSurname TEXT)");
        old.execSQL("CREATE TABLE symposium (symposiumID INTEGER PRIMARY KEY, symName TEXT)");
        old.execSQL("INSERT INTO search_result (speakerSurname) VALUES ('Rossi')");
        old.execSQL("INSERT INTO symposium VALUES (11, 'Old name')");
        // Version 1 makes the provider's helper run its upgrade steps the next time it opens the
        // file.
        old.setVersion(1);
        old.close();

        // The first query opens the database through the provider; both tables come back empty, so
        // none of the old rows outlived the upgrade.
        assertEquals(0, rows(Provider.CONTENT_SEARCH_RESULT, null));
        assertEquals(0, rows(Provider.CONTENT_SYMPOSIUM, null));
    }

    /**
     * Every test begins here, so each starts with the full programme downloaded and shown.
     */
    private void openProgramme() {
        mController = Host.launch();
        mController.windowFocusChanged(true);
        mActivity = mController.get();
        Host.login(mActivity, "anna", "anna2027");
        Host.until(() -> texts().contains("Casi clinici"));
    }

    /** The stored symposium 11 gets another name, which the list shows; a download brings the real one back. */
    private ContentValues renameSymposium11() {
        ContentValues stale = new ContentValues();
        stale.put("symName", "Old name");
        resolver().update(Provider.CONTENT_SYMPOSIUM, stale, "symposiumID = ?", new String[]{"11"});
        // Waits until the list shows the new name, so later checks start from a screen that
        // reflects the stale row.
        Host.until(() -> texts().contains("Old name"));
        return stale;
    }

    /**
     * Focuses the search field, types the text and waits until the dropdown shows; the list view
     * is taken from the latest popup Robolectric tracked.
     */
    private ListView dropdownAfterTyping(String text) {
        AutoCompleteTextView search = mActivity.findViewById(R.id.search);
        search.requestFocus();
        search.setText(text);
        Host.until(search::isPopupShowing);
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    /**
     * Waits until the most recent dialog is showing and returns its message; the one-element array
     * lets the lambda hand back the dialog it found.
     */
    private String dialogMessage() {
        Dialog[] shown = new Dialog[1];
        Host.until(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        return ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString();
    }

    /** The listener the swipe gesture calls, as the fragment registered it. */
    private SwipeRefreshLayout.OnRefreshListener refreshListener() throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so it is read
        // by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(mActivity.findViewById(R.id.swipe_refresh));
    }

    /**
     * The activity's visible texts in the order Host.visibleTexts gives them; tests rely on that
     * order when they index into rows.
     */
    private List<String> texts() {
        return Host.visibleTexts(mActivity);
    }

    /**
     * Counts the rows a provider query returns, with a null selection counting the whole table;
     * try-with-resources closes the cursor.
     */
    private static int rows(Uri table, String selection, String... args) {
        try (Cursor c = resolver().query(table, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Looks for a TextView showing the given text under the window's decor view, and fails listing
     * every visible text when none matches.
     */
    private TextView find(String text) {
        TextView found = Host.find(mActivity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + texts(), found);
        return found;
    }

}
