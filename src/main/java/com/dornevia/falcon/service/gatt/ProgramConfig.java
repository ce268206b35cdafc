/*
 * Decodes the program configuration characteristic into a new DeviceProgram, taking each field
 * from one fixed byte.
 */
package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.device.DeviceProgram;

public class ProgramConfig extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.PROGRAM_CONFIGURATION_CHARACTERISTIC;

    public ProgramConfig(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public DeviceProgram toProgramSettings() {
        if (value.length >= 8) {
            DeviceProgram device = new DeviceProgram();
            // The key byte keeps its sign, so 0x85 is stored as -123.
            device.setProgramKey(value[0]);
            device.setProgramTemplate(value[1]);
            // Only a byte of exactly 0x01 sets the long key flag; every other value clears it.
            device.setLongKey(value[2] == 0x01);
            device.setSmartSpeakA(value[3]);
            device.setSmartSpeakB(value[4]);
            device.setVcMode(value[5]);
            // Byte 6 is skipped; a value shorter than eight bytes gives no program.
            device.setMicOn(value[7]);
            return device;
        } else {
            return null;
        }
    }
}
