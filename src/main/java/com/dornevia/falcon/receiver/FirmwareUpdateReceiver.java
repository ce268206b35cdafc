/*
 * Reports firmware update progress: for "ActionFwUpdateNotification" broadcasts that carry an
 * update state, converts the side and state strings with their fromValue methods and calls
 * HearingAidsListener.onHearingAidsUpdated.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.Side;

public class FirmwareUpdateReceiver extends BroadcastReceiver {

    private final ServiceClient.HearingAidsListener listener;

    public FirmwareUpdateReceiver(ServiceClient.HearingAidsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ActionFwUpdateNotification")
                && intent.hasExtra("ExtraFwUpdateState")) {

            // The side is read from "ExtraSide", not from "ExtraDeviceSide" as in the other
            // receivers.
            Side side = Side.fromValue(intent.getStringExtra("ExtraSide"));
            FirmwareUpdateState fwUpdateState = FirmwareUpdateState.fromValue(intent.getStringExtra(
                    "ExtraFwUpdateState"));

            // Both conversions must succeed, and a null from either one suppresses the callback.
            if ((side != null) && (fwUpdateState != null))
                listener.onHearingAidsUpdated(side, fwUpdateState);
        }
    }
}
