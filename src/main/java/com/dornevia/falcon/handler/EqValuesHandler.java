/*
 * For type-21 messages, forwards the int array under "ExtraEqValues" to
 * EqualizerListener.onRightEqualizerChanged; other types are ignored.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;

public class EqValuesHandler extends Handler {

    private final ServiceClient.EqualizerListener listener;

    public EqValuesHandler(ServiceClient.EqualizerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (21 == msg.arg1) {
            int[] eqValues = msg.getData().getIntArray("ExtraEqValues");
            // getIntArray yields null when the key is missing, and that case produces no callback;
            // the array length is not checked.
            if (eqValues != null) {
                listener.onRightEqualizerChanged(eqValues);
            }
        }
    }
}
