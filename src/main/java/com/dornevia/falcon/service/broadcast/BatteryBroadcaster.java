/*
 * Broadcasts the HaDevice's side name and battery level as an "ActionBatteryChanged" intent. Both
 * values are read fresh from the device on each send and overwrite the extras on the one reused
 * intent.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.device.HaDevice;

public class BatteryBroadcaster extends BroadcasterBase {

    final Intent intent;

    public BatteryBroadcaster(Context context, HaDevice device) {
        super(context, device);

        intent = new Intent("ActionBatteryChanged");
    }

    public void send() {
        intent.putExtra("ExtraDeviceSide", getDevice().getSide().name());
        intent.putExtra("ExtraBatteryLevel", getDevice().getVolumeSettings().getBatteryLevel());
        getContext().sendBroadcast(intent);
    }
}
