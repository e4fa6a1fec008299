/*
 * Posts one notification per presentation or message, then on Android 7.0 and later a group
 * summary under a fixed resource id so the notifications are bundled. Each notification uses the
 * item's own id, so posting the same item again replaces its earlier notification instead of
 * adding one. Every notification opens ActivityMain through a PendingIntent whose extra names the
 * source, agenda or messages.
 */
package com.seldetra.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldetra.ActivityMain;
import com.seldetra.R;
import com.seldetra.constants.Const;
import com.seldetra.domain.Message;
import com.seldetra.domain.Presentation;

import java.util.List;

public class NotificationHelper {

    /**
     * The list must not be null; an empty list posts nothing, not even a summary.
     */
    public static void showNotifications(@NonNull Context context, List<Presentation> presentations) {
        for (final Presentation presentation : presentations) {
            buildSingleNotification(context, presentation);
        }
        final int presentationSize = presentations.size();
        if (presentationSize > 0) {
            // Below Android 7.0 no summary is posted, since the per-item notifications are not
            // grouped there either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Const.CHANNEL_NOTIFICATIONS must name a channel that already exists on
                // Android 8.0 and later, or nothing is shown.
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Const.CHANNEL_NOTIFICATIONS)
                        .setAutoCancel(true)
                        .setColor(context.getColor(R.color.colorPrimary))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(buildPendingIntentForNotification(context, R.id.id_bundled_notification, "agenda"))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.my_agenda_notification))
                        .setContentText(context.getString(R.string.my_agenda_notification))
                        .setGroup("com.seldetra")
                        .setGroupSummary(true);// android 7.0+
                final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // Reusing this fixed id replaces any earlier agenda summary instead of stacking a
                // new one. Only the summary uses DEFAULT_ALL; each child sets just lights.
                notificationManagerCompat.notify(R.id.id_bundled_notification, builder.build());
            }
        }
    }

    private static void buildSingleNotification(@NonNull Context ctx, @NonNull Presentation presentation) {
        // The title is the same fixed string for every presentation; the item's own text goes in
        // the content line.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, Const.CHANNEL_NOTIFICATIONS)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ctx.getString(R.string.my_agenda_notification))
                .setContentText(presentation.prepareTitleForNotification())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(buildPendingIntentForNotification(ctx, presentation.getPresentationId(), "agenda"))
                .setColor(ctx.getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup("com.seldetra");// Android 7.0+
        }
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ctx);
        // The presentation id serves as both notification id and PendingIntent request code, which
        // keeps each tap target separate.
        notificationManagerCompat.notify(presentation.getPresentationId(), builder.build());
    }

    /**
     * Unlike the presentation method, a null array is accepted and posts nothing.
     */
    public static void showNotificationsMessages(@NonNull Context context, Message[] messages) {
        if(messages!=null) {
            for (final Message message : messages) {
                buildSingleNotification(context, message);
            }
            final int messageSize = messages.length;

            if (messageSize > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Const.CHANNEL_NOTIFICATIONS)
                            .setAutoCancel(true)
                            .setColor(context.getColor(R.color.colorPrimary))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(buildPendingIntentForNotification(context, R.id.id_bundled_notification_message, "messages"))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.new_message))
                            .setContentText(context.getString(R.string.new_message))
                            .setGroup("com.seldetra")
                            .setGroupSummary(true);// android 7.0+
                    final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                    // Its own fixed id, so it replaces only an earlier message summary, not the
                    // agenda one.
                    notificationManagerCompat.notify(R.id.id_bundled_notification_message, builder.build());
                }
            }
        }
    }

    private static void buildSingleNotification(@NonNull Context ctx, @NonNull Message message) {
        // Title and text both come from the message itself, unlike the presentation version with
        // its fixed title.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, Const.CHANNEL_NOTIFICATIONS)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.getMessageTitleIt())
                .setContentText(message.getMessageIt())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(buildPendingIntentForNotification(ctx, message.getMessageId(), "messages"))
                .setColor(ctx.getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup("com.seldetra");// Android 7.0+
        }
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ctx);
        notificationManagerCompat.notify(message.getMessageId(), builder.build());
    }

    /**
     * The request code keeps PendingIntents apart. Intents differing only in extras would
     * otherwise match, and FLAG_UPDATE_CURRENT would overwrite the earlier one's extra.
     */
    private static PendingIntent buildPendingIntentForNotification(@NonNull Context context, int requestCode, @Nullable String action) {
        Intent notificationIntent = new Intent(context, ActivityMain.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra(Const.EXTRA_ACTION, action);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // If the first lookup yields null, a second is tried with no flags.
        return pendingIntent != null ?
                pendingIntent :
                PendingIntent.getActivity(context, requestCode, notificationIntent, 0);
    }
}
