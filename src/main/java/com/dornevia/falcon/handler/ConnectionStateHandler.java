/*
 * For type-10 messages, reads the state string under "ExtraConnectionState" from the bundle,
 * converts it with ConnectionState.fromValue and forwards the result to the
 * ConnectionStateListener.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionState;

public class ConnectionStateHandler extends Handler {

    /**
     * Holds the fully qualified class name from getName, not the simple name that the other tags
     * here use.
     */
    public static final String TAG = ConnectionStateHandler.class.getName();

    private final ServiceClient.ConnectionStateListener listener;

    public ConnectionStateHandler(ServiceClient.ConnectionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (10 == msg.arg1) {
            ConnectionState connectionState = ConnectionState.fromValue(msg.getData().getString(
                    "ExtraConnectionState"));
            // A null from fromValue is dropped, so onConnectionState never receives null.
            if (connectionState != null) {
                listener.onConnectionState(connectionState);
            }
        }
    }
}
