/*
 * Robolectric tests of the screen opened by tapping a symposium in the programme, run at a 1200dp
 * screen height. Each test logs in as anna and waits for the programme row; open() then taps a
 * symposium and waits for its presentation rows. Assertions read shown views through find, stored
 * rows through stored() on the Provider URIs, and the requests Host.server() kept under each call
 * name such as setRating, setRatingComment, setQa and setVoting. Setup clears the kept requests so
 * calls from earlier tests do not count. Several tests point the app at a path answering 404 to
 * reach the failure branches.
 */
package com.seldetra;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.views.AnswerItemView;
import com.seldetra.views.DocumentItemView;
import com.seldetra.views.MessageItemView;
import com.seldetra.views.PresentationItemView;
import com.seldetra.views.ViewSymposiumItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A symposium tapped in the programme: its presentations, My Agenda, rating, comment, Q&A, voting. */
@Config(qualifiers = "h1200dp")
public class PresentationTest extends Hosted {

    /**
     * Set by loginAsAnna before every test, so each test starts on a logged-in programme screen.
     */
    private Activity activity;

    @Before
    public void loginAsAnna() {
        // Requests kept from an earlier test would otherwise satisfy or break the kept() checks
        // here.
        Host.server().clearKept();
        activity = Host.launch().get();
        Host.login(activity, "anna", "anna2027");
        // The programme loads after login, so setup waits for the clickable "Cardiologia
        // interventistica" row.
        Host.until(() -> row("Cardiologia interventistica") != null);
    }

    @Test
    public void aSymposiumListsItsStoredPresentationsWithItsButtonsAndBackReturns() {
        open("Cardiologia interventistica");

        List<String> texts = Host.visibleTexts(activity);
        // rowTexts reads one view id from each shown presentation row, in screen order.
        assertEquals(Arrays.asList("09:00 - 09:30", "09:30 - 10:00", "10:00 - 10:30"), rowTexts(R.id.time));
        assertEquals(Arrays.asList("Nuove tecniche di angioplastica", "Stent medicati: dati a cinque anni",
                "Accesso radiale o femorale?"), rowTexts(R.id.title));
        assertEquals("Laura Bianchi", rowTexts(R.id.speaker).get(0));
        assertTrue(texts.contains("Vote") && texts.contains("Q&A"));
        // The three presentations of symposium 11 are stored as well as shown, read in
        // presentationId order.
        assertEquals(Arrays.asList("1101", "1102", "1103"),
                stored(Provider.CONTENT_PRESENTATION, "presentationId", "symposiumID = ?", "11"));

        // Back returns to the programme, so a second symposium can be opened in the same activity.
        activity.findViewById(R.id.back).performClick();
        Host.settle();
        open("Imaging cardiaco");

        texts = Host.visibleTexts(activity);
        assertEquals(Arrays.asList("Risonanza magnetica cardiaca", "TC coronarica oggi"), rowTexts(R.id.title));
        // Symposium 12 shows neither button, while symposium 11 shows both.
        assertFalse(texts.contains("Vote") || texts.contains("Q&A"));
    }

    @Test
    public void theClockFramePutsThePresentationIntoMyAgendaAndTakesItOut() {
        open("Cardiologia interventistica");
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Host.until(() -> jobs.getPendingJob(1) != null); // asked for by the stored list
        // Cancelling the pending job makes the next pending job 1 provably set by the clock tap,
        // not by the list.
        jobs.cancelAll();

        rows().get(0).findViewById(R.id.cont).performClick();
        // Waits for both the job and the filled clock, which the test reads through the drawable's
        // source resource id.
        Host.until(() -> jobs.getPendingJob(1) != null && clock(0) == R.drawable.ic_clock_fill);
        // The stored myAgenda column of 1101 is "1" after the first tap and "0" after the second.
        assertEquals(Collections.singletonList("1"), myAgenda());
        assertEquals(R.drawable.ic_clock_fill, clock(0));
        // Job 1 targets CheckAgendaService.
        assertEquals("com.seldetra.system.CheckAgendaService", jobs.getPendingJob(1).getService().getClassName());

        rows().get(0).findViewById(R.id.cont).performClick();
        Host.until(() -> myAgenda().equals(Collections.singletonList("0")) && clock(0) == R.drawable.ic_clock);
        assertEquals(R.drawable.ic_clock, clock(0));
    }

