package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;
import java.util.UUID;

/**
 * Represents common abstract class for Gatt Service characteristics
 */
public abstract class Characteristic {
    private UUID uuid = null ; 
    protected BluetoothGattCharacteristic characteristic;

    protected byte[] value;

    /**
     * Creates instance of the characteristic from the value of a gatt characteristic
     * @param characteristic underlying gatt characteristic
     */
    public Characteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        // Keeps a reference to the gatt value, so reads reflect that array.
        value = this.characteristic.getValue();
    }

    /**
     * Creates instance of the virtual characteristic from pre-set UUID.
     * @param uuid characteristic UUID
     */
    public Characteristic(UUID uuid) {
        this.uuid = uuid ; 
        value = new byte[1] ; 
        value[0] = 0 ; 
    }
    
    /**
     * Sets value to virtual and real characteristic
     * @param arr byte array
     */
    public void setValue(byte[] arr){
        // The local copy is decoupled from the caller's array, and the gatt characteristic gets
        // the array as passed.
        value = Arrays.copyOf(arr,arr.length);
        // Virtual characteristics have no gatt object, so only the local value changes.
        if(characteristic != null) {
            characteristic.setValue(arr);
        }
    }

    /**
     * Gets the current byte array
     * @return current value
     */
    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder();
        if (characteristic != null) {
            out.append(GattUuid.fromUuid(characteristic.getUuid()));
        }
        out.append(Arrays.toString(value));
        return out.toString();
    }
}
