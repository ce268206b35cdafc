/*
 * Finds a free SmartSpeakB code to pair with a given SmartSpeakA value, searching either a
 * device's personal and stored programs or a list of program settings, and resolves which vcMode a
 * program's volume uses. The free-slot search tries SmartSpeakB 0 first, then the ProgramType
 * codes for levels Two through Nine in order, and returns the first pair no program already uses.
 * Both findAvailableValue overloads return 0 when nothing is free, the same value returned when 0
 * itself is free.
 */
package com.dornevia.falcon.service.device;

import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

public class SettingsHelper {

    private static final String tag = SettingsHelper.class.getSimpleName();

    /**
     * Maps levels 1 to 9 onto the codes of ProgramType One to Nine; any other level yields 0.
     */
    private static int valueForLevel(int level) {
        int returnValue;
        switch (level) {
            case 1:
                returnValue = ProgramType.One.getCode();
                break;
            case 2:
                returnValue = ProgramType.Two.getCode();
                break;
            case 3:
                returnValue = ProgramType.Three.getCode();
                break;
            case 4:
                returnValue = ProgramType.Four.getCode();
                break;
            case 5:
                returnValue = ProgramType.Five.getCode();
                break;
            case 6:
                returnValue = ProgramType.Six.getCode();
                break;
            case 7:
                returnValue = ProgramType.Seven.getCode();
                break;
            case 8:
                returnValue = ProgramType.Eight.getCode();
                break;
            case 9:
                returnValue = ProgramType.Nine.getCode();
                break;
            default:
                returnValue = 0;
                break;
        }

        return returnValue;
    }

    /**
     * Find free {@link com.dornevia.falcon.d.program.ProgramType} code
     *
     * @param device HA device
     * @param target SmartSpeakA
     * @return free SmartSpeakB
     */
    public static int findAvailableValue(HaDevice device, int target) {
        // Returns 0 without searching when the device is null, not ready or has no personal
        // programs, even if its other program list is non-empty.
        int returnValue = 0;
        if (null == device) {
            return returnValue;
        }
        if (!device.isReady()) {
            return returnValue;
        }
        if (device.getPersonalPrograms().size() == 0) {
            return returnValue;
        }

        if (isSlotFree(device, target, 0)) {
            return 0;
        }

        // Level 1 is never tried. Example: if target is already paired with 0 and with Two's code,
        // i 2 fails and i 3 tests Three's code, returning it if free; if levels 2 to 9 are all
        // taken the result stays 0.
        for (int i = 2; i < 10; i++) {
            int smartSpeakB = valueForLevel(i);
            if (isSlotFree(device, target, smartSpeakB)) {
                returnValue = smartSpeakB;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Resolve mode/volume volume
     *
     * @param program DeviceProgram
     * @param device  HaDevice
     * @return resolved volume
     */
    public static int resolveVolume(DeviceProgram program, HaDevice device) {
        // Programs that are not long-key keep their own vcMode.
        int resolvedVolume = program.getVcMode();

        if (program.isLongKeyProgram()) {
            // A long-key program takes the vcMode of the program it is based on: first from
            // ProgramFactory by basedOnProgramKey, else from the first device program with that
            // key. If neither exists, it keeps its own vcMode.
            DeviceProgram akProgram = ProgramFactory.createProgram(program.getBasedOnProgramKey());
            if (null == akProgram) {
                //check in device programs
                for (DeviceProgram program1 : device.getPrograms()) {
                    if (program1.getProgramKey() == program.getBasedOnProgramKey()) {
                        resolvedVolume = program1.getVcMode();
                        break;
                    }
                }
            } else {
                resolvedVolume = akProgram.getVcMode();
            }
        }

        return resolvedVolume;
    }

    /**
     * Find free {@link com.dornevia.falcon.d.program.ProgramType} code
     *
     * @param programSettings {@link ProgramSettings}
     * @param target          SmartSpeakA
     * @return free SmartSpeakB
     */
    public static int findAvailableValue(List<ProgramSettings> programSettings, int target) {
        int returnValue = 0;

        // Unlike the device overload, this one has no readiness check. It returns 0 at once for an
        // empty list or when the (target, 0) pair is free.
        if (programSettings.size() > 0 && !isSlotFree(programSettings, target, 0)) {
            for (int i = 2; i < 10; i++) {
                int smartSpeakB = valueForLevel(i);
                if (isSlotFree(programSettings, target, smartSpeakB)) {
                    returnValue = smartSpeakB;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Check if SmartSpeakA and SmartSpeakB pair is free
     *
     * @param device HA device
     * @param a      SmartSpeakA
     * @param b      SmartSpeakB
     * @return {@code true} if free
     */
    static boolean isSlotFree(HaDevice device, int a, int b) {
        // The pair is taken if it appears in either the personal programs or the device programs.
        // Each break ends only its own loop, so the second list is still scanned after a match in
        // the first.
        boolean isFree = true;

        for (int i = 0; i < device.getPersonalPrograms().size(); i++) {
            DeviceProgram savedProgram = device.getPersonalPrograms().get(i);
            if (savedProgram.getSmartSpeakA() == a) {
                if (savedProgram.getSmartSpeakB() == b) {
                    isFree = false;
                    break;
                }
            }
        }
        for (int i = 0; i < device.getPrograms().size(); i++) {
            DeviceProgram savedProgram = device.getPrograms().get(i);
            if (savedProgram.getSmartSpeakA() == a) {
                if (savedProgram.getSmartSpeakB() == b) {
                    isFree = false;
                    break;
                }
            }
        }

        return isFree;
    }

    /**
     * Check if SmartSpeakA and SmartSpeakB pair is free
     *
     * @param settings list of {@link ProgramSettings}
     * @param a        SmartSpeakA
     * @param b        SmartSpeakB
     * @return {@code true} if free
     */
    static boolean isSlotFree(List<ProgramSettings> settings, int a, int b) {
        boolean isFree = true;

        // The first setting that matches both a and b marks the pair as taken; an empty list
        // counts as free.
        for (int i = 0; i < settings.size(); i++) {
            ProgramSettings setting = settings.get(i);
            if (setting.getSmartSpeakA() == a) {
                if (setting.getSmartSpeakB() == b) {
                    isFree = false;
                    break;
                }
            }
        }

        return isFree;
    }
}
