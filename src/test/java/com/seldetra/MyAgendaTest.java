/*
 * Robolectric tests of My Agenda. One test adds a presentation with its clock button in the
 * symposium list, reads the agenda's date header and row texts, and removes it with the delete
 * icon. The other writes Presentation rows straight to the database, launches ActivityMain on the
 * "agenda" action and checks that opening the agenda regroups a row under its symposium's current
 * date and rewrites its stored start time. tap and row find views by their shown text through
 * Host.find.
 */
package com.seldetra;

import android.app.Activity;
import android.view.View;

import com.seldetra.domain.Presentation;
import com.seldetra.domain.User;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyAgendaTest extends Hosted {

    @Test
    public void theClockPutsAPresentationInMyAgendaAndTheDeleteIconTakesItOut() {
        Activity activity = Host.launch().get();
        Host.login(activity, "anna", "anna2027");
        tap(activity, "Cardiologia interventistica");
        // The cont view of the row is the clock button; pressing it puts presentation 1101 into My
        // Agenda.
        row(activity, "Nuove tecniche di angioplastica").findViewById(R.id.cont).performClick();
        Host.settle();
        ((ActivityMain) activity).callMenu(null);
        Host.settle();
        // After the menu opens, its "My agenda" row is tapped by text.
        tap(activity, "My agenda");

        List<String> texts = Host.visibleTexts(activity);
        // The four texts after the date header are, in this order, title, time range, room line
        // and speaker.
        int header = texts.indexOf("10 marzo 2027");
        assertTrue(texts.toString(), header >= 0);
        assertEquals(Arrays.asList("Nuove tecniche di angioplastica", "09:00 - 09:30", "Room: Sala Azzurra",
                "Laura Bianchi"), texts.subList(header + 1, header + 5));

        row(activity, "Nuove tecniche di angioplastica").findViewById(R.id.delete).performClick();
        Host.settle();
        assertFalse(Host.visibleTexts(activity).contains("Nuove tecniche di angioplastica"));
        // Presentation.obtain reads the stored row, so the flag must be off in the database, not
        // only on screen.
        assertFalse(Presentation.obtain(1101).isInMyAgenda());
    }

    @Test
    public void openingMyAgendaMovesItsPresentationsWithTheirSymposiumOnTheStandIn() {
        // 2101 stored before its symposium 21 moved to 2027-03-11 09:00 on the stand-in.
        store(1101, 11, "2027-03-10", "09:00", "Nuove tecniche di angioplastica");
        // Stored under 9 March at 08:00; after opening it must appear under 11 March with a stored
        // start time of 09:00.
        store(2101, 21, "2027-03-09", "08:00", "Attivita fisica e cuore");
        // A user with id 101 is set directly instead of logging in, so the screen opens without
        // the login step.
        AppSettings.getInstance().setUser(AppContext.getGson().fromJson("{\"id_user_app\":101}", User.class));

        Activity activity = Host.launch("agenda").get();
        // The dates change after the screen opens, so the test waits until the 11 March header is
        // shown before reading.
        Host.until(() -> Host.visibleTexts(activity).contains("11 marzo 2027"));

        List<String> texts = Host.visibleTexts(activity);
        assertFalse(texts.toString(), texts.contains("09 marzo 2027"));
        int first = texts.indexOf("10 marzo 2027");
        int second = texts.indexOf("11 marzo 2027");
        assertTrue(texts.toString(), first >= 0 && second > first);
        assertEquals("Nuove tecniche di angioplastica", texts.get(first + 1));
        assertEquals("Attivita fisica e cuore", texts.get(second + 1));
        assertEquals("09:00", Presentation.obtain(2101).getStartTime());
    }

    private static void store(int id, int symposiumId, String date, String start, String title) {
        Presentation p = new Presentation();
        p.setPresentationId(id);
        p.setSymposiumId(symposiumId);
        p.setDate(date);
        p.setStartTime(start);
        // Both start time fields get the same value; getStartTime is the one checked after the
        // move.
        p.setPresStartTime(start);
        p.setPresTitle(title);
        p.setInMyAgenda(true);
        p.saveToDatabase();
    }

    /** Taps the row that shows the text, as a finger would, and lets the app settle. */
    private static void tap(Activity activity, String text) {
        Host.tap(Host.find(activity.getWindow().getDecorView(), text));
    }

    /** The list row (the child of its RecyclerView) that shows the text. */
    private static View row(Activity activity, String text) {
        View view = Host.find(activity.getWindow().getDecorView(), text);
        // Climbs parents until the direct child of a RecyclerView; a text outside any RecyclerView
        // ends in an exception once the climb leaves the view tree.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
