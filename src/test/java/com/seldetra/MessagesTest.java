/*
 * Robolectric tests of the message poll. poll() fires the app's repeating alarm to
 * MessagesReceiver, settles, then hands every captured GetMessagesService work intent to
 * onHandleWork by reflection. Work reaches the test through the WorkKeepingJobScheduler shadow,
 * whose static WORK list every test shares, so prepareHost empties it first and runEnqueuedWork
 * empties it after each run. Assertions then read the stored rows through
 * Provider.CONTENT_MESSAGE, the notification titles from the NotificationManager shadow and the
 * badge count from the last broadcast sent. prepareHost also registers a launcher receiver for the
 * badge count action, so the package manager can report one.
 */
package com.seldetra;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.domain.Message;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.system.GetMessagesService;
import com.seldetra.system.MessagesReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the shadow for every test in this class, so each job enqueued with a work item also
 * lands in WORK.
 */
@Config(shadows = MessagesTest.WorkKeepingJobScheduler.class)
public class MessagesTest extends Hosted {

    /**
     * The application context that every helper uses for system services, the content resolver and
     * string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A launcher that takes badge counts, found the way ShortcutBadger's default badger looks. */
    @Before
    public void prepareHost() {
        // WORK is static and outlives a test, so work left by an earlier test is dropped here and
        // cannot run in this one.
        WorkKeepingJobScheduler.WORK.clear();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The receiver is registered only if absent, then given a filter for the badge count
        // action.
        ComponentName launcher = new ComponentName("launcher.home", "launcher.home.BadgeReceiver");
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    @Test
    public void theScreenListsTheUsersStoredMessagesNewestFirstAndMarksThemRead() throws Exception {
        Activity activity = Host.launch().get();
        poll(); // before anyone logs in: every message is stored, unread
        login(activity, "anna", "anna2027");

        openMessages(activity);

        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Chiusura", "Grazie per la partecipazione.", "2027-03-11 12:30:00",
                "Il congresso apre alle 9:00 in Sala Azzurra.", "2027-03-10 08:00:00")));
        // Index order on screen gives the newest-first rule: "Chiusura" above "Pranzo dei
        // delegati", which is above "Benvenuti".
        assertTrue(texts.indexOf("Chiusura") < texts.indexOf("Pranzo dei delegati"));
        assertTrue(texts.indexOf("Pranzo dei delegati") < texts.indexOf("Benvenuti"));
        // "Le sue diapositive" is listed for marco in another test, so its absence here shows
        // anna's list leaves it out.
        assertFalse(texts.contains("Le sue diapositive"));
        // Work enqueued while the screen opened runs first; afterwards no stored message has
        // readed=0 and the last badge broadcast carries 0.
        runEnqueuedWork();
        assertEquals(Arrays.asList(), ids("readed=0"));
        assertEquals(0, badge());
    }

    @Test
    public void aPollStoresTheNewMessagesSetsTheBadgeAndNotifiesTheUsersOnes() throws Exception {
        login(Host.launch().get(), "anna", "anna2027");

        poll();

        // A null selection returns every stored message in messageID order, so all four rows, 1 to
        // 4, are stored even though one is not anna's.
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(null));
        // The badge is three although four rows are stored.
        assertEquals(3, badge());
        // notified() sorts the titles, so this list is alphabetical, not in posting order; the
        // R.string.new_message title is read from the resource, not written out.
        assertEquals(Arrays.asList("Benvenuti", "Chiusura", app.getString(R.string.new_message), "Pranzo dei delegati"),
                notified());
    }

    @Test
    public void aSecondPollWithNothingNewNotifiesNothing() throws Exception {
        Activity activity = Host.launch().get();
        // The first poll runs before login and stores every message; the poll after login finds
        // nothing new, so nothing is posted while the badge stays at three.
        poll();
        login(activity, "anna", "anna2027");

        poll();

        assertEquals(Arrays.asList(), notified());
        assertEquals(3, badge());
    }

    @Test
    public void aMessageOfAnotherGroupIsNeitherListedNorNotified() throws Exception {
        Activity activity = Host.launch().get();
        login(activity, "marco", "marco2027");

        poll();
        openMessages(activity);

        assertEquals(Arrays.asList("Benvenuti", "Chiusura", "Le sue diapositive", app.getString(R.string.new_message)),
                notified());
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Chiusura", "Le sue diapositive", "Benvenuti")));
        assertFalse(texts.contains("Pranzo dei delegati"));
    }

    @Test
    public void thePollRepeatsEveryFiveMinutesAndANotificationTapOpensTheMessages() throws Exception {
        login(Host.launch().get(), "anna", "anna2027");
        // Five minutes is 5 * 60 * 1000 = 300000 ms, the interval the shadow recorded for the
        // MessagesReceiver alarm.
        assertEquals(5 * 60 * 1000L, messagesAlarm().interval);

        poll();

        // The notification with id 4 is picked; its content intent's saved Intent builds
        // ActivityMain as a tap would, and that screen must show "Chiusura".
        Notification closing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4);
        Intent tap = shadowOf(closing.contentIntent).getSavedIntent();
        Activity opened = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
        Host.settle();
        assertTrue(Host.visibleTexts(opened).contains("Chiusura"));
    }

    @Test
    public void aParsedMessageSavesItselfIntoTheMessages() {
        // Gson fills only the id, the date and the Italian title; the stored row for id 9 must
        // come out with readed=0.
        Message message = AppContext.getGson().fromJson(
                "{\"messageID\":9,\"messagedate\":\"2027-03-10 18:00:00\",\"message_title_it\":\"Cena\"}", Message.class);

        message.saveToDatabase();

        assertEquals(Arrays.asList(9), ids("readed=0"));
    }

    /** Host.login, settled on until the menu has come (a loaded machine answers slowly). */
    private static void login(Activity activity, String user, String password) {
        Host.login(activity, user, password);
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        // The menu adapter only has rows once login has gone through, so later taps on the menu
        // wait for this.
        Host.until(() -> menu.getAdapter().getItemCount() > 0);
    }

    /** Opens the sliding menu and taps its Messages row. */
    private static void openMessages(Activity activity) {
        ((ActivityMain) activity).callMenu(null);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // settle before the lookup is needed.
        Host.settle();
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.settle();
    }

    /** App's repeating alarm to the messages receiver. */
    private ShadowAlarmManager.ScheduledAlarm messagesAlarm() {
        // The first alarm whose PendingIntent targets MessagesReceiver; get() throws
        // NoSuchElementException if there is none, which fails the test.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        return alarms.getScheduledAlarms().stream().filter(a -> MessagesReceiver.class.getName()
                .equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
    }

    /** The alarm goes off, and the work it enqueued runs. */
    private void poll() throws Exception {
        // fireAlarm delivers the alarm's PendingIntent; the settle between it and runEnqueuedWork
        // lets what the alarm set off reach the job scheduler first.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(messagesAlarm());
        Host.settle();
        runEnqueuedWork();
    }

    /** Hands each enqueued work intent to a new GetMessagesService, as the job scheduler would. */
    private static void runEnqueuedWork() throws Exception {
        // onHandleWork is not public, so it is reached by reflection.
        Method work = GetMessagesService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        for (Intent intent : WorkKeepingJobScheduler.WORK) {
            // Only intents addressed to GetMessagesService run; any others in WORK are skipped but
            // still cleared below.
            if (GetMessagesService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each intent gets a new service that is built and created first, as the scheduler
                // would give it.
                work.invoke(Robolectric.buildService(GetMessagesService.class, intent).create().get(), intent);
            }
        }
        // Clearing after the run keeps a later poll from running the same work twice.
        WorkKeepingJobScheduler.WORK.clear();
    }

    private List<String> notified() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Each posted notification contributes its EXTRA_TITLE; null titles are kept as null.
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        Collections.sort(titles);
        return titles;
    }

    /** The count of the last badge broadcast the launcher got. */
    private int badge() {
        // The last broadcast of any kind is read; a missing badge_count extra gives -1, and an
        // empty broadcast list throws IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    private List<Integer> ids(String selection) {
        List<Integer> ids = new ArrayList<>();
        // A null selection returns every row; rows are sorted by messageID ascending, and
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Provider.CONTENT_MESSAGE, null, selection, null, "messageID")) {
            while (c.moveToNext()) {
                ids.add(c.getInt(c.getColumnIndexOrThrow("messageID")));
            }
        }
        return ids;
    }

    /** Robolectric's job scheduler, keeping the work it is given (its own drops it) for the test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so every shadow instance adds to the one list that the test helpers read and
         * clear.
         */
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is recorded before delegating, so the shadow's own bookkeeping and return
            // value stay as they were.
            WORK.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }
}
