/*
 * Wraps the hearing aid config characteristic, reading bytes 0 to 7 as signed ints through index
 * getters; toSettings copies them into a new DeviceConfig, and a value under eight bytes makes it
 * throw.
 */
package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.device.DeviceConfig;

public class HaConfig extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.HA_CONFIG_CHARACTERISTIC;

    public HaConfig(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public int getMode() {
        return value[0];
    }

    public int getVolume() {
        return value[1];
    }

    public int getBandLow() {
        return value[2];
    }

    public int getBandMid() {
        return value[3];
    }

    public int getBandHigh() {
        return value[4];
    }

    public int getGainLow() {
        return value[5];
    }

    public int getGainMid() {
        return value[6];
    }

    public int getGainHigh() {
        return value[7];
    }

    public DeviceConfig toSettings() {
        DeviceConfig settings = new DeviceConfig();
        // Byte 0 feeds the language and byte 1 the boot program.
        settings.setSmartSpeakLanguage(getMode());
        settings.setBootProgram(getVolume());
        // Volume steps take bytes 2, 4 and 6 after two zeros; neutral step and neutral levels both
        // take bytes 3, 5 and 7.
        settings.setVolumeSteps(new int[]{0, 0, getBandLow(), getBandHigh(), getGainMid()});
        settings.setNeutralStep(new int[]{0, 0, getBandMid(), getGainLow(), getGainHigh()});
        settings.setNeutralLevels(new int[]{0, 0, getBandMid(), getGainLow(), getGainHigh()});
        return settings;
    }
}
