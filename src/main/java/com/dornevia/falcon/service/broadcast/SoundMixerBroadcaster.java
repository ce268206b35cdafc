/*
 * Computes the sound mixer percentage from the device's program position at each send and
 * broadcasts it as "SoundMixerChanged". One intent is reused, and its single extra is overwritten
 * every time.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.mixer.ProgramPosition;

public class SoundMixerBroadcaster extends BroadcasterBase {

    final Intent intent;

    public SoundMixerBroadcaster(Context context, HaDevice device) {
        super(context, device);
        intent = new Intent("SoundMixerChanged");
    }

    public void send() {
        ProgramPosition programPosition = new ProgramPosition(getDevice());
        int percent = programPosition.getPercent();
        intent.putExtra("ExtraSoundMixerPercentage", percent);
        getContext().sendBroadcast(intent);
    }
}
