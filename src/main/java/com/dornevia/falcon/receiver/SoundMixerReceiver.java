/*
 * Passes the percentage extra of each received broadcast to the listener given at construction; no
 * action is checked, so the filter it is registered with decides what arrives.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;

/**
 * Delivers the sound mixer percentage from a "SoundMixerChanged" broadcast.
 */
public class SoundMixerReceiver extends BroadcastReceiver {

    private final ServiceClient.SoundMixerListener listener;

    public SoundMixerReceiver(ServiceClient.SoundMixerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra nothing is delivered, so the 0 default is never passed on.
        if (intent.hasExtra("ExtraSoundMixerPercentage")) {
            listener.onProgramIdChanged(intent.getIntExtra("ExtraSoundMixerPercentage", 0));
        }
    }
}
