/*
 * Checks the menu received at login: its seven rows are stored in the provider in the server's
 * order with their actions, the toolbar's navigation button opens and closes the list whose header
 * image loads, back closes it without leaving the programme, and each row opens its own screen.
 */
package com.seldetra;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.fragment.DocumentsFragment;
import com.seldetra.fragment.FragmentLogout;
import com.seldetra.fragment.MessagesFragment;
import com.seldetra.fragment.MyAgendaFragment;
import com.seldetra.fragment.ScientificProgramFragment;
import com.seldetra.fragment.WebFragment;
import com.seldetra.fragment.WebFragmentMap;
import com.seldetra.provider.Provider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Hosted {

    private static final List<String> TITLES = Arrays.asList("Scientific programme", "My agenda", "Messages",
            "Documents", "Venue map", "Information", "Logout");

    @Test
    public void theStandInsMenuIsStoredListedAndOpensEachScreen() {
        ActivityMain activity = LoginTest.loginAsAnna();

        List<String> stored = new ArrayList<>();
        // Sorting by _id gives the rows in insertion order.
        try (Cursor c = activity.getContentResolver().query(Provider.CONTENT_MENU, null, null, null, "_id")) {
            while (c.moveToNext()) {
                stored.add(c.getString(c.getColumnIndexOrThrow("title_en")) + "/" + c.getString(c.getColumnIndexOrThrow("action")));
            }
        }
        assertEquals("[Scientific programme/sciprog, My agenda/agenda, Messages/messages, Documents/documents, "
                + "Venue map/map, Information/web, Logout/logout]", stored.toString());

        assertFalse(Host.visibleTexts(activity).contains("My agenda"));
        navigationButton(activity);
        assertTrue(Host.visibleTexts(activity).containsAll(TITLES));
        // The header image loads asynchronously; it counts once its drawable is a bitmap.
        LoginTest.waitFor(50, () -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        navigationButton(activity);
        assertFalse(Host.visibleTexts(activity).contains("My agenda"));
        navigationButton(activity);
        // Back with the list open closes it and leaves the programme screen in place.
        activity.onBackPressed();
        Host.settle();
        assertFalse(Host.visibleTexts(activity).contains("My agenda"));
        assertTrue(activity.getFragmentFromContainer() instanceof ScientificProgramFragment);

        List<Class<?>> screens = Arrays.asList(MyAgendaFragment.class, MessagesFragment.class, DocumentsFragment.class,
                WebFragmentMap.class, WebFragment.class, FragmentLogout.class, ScientificProgramFragment.class);
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        for (int i = 0; i < screens.size(); i++) {
            navigationButton(activity);
            // Row (i + 1) % 7 pairs each screen with its row: i = 0 opens row 1, My agenda, and i
            // = 6 wraps to row 0, the programme.
            menu.findViewHolderForAdapterPosition((i + 1) % 7).itemView.performClick();
            Host.settle();
            assertEquals(screens.get(i), activity.getFragmentFromContainer().getClass());
            assertFalse(Host.visibleTexts(activity).contains("My agenda"));
        }
    }

    private static void navigationButton(ActivityMain activity) {
        // The navigation button is found by its content description, Menu, and the first match is
        // clicked.
        ArrayList<View> found = new ArrayList<>();
        ((Toolbar) activity.findViewById(R.id.toolbar)).findViewsWithText(found, "Menu",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Host.settle();
    }
}
