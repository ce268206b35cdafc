package com.dornevia.falcon.service.gatt.ids;

import com.dornevia.falcon.service.deviceinfo.CharacteristicRequest;
import com.dornevia.falcon.service.deviceinfo.DeviceInfoReadCharacteristic;

/**
 * The device information reads made while a hearing aid connects. Each method is named after the
 * step that has just finished and returns the read that follows it: compatible device confirmed,
 * then PnP ID, then software revision, then manufacturer name.
 */
public class GattIds {

    public static CharacteristicRequest compatibleDeviceId(String deviceId) {
        return DeviceInfoReadCharacteristic.pnpId(deviceId);
    }

    public static CharacteristicRequest pnpId(String deviceId) {
        return DeviceInfoReadCharacteristic.softwareRevision(deviceId);
    }

    public static CharacteristicRequest softwareRevisionId(String deviceId) {
        return DeviceInfoReadCharacteristic.manufacturerName(deviceId);
    }
}
