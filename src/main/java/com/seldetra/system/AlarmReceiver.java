/*
 * Broadcast receiver that starts CheckAgendaService on each broadcast it receives, ignoring the
 * intent; REQUEST_CODE and ACTION are public constants for other code.
 */
package com.seldetra.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    public  static final int REQUEST_CODE = 12345;
    public static final String ACTION = "com.seldetra.AGENDA.ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        CheckAgendaService.start(context);
    }
}
