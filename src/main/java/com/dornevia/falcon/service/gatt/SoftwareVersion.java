/*
 * Turns the software revision text, such as "2.14.3", into an AssetVersion of major, minor and
 * revision.
 */
package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.device.AssetVersion;

import java.util.regex.Pattern;

public class SoftwareVersion extends Characteristic {
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.SOFTWARE_REVISION_CHARACTERISTIC;

    public SoftwareVersion(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public AssetVersion parseVersion() {
        String strVersion = new String(value);
        // Pattern.quote is needed because split takes a regex, where a bare dot would match every
        // character.
        String separatedVersion[] = strVersion.split(Pattern.quote("."));
        // Missing parts count as zero, so "3.1" gives 3.1.0; a non-numeric part throws
        // NumberFormatException.
        int major = (separatedVersion.length > 0) ? Integer.parseInt(separatedVersion[0]) : 0;
        int minor = (separatedVersion.length > 1) ? Integer.parseInt(separatedVersion[1]) : 0;
        int revision = (separatedVersion.length > 2) ? Integer.parseInt(separatedVersion[2]) : 0;
        return new AssetVersion(major, minor, revision);
    }
}
