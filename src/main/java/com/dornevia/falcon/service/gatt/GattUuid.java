package com.dornevia.falcon.service.gatt;

import java.util.UUID;

/**
 * Simple class which enumerates all GATT UUIDs needed for hearing service.
 * Provides some helper method to search GATT UUID by characteristic UUID
 */
public enum GattUuid {
    DEVICE_INFORMATION_SERVICE("0000180A-0000-1000-8000-00805F9B34FB"),
    PNPID_CHARACTERISTIC("00002A50-0000-1000-8000-00805F9B34FB"),
    SOFTWARE_REVISION_CHARACTERISTIC("00002A28-0000-1000-8000-00805F9B34FB"),
    MANUFACTURER_NAME_STRING_CHARACTERISTIC("00002a29-0000-1000-8000-00805F9B34FB"),
    HA_SERVICE("92080001-62e0-4ce8-9035-adad6e8b9890"),
    AVAILABLE_PROGRAMS_CHARACTERISTIC("92080013-62e0-4ce8-9035-adad6e8b9890"),
    PROGRAM_CONFIGURATION_CHARACTERISTIC("92080014-62e0-4ce8-9035-adad6e8b9890"),
    PROGVOL_CHARACTERISTIC("92080015-62e0-4ce8-9035-adad6e8b9890"),
    HA_CONFIG_CHARACTERISTIC("92080017-62e0-4ce8-9035-adad6e8b9890"),
    LOGDUMP_CHARACTERISTIC("92080018-62e0-4ce8-9035-adad6e8b9890"),
    AVAILABLE_PERSONAL_PROGRAMS_CHARACTERISTIC("92080019-62e0-4ce8-9035-adad6e8b9890"),
    PERSONAL_PROGRAM_CONFIGURATION_CHARACTERISTIC("9208001A-62e0-4ce8-9035-adad6e8b9890"),
    /**
     * Fallback returned by fromUuid.
     */
    UNKNOWN("00000000-0000-0000-0000-000000000000");

    public static final String TAG = GattUuid.class.getSimpleName();

    private final UUID uuid;

    GattUuid(String uuidStr) {
        // An invalid string fails enum initialisation, making the whole type unusable.
        this.uuid = UUID.fromString(uuidStr);
    }

    /**
     * Searches GATT UUID {@link GattUuid} by UUID
     * @param uuid UUID to be searched
     * @return matching GATT UUID enumeration entry
     */
    public static GattUuid fromUuid(UUID uuid) {
        for (GattUuid type : GattUuid.values()) {
            // UUID.equals compares values, so the lower-case hex entries still match parsed UUIDs.
            if (type.getUuid().equals(uuid)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return name() + "(" + uuid.toString() + ")";
    }
}
