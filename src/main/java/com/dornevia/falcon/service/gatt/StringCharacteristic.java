/*
 * Reads a characteristic value as text, decoding its raw bytes with the platform default charset.
 */
package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public class StringCharacteristic extends Characteristic {
    public StringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public String getText() {
        return new String(getValue());
    }
}
