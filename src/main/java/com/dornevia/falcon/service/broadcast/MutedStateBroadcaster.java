/*
 * Broadcasts, keyed by the device's side, whether the current program can be used. The value comes
 * from this device unless the other device is non-null, ready and has an adjustable program; in
 * that case the other device's value is sent instead.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.device.HaDevice;

public class MutedStateBroadcaster extends BroadcasterBase {

    private final Intent intent;
    private HaDevice otherDevice;

    public MutedStateBroadcaster(Context context, HaDevice device, HaDevice otherDevice) {
        super(context, device);

        intent = new Intent("ActionMutedStateChanged");
        this.otherDevice = otherDevice;
    }

    public void send() {
        boolean mutedState = getDevice().canUseCurrentProgram();
        if (otherDevice != null && otherDevice.isReady() && otherDevice.hasAdjustableProgram()) {
            mutedState = otherDevice.canUseCurrentProgram();
        }

        intent.putExtra("ExtraDeviceSide", getDevice().getSide().name());
        switch (getDevice().getSide()) {
            case Left:
                intent.putExtra("ExtraLeftMutedState", mutedState);
                break;
            case Right:
                intent.putExtra("ExtraRightMutedState", mutedState);
                break;
            // Any side other than Left or Right, such as Both, puts the same value under both the
            // left and the right key.
            default:
                intent.putExtra("ExtraLeftMutedState", mutedState);
                intent.putExtra("ExtraRightMutedState", mutedState);
                break;
        }
        getContext().sendBroadcast(intent);
    }
}
