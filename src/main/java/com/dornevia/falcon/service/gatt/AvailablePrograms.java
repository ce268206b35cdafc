/*
 * Decodes the available programs value: byte 0 is the count, then each byte pair gives one id and
 * its flags, stored in parallel lists.
 */
package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

/**
 * Available programs characteristic representation
 */
public class AvailablePrograms extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.AVAILABLE_PROGRAMS_CHARACTERISTIC;

    private List<Integer> ids = new ArrayList<>();
    private List<Integer> flags = new ArrayList<>();

    public AvailablePrograms( BluetoothGattCharacteristic ch ) {
        super(ch);
        // Stops at the count or at the last whole pair, so {2,1,0,3,1} gives ids [1,3] and flags
        // [0,1].
        for( int i = 0; i * 2 + 2 < value.length && i < getCount(); i++ ) {
            ids.add( (int)value[i * 2 + 1] );
            flags.add( (int)value[i * 2 + 2] );
        }
    }

    public int getCount() {
        return value[0];
    }

    public List<Integer> getIds(){
        return ids;
    }

    public List<Integer> getFlags(){
        return flags;
    }
}
