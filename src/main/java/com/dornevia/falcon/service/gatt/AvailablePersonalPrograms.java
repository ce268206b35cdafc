package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal programs available characteristic
 */
public class AvailablePersonalPrograms extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.AVAILABLE_PERSONAL_PROGRAMS_CHARACTERISTIC;

    private final List<Integer> ids = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();

    /**
     * Creates available personal programs object
     *
     * @param ch underlying characteristic
     */
    public AvailablePersonalPrograms( BluetoothGattCharacteristic ch ) {
        super(ch);

        // Entries start at byte 2 as (id, flag) pairs; the loop stops at the declared count or at
        // the last complete pair, whichever comes first, so a short value yields fewer entries
        // than getCount().
        for( int i = 0; i * 2 + 3 < value.length && i < getCount(); i++ ) {
            // Ids are read unsigned (0..255); flags keep the sign of the raw byte.
            ids.add(value[i * 2 + 2] & 0xFF);
            flags.add( (int)(value[i * 2 + 3] ));
        }
    }

    /** Gets available programs count */
    public int getCount() {
        // Byte 1 is the count; it is signed, so a byte of 0x80 or above reads negative and the
        // loop adds nothing.
        return value[1];
    }

    /** Gets the list of available personal program ids */
    public List<Integer> getIds(){
        return ids;
    }

    /** Gets associated personal program flags */
    public List<Integer> getFlags(){
        return flags;
    }
}
