/*
 * On each broadcast it receives, logs the network, Wi-Fi and can-do-network state from AppContext,
 * then relays a local Const.ACTION_NETWORK_CHANGE broadcast to listeners in the same process.
 */
package com.seldetra.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldetra.constants.Const;
import com.seldetra.utils.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override public void onReceive(final Context context, final Intent intent) {
        boolean canDoNetworkOperation = AppContext.canDoNetworkOperation();
        Log.LOG.toLog("onReceive isNetworkConnected = " + AppContext.isNetworkConnected() + ", isConnectedToWiFi = " + AppContext.isConnectedToWifi() + ", canDoNetworkOperation = " + canDoNetworkOperation);

        // The relayed intent carries no extras, so listeners must query AppContext for the new
        // state.
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(new Intent(Const.ACTION_NETWORK_CHANGE));
    }
}
