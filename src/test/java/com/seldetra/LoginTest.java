/*
 * Tests login against the local conference API server: a known user is stored and the menu
 * arrives, empty fields and a wrong password are refused, a restarted app keeps the user and opens
 * the screen named by the launch extra, and logout returns to the login screen. press() runs only
 * tasks already due, so tests poll with waitFor() for the server's reply; a step of 0 keeps the
 * clock still so a snackbar is still showing when checked.
 */
package com.seldetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.fragment.MessagesFragment;
import com.seldetra.fragment.ScientificProgramFragment;
import com.seldetra.system.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Hosted {

    @Test
    public void loginWithAUserOfTheDataBringsTheMenuFromTheStandIn() {
        Activity activity = Host.launch().get();

        press(activity, "anna", "anna2027");
        // A still clock keeps the confirmation snackbar on screen for the assertion below.
        waitFor(0, () -> AppSettings.getInstance().getUser() != null);

        // 101 is the id the server's data gives this user.
        assertEquals(101, AppSettings.getInstance().getUser().getUserId());
        assertTrue(Host.visibleTexts(activity).contains("You are logged in."));
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        // The menu arrives after the user is stored, with seven rows.
        waitFor(50, () -> menu.getAdapter().getItemCount() == 7);
        assertEquals(7, menu.getAdapter().getItemCount());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        Activity activity = Host.launch().get();

        press(activity, "", "anna2027");
        waitFor(50, () -> Host.visibleTexts(activity).contains("Please enter your username."));
        assertTrue(Host.visibleTexts(activity).contains("Please enter your username."));
        press(activity, "anna", "");
        waitFor(50, () -> Host.visibleTexts(activity).contains("Please enter your password."));
        assertTrue(Host.visibleTexts(activity).contains("Please enter your password."));
        press(activity, "anna", "wrong");
        String failed = "Login failed. Please check your username and password.";
        // Step 0 again, so the failure snackbar is still showing when checked.
        waitFor(0, () -> Host.visibleTexts(activity).contains(failed));

        assertTrue(Host.visibleTexts(activity).contains(failed));
        // After a failed login the form is usable again.
        assertTrue(activity.findViewById(R.id.login).isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
        assertTrue(activity.findViewById(R.id.password).isEnabled());
        assertNull(AppSettings.getInstance().getUser());
    }

    /** A notification's EXTRA_ACTION opens its item; one that matches no item opens the first. */
    @Test
    public void aRestartedAppRemembersTheUserAndOpensTheItemOfTheExtraAction() {
        loginAsAnna();
        // Drops the in-memory singletons only; stored data survives, so the relaunch finds the
        // user.
        Host.endProcess();

        ActivityMain activity = (ActivityMain) Host.launch("messages").get();
        waitFor(50, () -> activity.getFragmentFromContainer() instanceof MessagesFragment);
        Host.settle();
        assertTrue(activity.getFragmentFromContainer() instanceof MessagesFragment);
        assertEquals(101, AppSettings.getInstance().getUser().getUserId());

        // An action matching no menu item falls back to the first screen, the scientific
        // programme.
        ActivityMain other = (ActivityMain) Host.launch("nothing").get();
        Host.settle();
        assertTrue(other.getFragmentFromContainer() instanceof ScientificProgramFragment);
    }

    @Test
    public void logoutClearsTheUserAndComesBackAtTheLoginScreen() {
        ActivityMain activity = loginAsAnna();
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        activity.callMenu(null);
        Host.settle();
        // Position 6 is the seventh row, Logout in the stored menu order.
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        Host.settle();

        activity.findViewById(R.id.logout1).performClick();

        assertNull(AppSettings.getInstance().getUser());
        Host.endProcess();
        // Still null after the process ends, so the logout was stored, not just held in memory.
        assertNull(AppSettings.getInstance().getUser());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it by hand.
        Activity again = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        Host.settle();
        assertEquals("[Username, Password, Login]", Host.visibleTexts(again).toString());
    }

    /**
     * Shared with the menu tests: logs in and waits for both the default screen and all seven menu
     * rows.
     */
    static ActivityMain loginAsAnna() {
        ActivityMain activity = (ActivityMain) Host.launch().get();
        press(activity, "anna", "anna2027");
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        waitFor(50, () -> activity.getFragmentFromContainer() instanceof ScientificProgramFragment
                && menu.getAdapter().getItemCount() == 7);
        return activity;
    }

    private static void press(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Runs only tasks already due without moving the clock; the server's reply comes later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving step ms at a time (0: standing, so a snackbar stays),
     * until done: Host.settle() may stop before the stand-in's answer reaches the main looper.
     */
    static void waitFor(long step, BooleanSupplier done) {
        // Gives up after 15 s without failing, leaving callers to assert; each pass sleeps 20 ms
        // so background threads can post.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
