/*
 * Packs the device's low, mid and high finetuning values from its volume settings into an array
 * and broadcasts it as "ActionFinetuningChanged", reusing one intent across sends.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.service.device.HaDevice;

public class FinetuningBroadcaster extends BroadcasterBase {

    final Intent intent;

    public FinetuningBroadcaster(Context context, HaDevice device) {
        super(context, device);
        intent = new Intent("ActionFinetuningChanged");
    }

    public void send() {
        // Low goes to first, mid to second and high to third; FinetuningUtils.toArray turns that
        // object into the array stored under "ExtraEqValues".
        Finetuning finetuning = new Finetuning();
        finetuning.first = getDevice().getVolumeSettings().getFinetuningLow();
        finetuning.third = getDevice().getVolumeSettings().getFinetuningHigh();
        finetuning.second = getDevice().getVolumeSettings().getFinetuningMid();
        intent.putExtra("ExtraEqValues", FinetuningUtils.toArray(finetuning));

        context.sendBroadcast(intent);
    }
}
