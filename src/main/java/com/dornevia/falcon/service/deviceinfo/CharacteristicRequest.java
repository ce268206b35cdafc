/*
 * Describes one GATT characteristic access aimed at one device: the device id, whether it reads or
 * writes, and the service and characteristic UUIDs. Subclasses supply the bytes through getValue.
 * toString converts both UUIDs back through GattUuid.fromUuid.
 */
package com.dornevia.falcon.service.deviceinfo;

import com.dornevia.falcon.service.gatt.GattUuid;

import java.util.UUID;

public abstract class CharacteristicRequest {

    public enum AccessType {READ, WRITE}

    private String deviceId;
    private AccessType method;
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public CharacteristicRequest(String deviceId, AccessType method, GattUuid serviceUuid, GattUuid characteristicUuid) {
        // Unwraps both GattUuid arguments before delegating, so a null wrapper throws
        // NullPointerException here.
        this(deviceId, method, serviceUuid.getUuid(), characteristicUuid.getUuid());
    }

    public CharacteristicRequest(String deviceId, AccessType method, UUID serviceUuid, UUID characteristicUuid) {
        this.deviceId = deviceId;
        this.method = method;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    /**
     * Payload for the access; a read-only subclass can return an empty array.
     */
    public abstract byte[] getValue();

    public String getDeviceId() {
        return deviceId;
    }

    public AccessType getCommand() {
        return method;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    @Override
    public String toString() {
        return "deviceId: " + deviceId
                + ", method: " + method.name()
                + ", service: " + GattUuid.fromUuid(serviceUuid)
                + ", characteristic: " + GattUuid.fromUuid(characteristicUuid);
    }

}
