package com.dornevia.falcon.service.device.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.device.DeviceLink;

/**
 * Tells the listener when Bluetooth has been switched on, so the device link can be used again.
 */
public class StateChangeReceiver extends BroadcastReceiver {

    private final DeviceLink.Listener listener;

    public StateChangeReceiver(DeviceLink.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            listener.onEvent();
        }
    }
}
