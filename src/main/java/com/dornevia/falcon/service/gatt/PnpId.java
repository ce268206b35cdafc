package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.HaDevice;

/**
 * PnP Id characteristic
 */
public class PnpId extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.PNPID_CHARACTERISTIC;

    // the PnpId characteristic does not contain the peripheral name
    // let user provide the name here so that it can be set in the
    // returned HaDevice.
    private String name = null;

    public PnpId(final String nme, BluetoothGattCharacteristic characteristic) {
        super(characteristic);
        this.name = nme;
    }

    /**
     * True only when every bit set in cond is also set in flags.
     */
    private boolean hasBit(byte flags, byte cond) {
        return (flags & cond) == cond;
    }

    public HaDevice toPnpInfo(){
        HaDevice haDevice = new HaDevice(name);
        //Keep flags byte in one variable
        final byte flags = getValue()[3];
        // Bit 0x80 set means right, clear means left.
        haDevice.setSide(hasBit(flags, (byte) 0x80) ? Side.Right : Side.Left);
        // Bit 0x40 set means binaural, clear means monaural.
        haDevice.setFittingMode(hasBit(flags, (byte) 0x40) ? EarMode.Binaural : EarMode.Monaural);
        haDevice.setModel(getValue()[4]);
        haDevice.setPrivateLabel(getValue()[5]);
        return haDevice;
    }
}
