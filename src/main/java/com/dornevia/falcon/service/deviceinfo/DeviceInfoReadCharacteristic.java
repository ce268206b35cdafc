/*
 * Builds requests against the Device Information Service. Every instance fixes the service UUID,
 * so callers choose only the characteristic and, optionally, the access type, which defaults to
 * READ. Static factories return ready requests for the manufacturer name, PnP ID and software
 * revision characteristics.
 */
package com.dornevia.falcon.service.deviceinfo;

import com.dornevia.falcon.service.gatt.GattUuid;

public class DeviceInfoReadCharacteristic extends CharacteristicRequest {

    public DeviceInfoReadCharacteristic(String deviceId, AccessType method, GattUuid characteristic) {
        super(deviceId, method, GattUuid.DEVICE_INFORMATION_SERVICE, characteristic);
    }

    public DeviceInfoReadCharacteristic(String deviceId, GattUuid characteristic) {
        this(deviceId, AccessType.READ, characteristic);
    }

    @Override
    public byte[] getValue() {
        // Returns a fresh empty array for every instance, including ones built with WRITE.
        return new byte[0];
    }

    public static CharacteristicRequest manufacturerName(String deviceId) {
        return new DeviceInfoReadCharacteristic(deviceId, GattUuid.MANUFACTURER_NAME_STRING_CHARACTERISTIC);
    }

    public static CharacteristicRequest pnpId(String deviceId) {
        return new DeviceInfoReadCharacteristic(deviceId, GattUuid.PNPID_CHARACTERISTIC);
    }

    public static CharacteristicRequest softwareRevision(String deviceId) {
        return new DeviceInfoReadCharacteristic(deviceId, GattUuid.SOFTWARE_REVISION_CHARACTERISTIC);
    }
}