    @Test
    public void starsSendTheRatingAndTheCommentDialogSendsItsTextOnOk() {
        open("Cardiologia interventistica");

        // Row 1 is presentation 1102; tapping the fourth star must send one setRating with both
        // values as strings.
        tapStars(rows().get(1).findViewById(R.id.rating), 4);
        Host.until(() -> !Host.server().kept("setRating").isEmpty());
        assertEquals(Collections.singletonList(Map.of("presid", "1102", "rating", "4")),
                Host.server().kept("setRating"));

        // Row 2 is 1103; its comment dialog's single shown EditText gets the text and the positive
        // button sends it.
        rows().get(2).findViewById(R.id.comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Ottima sintesi");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> !Host.server().kept("setRatingComment").isEmpty());
        assertEquals(Collections.singletonList(Map.of("presid", "1103", "comment", "Ottima sintesi")),
                Host.server().kept("setRatingComment"));
    }

    @Test
    public void theCommentDialogSendsNothingOnCancelOrWithoutText() {
        open("Cardiologia interventistica");

        // Cancel with text typed must send nothing.
        rows().get(0).findViewById(R.id.comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Non inviare");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The comment dialog is opened again and confirmed at once, with nothing typed into it.
        rows().get(0).findViewById(R.id.comment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();

        // The first dialog must be closed after Cancel.
        assertFalse(dialog.isShowing());
        assertTrue(Host.server().kept("setRatingComment").isEmpty());
    }

    @Test
    public void aQuestionSentReachesTheStandInAndTheThankYouShows() {
        open("Cardiologia interventistica");
        // The qa button opens the question form with its question field and send button.
        activity.findViewById(R.id.qa).performClick();
        Host.settle();

        ((EditText) activity.findViewById(R.id.question)).setText("Quali pazienti per l'accesso radiale?");
        activity.findViewById(R.id.send).performClick();
        // The thank-you comes as a dialog, so its appearance marks the request as done.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);

        // One setQa is kept, carrying the symposium id 11 and the typed text unchanged.
        assertEquals(Collections.singletonList(Map.of("sympoId", "11", "message", "Quali pazienti per l'accesso radiale?")),
                Host.server().kept("setQa"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your question was sent.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The question field is gone and the qa button shows again, so the form has closed.
        assertTrue(activity.findViewById(R.id.question) == null && activity.findViewById(R.id.qa).isShown());
    }

    @Test
    public void anEmptyQuestionWarnsAndARefusedOneClosesWithoutThanks() {
        // Q&A closed on the server after the programme was stored: the app still offers it.
        ContentValues qaOn = new ContentValues();
        qaOn.put("qa", "1");
        // Setting qa to "1" on stored symposium 12 makes its Q&A button appear.
        AppContext.getContentResolver().update(Provider.CONTENT_SYMPOSIUM, qaOn, "symposiumID = ?", new String[]{"12"});
        Host.settle();
        open("Imaging cardiaco");
        activity.findViewById(R.id.qa).performClick();
        Host.settle();

        // Sending an empty field shows the warning and leaves the form open.
        activity.findViewById(R.id.send).performClick();
        Host.settle();
        assertTrue(Host.visibleTexts(activity).contains("Please write your question first."));

        ((EditText) activity.findViewById(R.id.question)).setText("Domanda");
        activity.findViewById(R.id.send).performClick();
        // The form closing is the sign the refused question was handled.
        Host.until(() -> activity.findViewById(R.id.question) == null);

        // Nothing is kept under setQa and no thank-you dialog is left showing.
        assertTrue(Host.server().kept("setQa").isEmpty());
        assertTrue(activity.findViewById(R.id.qa).isShown());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void votingShowsTheFirstQuestionAndSendsTheTappedAnswer() {
        open("Cardiologia interventistica");
        // The vota button opens voting; the test waits until three answer views are shown.
        activity.findViewById(R.id.vota).performClick();
        Host.until(() -> find(activity.getWindow().getDecorView(), AnswerItemView.class).size() == 3);

        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Quale accesso vascolare preferisce?",
                "A - Radiale", "B - Femorale", "C - Dipende dal paziente")));
        // Voting stores one vota row with room 1 for symposium 11, its question and answers 1 to
        // 3.
        assertEquals(Collections.singletonList("1"), stored(Provider.CONTENT_VOTA, "roomid", "symposiumID = ?", "11"));
        assertEquals(Collections.singletonList("Quale accesso vascolare preferisce?"),
                stored(Provider.CONTENT_QUESTION, "domanda", "idsimposio = ?", "11"));
        assertEquals(Arrays.asList("1", "2", "3"), stored(Provider.CONTENT_ANSWER, "idrisposta", "idsimposium = ?", "11"));

        // Index 1 is answer 2, "B - Femorale".
        find(activity.getWindow().getDecorView(), AnswerItemView.class).get(1).performClick();
        Host.until(() -> activity.findViewById(R.id.current_vota) == null);

        // setVoting carries the symposium, the room from the stored vota row, the answer id and
        // the shown answer text.
        assertEquals(Collections.singletonList(Map.of("sympoId", "11", "roomId", "1", "answerId", "2", "vote", "B - Femorale")),
                Host.server().kept("setVoting"));
        assertTrue(activity.findViewById(R.id.qa).isShown());
    }

    @Test
    public void votingKeepsItsStoredDataOnAnErrorAnswerAndIgnoresATapUntilAVoteIsStored() {
        open("Cardiologia interventistica");
        // The first opening stores the voting data; back closes the screen so it can be reopened
        // on failing calls.
        activity.findViewById(R.id.vota).performClick();
        Host.until(() -> find(activity.getWindow().getDecorView(), AnswerItemView.class).size() == 3);
        activity.findViewById(R.id.back).performClick();
        Host.settle();
        Host.pointAppAt(Host.server().url() + "missing/"); // every call answers 404
        // Reopened while every call answers 404, the screen still shows three answers and the vota
        // row is kept.
        activity.findViewById(R.id.vota).performClick();
        Host.settle();
        assertEquals(3, find(activity.getWindow().getDecorView(), AnswerItemView.class).size());
        assertEquals(Collections.singletonList("1"), stored(Provider.CONTENT_VOTA, "roomid", "symposiumID = ?", "11"));

        // Votes and answers are stored apart: with the answers and no vote, a tap has no room to vote in.
        AppContext.getContentResolver().delete(Provider.CONTENT_VOTA, null, null);
        Host.settle();
        // With the vota row deleted, a tap on an answer leaves the voting screen open.
        find(activity.getWindow().getDecorView(), AnswerItemView.class).get(1).performClick();
        Host.settle();
        assertTrue(activity.findViewById(R.id.current_vota).isShown());

        // A vota row for symposium 11 and room 1 gives the next tap a room, so the vote goes out.
        ContentValues vote = new ContentValues();
        vote.put("symposiumID", 11);
        vote.put("roomid", 1);
        AppContext.getContentResolver().insert(Provider.CONTENT_VOTA, vote);
        Host.settle();
        find(activity.getWindow().getDecorView(), AnswerItemView.class).get(1).performClick();
        Host.until(() -> activity.findViewById(R.id.current_vota) == null); // sent (the answer closes the screen)
    }

    @Test
    public void aRatingThatDoesNotReachTheServerIsToldToTheUser() {
        open("Cardiologia interventistica");
        Host.pointAppAt(Host.server().url() + "missing/");
        tapStars(rows().get(1).findViewById(R.id.rating), 4);
        // The error message may appear later, so the test waits for it before the assertion.
        LoginTest.waitFor(0, () -> Host.visibleTexts(activity).contains("Could not send. Please try again."));
        assertTrue(Host.visibleTexts(activity).contains("Could not send. Please try again."));
    }

    @Test
    public void rowsTappedBeforeTheyHaveAReceiverDoNothing() {
        // Each view is built directly with no data bound; the test passes only if every click
        // returns without throwing and nothing reaches setVoting.
        new AnswerItemView(activity).performClick();
        new DocumentItemView(activity).performClick();
        new MessageItemView(activity).performClick();
        new PresentationItemView(activity).findViewById(R.id.cont).performClick();

        assertTrue(Host.server().kept("setVoting").isEmpty());
    }

    // ---- helpers ----

    private void open(String symposium) {
        // Waits for the row, taps it, then waits until more than one presentation row shows;
        // "Imaging cardiaco" has two, so the wait ends for both symposia.
        Host.until(() -> row(symposium) != null);
        row(symposium).performClick();
        Host.until(() -> rows().size() > 1);
    }

    private ViewSymposiumItem row(String name) {
        for (ViewSymposiumItem item : find(activity.getWindow().getDecorView(), ViewSymposiumItem.class)) {
            // Only clickable items whose title matches exactly count; null when none does, which
            // open and setup wait on.
            if (item.isClickable() && name.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private List<PresentationItemView> rows() {
        return find(activity.getWindow().getDecorView(), PresentationItemView.class);
    }

    private List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<>();
        for (PresentationItemView row : rows()) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> myAgenda() {
        return stored(Provider.CONTENT_PRESENTATION, "myAgenda", "presentationId = ?", "1101");
    }

    private int clock(int row) {
        ImageView image = rows().get(row).findViewById(R.id.image_bottom);
        // getCreatedFromResId returns the resource id the drawable came from, so the filled and
        // outline clocks can be told apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the bar where its given star lies, as a finger would. */
    private static void tapStars(RatingBar bar, int stars) {
        // x is the centre of the chosen star inside the padding: width 500, no padding, five stars
        // and stars 4 give 500 * 3.5 / 5 = 350.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, up 50 ms later, make one tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One column of the stored rows that match, in its order. */
    private static List<String> stored(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        // Projects only the one column and sorts by it, so getString(0) reads that column; the
        // cursor is closed by hand below.
        Cursor cursor = AppContext.getContentResolver().query(uri, new String[]{column}, selection, args, column);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // isShown also checks ancestors, so views inside a hidden parent are still walked but
        // never added.
        if (view.isShown() && type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
