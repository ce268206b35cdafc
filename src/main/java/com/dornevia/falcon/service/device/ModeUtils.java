package com.dornevia.falcon.service.device;

/**
 * Mode checks on a program's VC mode or channel value.
 */
public class ModeUtils {

    /**
     * Checks if given channel/volume is Mode 3.
     *
     * @param channel - channel value
     * @return {@code true} if given channel/volume is Mode 3.
     */
    public static boolean isModeThree(int channel) {
        // Only the exact value 3 counts as Mode 3.
        return channel == 3;
    }

    /**
     * Checks if given channel/volume is Mode 3.
     *
     * @param program - given {@link DeviceProgram} object
     * @return {@code true} if given channel/volume is Mode 3.
     */
    public static boolean isModeThree(DeviceProgram program) {
        return isModeThree(program.getVcMode());
    }

    /**
     * Checks if given channel/volume is Mode 4.
     *
     * @param channel - channel value
     * @return {@code true} if given channel/volume is Mode 4.
     */
    public static boolean isModeFour(int channel) {
        // Only the exact value 4 counts as Mode 4.
        return channel == 4;
    }

    /**
     * Checks if given channel/volume is Mode 4.
     *
     * @param program - given {@link DeviceProgram} object
     * @return {@code true} if given channel/volume is Mode 4.
     */
    public static boolean isModeFour(DeviceProgram program) {
        return isModeFour(program.getVcMode());
    }

}
