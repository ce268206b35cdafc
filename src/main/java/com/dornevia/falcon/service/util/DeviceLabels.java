/*
 * Two static helpers: a text label for a device and an int-to-boolean test.
 */
package com.dornevia.falcon.service.util;

import com.dornevia.falcon.service.device.HaDevice;

import java.util.Locale;

public class DeviceLabels {

    /**
     * Returns "id(side)", or "null(null)" for a null device; Locale.US fixes the formatting.
     */
    public static String describe(HaDevice haDevice) {
        boolean noHearingDevice = (haDevice == null);
        return String.format(
                Locale.US, "%s(%s)",
                noHearingDevice ? "null" : haDevice.getDeviceId(),
                noHearingDevice ? "null" : haDevice.getSide());
    }

    public static boolean toBoolean(int num) {
        return num != 0;
    }

}
