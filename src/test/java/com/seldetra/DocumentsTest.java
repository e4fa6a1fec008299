/*
 * Drives the documents screen under Robolectric against the local conference API server. A tapped
 * row asks for the storage permission, downloads the file into the app's documents folder behind a
 * progress overlay, and hands it to a PDF viewer through an ACTION_VIEW intent with a content Uri.
 * Other tests cover a device with no viewer, a file the server lacks, and a refused permission.
 * Each test taps, registers the viewer and then answers the prompt, because the download and the
 * open follow the permission answer.
 */
package com.seldetra;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import stubs.server.ConferenceApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends Hosted {

    /**
     * The one permission answer() expects the app to have requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Holds the copied data file for the missing-file test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ConferenceApiServer mWithoutFiles;

    @Test
    public void aTappedDocumentIsDownloadedAndOpenedAsPdf() throws Exception {
        // A document row written to the provider before the screen opens; the assertion below
        // expects it not to be listed once the screen has loaded.
        ContentValues old = new ContentValues();
        old.put("documet_id", 9);
        old.put("document_description", "Documento ritirato");
        AppContext.getContentResolver().insert(Provider.CONTENT_DOCUMENT, old);
        Activity activity = documents();
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Programma definitivo", "Raccolta degli abstract")));
        assertFalse(texts.contains("Documento ritirato"));

        tap(activity, "Programma definitivo");
        pdfApp(true);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        // Runs the looper one task at a time, where settle() would run past the overlay unseen; it
        // stops once the viewer's intent is recorded.
        assertTrue("progress overlay while downloading", overlaySeenUntilAnActivityStarts(activity));
        assertFalse(activity.findViewById(R.id.frame_progress).isShown());
        File file = new File(AppContext.getDocumentsDir(), "programme.pdf");
        // The download must equal, byte for byte, the file the server serves from its data folder;
        // the path is relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/programme.pdf")),
                Files.readAllBytes(file.toPath()));
        // answer() already took the permission prompt off the queue, so the next started activity
        // is the viewer's.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("content", opened.getData().getScheme()); // a file Uri would be refused on Android 7 and later
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows the Uri resolves to the stored file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(opened.getData()));
    }

    @Test
    public void withoutAPdfAppItSaysSoAndASecondTapOpensTheStoredFile() throws Exception {
        Activity activity = documents();
        tap(activity, "Raccolta degli abstract");
        pdfApp(false);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Host.settle();
        assertTrue(Host.visibleTexts(activity).contains("No application found to open this file."));
        File stored = new File(AppContext.getDocumentsDir(), "abstracts.pdf");
        // Distinct bytes let the last two assertions tell a reuse of the stored file from a second
        // download, which would overwrite it.
        Files.write(stored.toPath(), "stored".getBytes());

        pdfApp(true);
        tap(activity, "Raccolta degli abstract");

        assertEquals("stored", new String(read(shadowOf(activity).getNextStartedActivity().getData())));
        assertEquals("stored", new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void aFileMissingOnTheServerIsNotFound() throws Exception {
        // A stand-in on a copy of the data without files/: it lists the documents, their files are 404.
        Path data = temp.getRoot().toPath().resolve("conference.json");
        Files.copy(Paths.get(ConferenceApiServer.DEFAULT_DATA), data);
        // Port 0 lets the system pick a free port, reached through url().
        mWithoutFiles = ConferenceApiServer.start(0, data);
        // Resets the app's cached services so requests go to this server; Host.endProcess() after
        // the test points the app back.
        Host.pointAppAt(mWithoutFiles.url());
        Activity activity = documents();

        tap(activity, "Programma definitivo");
        pdfApp(true);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Host.settle();

        assertTrue(Host.visibleTexts(activity).contains("File not found."));
        // No viewer is started and no partial file is left.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(AppContext.getDocumentsDir(), "programme.pdf").exists());
    }

    @Test
    public void aRefusedPermissionDownloadsNothing() {
        Activity activity = documents();

        tap(activity, "Programma definitivo");
        answer(activity, PackageManager.PERMISSION_DENIED);
        Host.settle();

        assertTrue(Host.visibleTexts(activity).contains("Storage permission is needed to open documents."));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The folder must exist here, as File.list() returns null for a missing directory.
        assertEquals(0, AppContext.getDocumentsDir().list().length);
    }

    @After
    public void stopTheStandInWithoutFiles() throws Exception {
        if (mWithoutFiles != null) {
            mWithoutFiles.stop();
        }
    }

    /** What a viewer reads through the Uri it is handed. */
    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = AppContext.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** Logs in as anna and opens the menu's "Documents" row. */
    private static Activity documents() {
        Activity activity = Host.launch().get();
        Host.login(activity, "anna", "anna2027");
        ((ActivityMain) activity).callMenu(null);
        Host.settle();
        click(activity.findViewById(R.id.nav_menu), R.id.text, "Documents");
        return activity;
    }

    private static void tap(Activity activity, String description) {
        click(activity.findViewById(R.id.recycler_view), R.id.title, description);
    }

    /**
     * Searches only the rows the list has laid out, clicks the first whose text matches and
     * settles; no match fails the test naming the row.
     */
    private static void click(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                row.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A device where an app takes ACTION_VIEW of application/pdf, or none does. */
    private static void pdfApp(boolean installed) {
        // With activity checking on, a start no registered activity resolves throws
        // ActivityNotFoundException, which the no-viewer case relies on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (installed) {
            ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
            IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
            // startActivity resolves implicit intents only to filters with the default category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
    }

    /** The app asked for the storage permission; the user answers and the system hands it on. */
    private static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission prompt as a started activity; removing it leaves the
        // viewer's intent next.
        shadowOf(activity).getNextStartedActivity(); // the system's prompt
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        }
        // Delivered with the request's own code so the app can match it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /** Runs the main looper one task at a time until an activity is started, watching the overlay. */
    private static boolean overlaySeenUntilAnActivityStarts(Activity activity) throws InterruptedException {
        // Polls for up to 15 s: while the looper is idle it sleeps 10 ms for background threads to
        // post, otherwise runs one task and records whether the overlay showed; false if it never
        // did.
        View overlay = activity.findViewById(R.id.frame_progress);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean seen = false;
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                seen |= overlay.isShown();
            }
        }
        Host.settle();
        return seen;
    }
}
