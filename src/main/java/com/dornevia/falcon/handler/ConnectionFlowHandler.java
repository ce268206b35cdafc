/*
 * For type-24 messages, reads a state string from the message bundle, converts it with
 * ConnectionFlowState.fromValue and hands the result to the ConnectionFlowListener; other types
 * are ignored.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionFlowState;

public class ConnectionFlowHandler extends Handler {

    private final ServiceClient.ConnectionFlowListener listener;

    public ConnectionFlowHandler(ServiceClient.ConnectionFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (24 == msg.arg1) {

            ConnectionFlowState connectionFlowState = ConnectionFlowState.fromValue(msg.getData().getString("ExtraConnectionFlowState"));
            // A null from fromValue is dropped, so onConnectionFlowState never receives null.
            if (connectionFlowState != null) {
                listener.onConnectionFlowState(connectionFlowState);
            }
        }
    }
}
