/*
 * Robolectric tests of the agenda check. Presentations of symposium 99 are stored with date and
 * start minute worked out from mNow, then check() runs CheckAgendaService.onHandleWork by
 * reflection on a new service. The tests read the posted notification texts and the alarm to
 * AlarmReceiver. They require one notification plus a summary for a My Agenda presentation
 * starting in ten minutes, none for a row outside My Agenda, an alarm 15 minutes before the next
 * one, no repeat on a second check, and a fresh notice once a row leaves My Agenda and comes back.
 */
package com.seldetra;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.seldetra.domain.Presentation;
import com.seldetra.domain.User;
import com.seldetra.system.AlarmReceiver;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;
import com.seldetra.system.CheckAgendaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda check on a stored My Agenda whose start times are set relative to now. */
public class ReminderTest extends Hosted {

    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60000;
    /**
     * The text the second posted notification carries, after the presentation's own.
     */
    private static final String SUMMARY = "A presentation in My Agenda is about to start";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Taken once per test instance; every start time below is derived from it.
     */
    private final long mNow = System.currentTimeMillis();

    @Test
    public void aPresentationAboutToStartIsNotifiedOnceAndTheNextOneGetsTheAlarm() throws Exception {
        // 9001 starts in 10 minutes and 9002 in 60, both in My Agenda; 9003 starts in 5 but is
        // outside it.
        Presentation soon = store(9001, mNow + 10 * MINUTE, true);
        Presentation later = store(9002, mNow + 60 * MINUTE, true);
        store(9003, mNow + 5 * MINUTE, false);

        check();

        // Only 9001 is notified, followed by the summary text; 9003 is left out.
        assertEquals(List.of(soon.prepareTitleForNotification(), SUMMARY), notified());
        ScheduledAlarm alarm = agendaAlarm();
        assertEquals(AlarmReceiver.ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Start minutes drop seconds: mNow 12:00:30 makes later 13:00, so the alarm must trigger
        // at 12:45:00.
        assertEquals(start(later) - 15 * MINUTE, alarm.getTriggerAtMs());

        // With the notifications cleared, a second check posts nothing for 9001.
        mNotifications.cancelAll();
        check();
        assertEquals(List.of(), notified());
    }

    @Test
    public void oneTakenOutOfMyAgendaIsForgottenSoPuttingItBackNotifiesItAgain() throws Exception {
        Presentation soon = store(9001, mNow + 10 * MINUTE, true);
        check();
        mNotifications.cancelAll();

        // Taken out, 9001 is not notified; once put back, the next check notifies it again.
        Presentation.addToMyAgenda(9001, false);
        check();
        assertEquals(List.of(), notified());
        Presentation.addToMyAgenda(9001, true);
        check();

        assertEquals(List.of(soon.prepareTitleForNotification(), SUMMARY), notified());
    }

    @Test
    public void theAlarmRunsTheCheckAgainAndTappingTheNotificationOpensMyAgenda() throws Exception {
        store(9001, mNow + 10 * MINUTE, true);
        store(9002, mNow + 60 * MINUTE, true);
        check();
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs are cleared, then the alarm's PendingIntent is sent and the main looper idled so
        // the receiver runs; job 1 must then be pending for CheckAgendaService.
        jobs.cancelAll();
        agendaAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckAgendaService.class.getName(), jobs.getPendingJob(1).getService().getClassName());

        // The first notification's tap opens ActivityMain.
        Intent tap = shadowOf(shadowOf(mNotifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
        AppSettings.getInstance().setUser(AppContext.getGson().fromJson("{\"id_user_app\":101}", User.class));
        // Launching with the tap's EXTRA_ACTION extra must show the agenda with "Talk 9001".
        Activity activity = Host.launch(tap.getStringExtra("EXTRA_ACTION")).get();
        assertTrue(Host.visibleTexts(activity).toString(), Host.visibleTexts(activity).contains("Talk 9001"));
    }

    /** Runs the check as the job host would once the enqueued work reaches it. */
    private static void check() throws Exception {
        // Each check builds a new service, so whatever the second check remembers is not held in
        // the first one's instance fields.
        CheckAgendaService service = Robolectric.buildService(CheckAgendaService.class).create().get();
        Method work = CheckAgendaService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    private List<String> notified() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(mNotifications).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" rather than failing.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private ScheduledAlarm agendaAlarm() {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        // Fails the test when no scheduled alarm targets AlarmReceiver.
        throw new AssertionError("no alarm to AlarmReceiver");
    }

    /** A My Agenda row of a symposium the stand-in does not hold, starting at the given minute. */
    private static Presentation store(int id, long start, boolean inMyAgenda) {
        Presentation p = new Presentation();
        p.setPresentationId(id);
        p.setSymposiumId(99);
        // Date and HH:mm use the default time zone and drop the seconds of start.
        p.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start));
        p.setPresStartTime(new SimpleDateFormat("HH:mm", Locale.US).format(start));
        p.setPresTitle("Talk " + id);
        p.setInMyAgenda(inMyAgenda);
        p.saveToDatabase();
        return p;
    }

    private static long start(Presentation p) throws Exception {
        // Parsed back in the same zone, the result is the given start cut down to its minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(p.getDate() + " " + p.getPresStartTime()).getTime();
    }
}
