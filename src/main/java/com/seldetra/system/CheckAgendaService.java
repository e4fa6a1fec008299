package com.seldetra.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.JobIntentService;

import com.seldetra.constants.Const;
import com.seldetra.domain.Presentation;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Log;
import com.seldetra.utils.NotificationHelper;
import com.seldetra.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Notifies, once each, the My Agenda presentations starting within the next fifteen minutes,
 * forgets the ones taken out of the agenda, and sets one alarm to AlarmReceiver for the next
 * presentation to notify (or cancels it when there is none).
 */
public class CheckAgendaService extends JobIntentService {

    /**
     * Job ID 1 must stay fixed for this class and differ from GetMessagesService's 2.
     */
    private static final int JOB_ID = 1;

    /**
     * How long before its start a presentation is notified.
     */
    private static final long NOTIFY_BEFORE = Const.FIFTEEN_MINUTES;

    public static void start(@Nullable Context context) {
        final Context ctx = context != null ? context.getApplicationContext() : AppContext.getApplicationContext();
        enqueueWork(ctx, CheckAgendaService.class, JOB_ID, new Intent(ctx, CheckAgendaService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final long now = System.currentTimeMillis();

        // Ids taken out of the agenda are forgotten, so adding one back notifies it again.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContentResolver().query(Provider.CONTENT_PRESENTATION,
                    new String[]{Presentation.COLUMN_PRESENTATIONID},
                    Presentation.COLUMN_MY_AGENDA + " = ?", new String[]{"0"}, null);
            while (cursor != null && cursor.moveToNext()) {
                App.addToShowed(Utils.getInteger(cursor, Presentation.COLUMN_PRESENTATIONID), false);
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        } finally {
            Utils.closeQuietly(cursor);
        }

        final List<Presentation> agenda = Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION, null,
                Presentation.COLUMN_MY_AGENDA + " = ?", new String[]{"1"},
                Presentation.COLUMN_SYMPOSIUMDATE + "," + Presentation.COLUMN_PRESSTARTTIME);

        final List<Presentation> toNotify = new ArrayList<>();
        long nextAlarm = Long.MAX_VALUE;
        for (Presentation presentation : agenda) {
            final long start = getStartMillis(presentation);
            // Unknown or past start, or already notified
            if (start == Long.MIN_VALUE || start <= now || App.isInShowed(presentation.getPresentationId())) {
                continue;
            }
            final long notifyAt = start - NOTIFY_BEFORE;
            if (notifyAt <= now) {
                toNotify.add(presentation);
            } else {
                nextAlarm = Math.min(nextAlarm, notifyAt);
            }
        }

        if (!toNotify.isEmpty()) {
            NotificationHelper.showNotifications(getApplicationContext(), toNotify);
            for (Presentation presentation : toNotify) {
                App.addToShowed(presentation.getPresentationId(), true);
            }
        }

        scheduleNext(getApplicationContext(), nextAlarm);
    }

    private static void scheduleNext(@NonNull Context context, long triggerAt) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        final Intent intent = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.ACTION);
        // The same request code and FLAG_UPDATE_CURRENT replace the earlier alarm instead of
        // adding one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AlarmReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (triggerAt == Long.MAX_VALUE) {
            alarmManager.cancel(pendingIntent);
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Start of the presentation in local time from its date ("yyyy-MM-dd") and start time, which
     * falls back to the symposium's; Long.MIN_VALUE when either is missing or unreadable.
     */
    private static long getStartMillis(@NonNull Presentation presentation) {
        final String time = Utils.concatTime(TextUtils.isEmpty(presentation.getPresStartTime())
                ? presentation.getStartTime()
                : presentation.getPresStartTime());
        if (TextUtils.isEmpty(presentation.getDate()) || TextUtils.isEmpty(time)) {
            return Long.MIN_VALUE;
        }
        try {
            final SimpleDateFormat format = new SimpleDateFormat(Const.FORMAT_DATE + " HH:mm", Locale.US);
            format.setLenient(false);
            return format.parse(presentation.getDate().trim() + " " + time).getTime();
        } catch (ParseException e) {
            Log.LOG.toLog(e);
            return Long.MIN_VALUE;
        }
    }
}
