package com.tellalin.sdk.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalin.overlay.MraidCallback;
import com.tellalin.sdk.debugging.Logger;

/**
 * Forwards network changes to an MraidCallback, which may be null, in which case nothing happens.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final MraidCallback callback;

    public NetworkChangeReceiver(MraidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("Network change");
        // Both connectivity and Wi-Fi state broadcasts are passed to the callback as a network
        // change; any other action is ignored.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) || "android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
            if (callback != null) {
                callback.onNetworkChanged();
            }
        }
    }
}
