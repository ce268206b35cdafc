/*
 * Calls DeviceComReadyListener.onDeviceComReady when a broadcast with action
 * "ActionDeviceComReady" arrives; no extras are read.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;

public class DeviceComReadyReceiver extends BroadcastReceiver {

    private final ServiceClient.DeviceComReadyListener listener;

    public DeviceComReadyReceiver(ServiceClient.DeviceComReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Putting the constant first means a null action fails the test instead of throwing.
        if ("ActionDeviceComReady".equals(intent.getAction())) {
            listener.onDeviceComReady();
        }
    }
}
