/*
 * Background job that syncs messages and refreshes the launcher badge and notifications. It can
 * first mark every stored message read, then asks the server only for messages newer than the
 * highest stored messageID and inserts them. It counts unread messages for the current user, where
 * 0 matches any user or group, and shows that count as a badge. Newly fetched messages for that
 * user trigger notifications after all stored messages are marked read. Errors in the local query
 * or the fetch are printed, and the job goes on with what it has.
 */
package com.seldetra.system;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.seldetra.domain.Message;
import com.seldetra.domain.User;
import com.seldetra.domain.response.ResponseMessages;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.NotificationHelper;
import com.seldetra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GetMessagesService extends JobIntentService {

    public static void start(@NonNull Context context, boolean markReaded) {
        Intent workIntent = new Intent(context, GetMessagesService.class);
        workIntent.putExtra("mark_readed", markReaded);
        // Job id 2 ties this service to one JobIntentService queue; each start call enqueues
        // another run.
        enqueueWork(context, GetMessagesService.class, 2, workIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            boolean markReaded = Utils.getBoolean(intent, "mark_readed", false);

            if (markReaded){
                ContentValues values = new ContentValues();
                values.put("readed", 1);
                AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, values, null,null);
            }

            // Stays 0 when the table is empty or the query fails, so getMessages is then called
            // with 0.
            int maxId = 0;
            Cursor cursor = null;
            try {
                // Sorting by messageID in descending order puts the highest id in the first row.
                cursor = getContentResolver().query(Provider.CONTENT_MESSAGE, null, null, null, "messageID" + " DESC ");
                if (cursor != null && cursor.moveToFirst()) {
                    maxId = Utils.getInteger(cursor, "messageID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(cursor);
            }

            Message[] loads = null;
            try {
                Api.Common api = Api.createService(Api.Common.class);
                // A null body makes getMessagesArray throw; the catch below leaves loads null and
                // skips insertion.
                ResponseMessages response = api.getMessages(maxId).execute().body();
                loads = response.getMessagesArray();
                if (loads != null && loads.length > 0) {
                    DomainHelper.insert(Provider.CONTENT_MESSAGE, loads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            User user = AppSettings.getInstance().getUser();

            StringBuilder sb = new StringBuilder();
            List<Message> filtered = new ArrayList<>();

            if (user != null) {
                int idApp = user.getUserId();
                int appGroup = user.getAppGroup();

                // Example: user id 7 in group 3 gives (id_user_app IN (0,7)) AND (app_group IN
                // (0,3)) AND readed=0. With no user the selection stays empty.
                sb.append("(").append("id_user_app").append(" IN ").append("(").append("0,").append(idApp).append(")").append(")");
                sb.append(" AND ");
                sb.append("(").append("app_group").append(" IN ").append("(").append("0,").append(appGroup).append(")").append(")");
                sb.append(" AND ");
                sb.append("readed").append("=").append("0");

                // Applies the same rule in memory to only the messages fetched in this run, so
                // only new arrivals lead to notifications.
                if (loads != null) {
                    for (Message message : loads) {
                        if (message.getIdUserApp() == 0 || message.getIdUserApp() == idApp) {
                            if (message.getAppGroup() == 0 || message.getAppGroup() == appGroup) {
                                filtered.add(message);
                            }
                        }
                    }
                }
            }

            Message[] unreaded = Utils.fromCursor(Message.class, Provider.CONTENT_MESSAGE, null, sb.toString(), null, null);
            if (unreaded != null && unreaded.length > 0){
                ShortcutBadger.applyCount(getApplicationContext(), unreaded.length);

                // Marks every stored message read, not just the filtered ones, before notifying,
                // so the next run counts none of them as unread.
                if (!Utils.isNullOrEmpty(filtered)) {
                    ContentValues values = new ContentValues();
                    values.put("readed", 1);
                    AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, values, null, null);

                    NotificationHelper.showNotificationsMessages(getApplicationContext(), Utils.toArray(filtered, Message.class));
                }
            }else {
                ShortcutBadger.removeCount(getApplicationContext());
            }
        }catch (Throwable e){
            // Passes any Throwable, including checked ones, to JobIntentService unchanged.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed; the
        // cast is erased and cannot fail.
        throw (T) thrown;
    }
}
