/*
 * Forwards the equalizer array in the "ExtraEqValues" extra to
 * EqualizerListener.onLeftEqualizerChanged.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;

public class EqValuesReceiver extends BroadcastReceiver {

    private final ServiceClient.EqualizerListener listener;

    public EqValuesReceiver(ServiceClient.EqualizerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("ExtraEqValues")) {
            int[] eqValues = intent.getIntArrayExtra("ExtraEqValues");
            // The extra can be present but null or of another type, and then getIntArrayExtra
            // yields null and nothing is reported.
            if (eqValues != null) {
                listener.onLeftEqualizerChanged(eqValues);
            }
        }
    }
}
