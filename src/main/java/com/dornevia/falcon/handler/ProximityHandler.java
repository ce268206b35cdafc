/*
 * For type-103 messages, reads the side, distance and trend from the bundle and reports them to
 * ProximityListener.onProximityChanged.
 */
package com.dornevia.falcon.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class ProximityHandler extends Handler {

    private final ServiceClient.ProximityListener listener;

    public ProximityHandler(ServiceClient.ProximityListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);

        if (103 == message.arg1) {
            final Bundle data = message.getData();
            final Side side = Side.fromValue(data.getString("ExtraDeviceSide"));
            final int distance = data.getInt("ExtraProximity");
            // getInt gives 0 for a missing distance or trend key, so those defaults reach the
            // listener; only a null side from fromValue stops the callback.
            final int trend = data.getInt("ExtraTrend");

            if (null != side) {
                listener.onProximityChanged(side, distance, trend);
            }
        }
    }
}
