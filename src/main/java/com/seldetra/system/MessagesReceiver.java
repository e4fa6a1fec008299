package com.seldetra.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of App's five-minute alarm: fetches new messages, leaving the stored ones unread.
 */
public class MessagesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GetMessagesService.start(context, false);
    }
}
