/*
 * Static helpers that map a program's mode to a one-byte category code and test single low bits of
 * an int.
 */
package com.dornevia.falcon.service.device;

import com.dornevia.falcon.d.mode.ProgramMode;

public class ProgramHelper {

    public static final String TAG = ProgramHelper.class.getSimpleName();

    private ProgramHelper() {
    }

    /**
     * Standard gives 4 and MT gives 1; Zen gives 1 with the mic on and 2 without; any other mode,
     * or a null mode, gives 0. The program itself must not be null.
     */
    public static byte getProgramCategory(DeviceProgram program) {

        ProgramMode programMode = program.getProgramType();

        int programCategory = 0;

        if (programMode == ProgramMode.Standard) {
            programCategory = 4;
        }

        if (programMode == ProgramMode.MT) {
            programCategory = 1;
        }

        if (programMode == ProgramMode.Zen) {
            programCategory = program.isMicOn() ? 1 : 2;
        }

        return (byte) programCategory;
    }

    public static boolean hasBit0(int value) {
        // Example: 5 (binary 101) has bits 0 and 2 set, so hasBit0 and hasBit2 return true and
        // hasBit1 returns false.
        return (value & (1 << 0)) != 0;
    }

    public static boolean hasBit1(int value) {
        return (value & (1 << 1)) != 0;
    }

    public static boolean hasBit2(int value) {
        return (value & (1 << 2)) != 0;
    }

}
