/*
 * Converts the state string in connection-flow broadcasts with ConnectionFlowState.fromValue and
 * forwards it to the ConnectionFlowListener. On ConnectedAndInitialized it also sets the
 * HaConnected flag in the application settings.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionFlowState;

public class ConnectionFlowReceiver extends BroadcastReceiver {

    private final ServiceClient.ConnectionFlowListener listener;

    public ConnectionFlowReceiver(ServiceClient.ConnectionFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("ExtraConnectionFlowState")
                && intent.getStringExtra("ExtraConnectionFlowState") != null) {
            ConnectionFlowState connectionFlowState = ConnectionFlowState.fromValue(intent.getStringExtra
                    ("ExtraConnectionFlowState"));
            // A null from fromValue leads to neither the callback nor the settings write.
            if (connectionFlowState != null) {
                listener.onConnectionFlowState(connectionFlowState);
                // The flag is only ever set to true here, and other states leave it unchanged; the
                // listener is notified before the flag is written.
                if (ConnectionFlowState.ConnectedAndInitialized.equals(connectionFlowState)) {
                    DorneviaBeyondApp.getInstance().getSettings().setHaConnected(true);
                }
            }
        }
    }
}
