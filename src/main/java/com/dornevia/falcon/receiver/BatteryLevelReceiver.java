/*
 * Reports one side's battery level to BatteryListener.onDeviceBatteryChanged, but only when the
 * broadcast names a side that fromValue resolves and also carries a level.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class BatteryLevelReceiver extends BroadcastReceiver {

    private final ServiceClient.BatteryListener listener;

    public BatteryLevelReceiver(ServiceClient.BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // side stays null when the extra is missing or null, or when fromValue returns null, and a
        // null side suppresses the callback.
        Side side = null;
        if (intent.hasExtra("ExtraDeviceSide")
                && intent.getStringExtra("ExtraDeviceSide") != null) {
            side = Side.fromValue(intent.getStringExtra("ExtraDeviceSide"));
        }

        // -1 marks a missing level, so an intent that actually carries -1 is dropped as well.
        int batteryLevel = -1;
        if (intent.hasExtra("ExtraBatteryLevel")) {
            batteryLevel = intent.getIntExtra("ExtraBatteryLevel", 90);
        }

        if ((side != null) && (batteryLevel != -1)) {
            listener.onDeviceBatteryChanged(side, batteryLevel);
        }

    }
}
