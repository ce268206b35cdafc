/*
 * Delivers battery messages to a BatteryListener on the thread whose Looper this Handler is bound
 * to, choosing the callback by the type in arg1. Type 25 reports both sides in one call, types 17
 * and 18 report one side each, and all other types are ignored.
 */
package com.dornevia.falcon.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class BatteryLevelHandler extends Handler {

    private final ServiceClient.BatteryListener listener;

    public BatteryLevelHandler(ServiceClient.BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // arg1 is the message type; single-side levels arrive in arg2
        if (25 == msg.arg1) {
            // Bundle.getInt yields 0 for a missing key, so an absent side reaches the listener as
            // level 0 instead of being skipped.
            final Bundle data = msg.getData();
            final int leftBatteryLevel = data.getInt("ExtraBatteryLevelLeft");
            final int rightBatteryLevel = data.getInt("ExtraBatteryLevelRight");
            listener.onBatteryLevelChanged(leftBatteryLevel, rightBatteryLevel);
        } else if (17 == msg.arg1) {
            listener.onDeviceBatteryChanged(Side.Left, msg.arg2);
        } else if (18 == msg.arg1) {
            listener.onDeviceBatteryChanged(Side.Right, msg.arg2);
        }

    }
}
