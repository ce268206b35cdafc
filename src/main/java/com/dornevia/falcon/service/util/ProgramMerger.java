package com.dornevia.falcon.service.util;

import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramMerger {

    public static final String TAG = ProgramMerger.class.getSimpleName();

    private ProgramMerger() {
        // Private constructor as this class is not meant to be instantiated
    }

    /**
     *
     * Process collection of {@link HaDevice} objects by merging and detecting diffs between all of
     * them. Produces {@link DeviceGroups} object, which
     *  - has {@link DeviceGroups#items} containing program number items present in given
     *  collection (combining from both hearing aids).
     *  - has {@link DeviceGroups#devices} map that maps sub-sets of program numbers per
     * device id. Program numbers are detected by diff between the device object and all
     * the rest. If the program number is not found in device hearing aids, then it is considered a
     * diff and the program number included in device's set/subset
     *
     * @param hearingDevices
     *      {@link Collection} of {@link HaDevice} objects that need
     *      to be processed
     * @return
     *      DeviceGroups object
     */
    public static DeviceGroups mergeAndDiff(Collection<HaDevice> hearingDevices) {
        DeviceGroups result = new DeviceGroups();

        if (hearingDevices.isEmpty()) {
            log("mergeAndDiffProgramListWithDevices() | No devices, ignoring");
        } else {
            log("mergeAndDiffProgramListWithDevices()");
            logDevices(hearingDevices);

            // group available programs first
            Map<HaDevice, List<ProgramSettings>> devicePrograms = new HashMap<>();
            for (HaDevice haDevice : hearingDevices) {
                devicePrograms.put(haDevice, collectDeviceItems(haDevice));
            }

            Map<Integer, ProgramSettings> mergedPrograms = new HashMap<>();
            // reconcile settings program by program and generate DeviceGroup
            for (HaDevice haDevice : hearingDevices) {
                // Latest device wins for a program key in mergedPrograms; reconcile keeps paired
                // items in step.
                for (ProgramSettings instruction : devicePrograms.get(haDevice)) {
                    mergedPrograms.put(instruction.getProgramKey(), instruction);
                    for (HaDevice otherDevice : hearingDevices) {
                        if (!haDevice.getDeviceId().equals(otherDevice.getDeviceId())) {
                            for (ProgramSettings otherInstruction : devicePrograms
                                    .get(otherDevice)) {
                                if (instruction.getProgramKey() == otherInstruction.getProgramKey()) {
                                    // reconcile always gets the left side's item first, so
                                    // thresholds come out the same whichever device is visited
                                    // first.
                                    if (haDevice.getSide().equals(Side.Left)) {
                                        reconcile(instruction, otherInstruction);
                                    } else {
                                        reconcile(otherInstruction, instruction);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // In case of several instructions for the same program, update the list of
            // difference for the targets
            for (Map.Entry<Integer, ProgramSettings> mergedProgram : mergedPrograms.entrySet()) {
                // Adds the merged program to a device that lacks its key. A device with an empty
                // list gets nothing here; the later diff pass catches that case.
                for (HaDevice haDevice : hearingDevices) {
                    List<ProgramSettings> instructions = devicePrograms.get(haDevice);
                    for (int i = 0; i < instructions.size()
                            && instructions.get(i).getProgramKey() != mergedProgram.getKey(); i++) {
                        // Reached only when every item was checked and none matched the key.
                        if (i == (instructions.size() - 1)) {
                            result.devicesFor(haDevice.getDeviceId()).add(mergedProgram.getValue());
                        }
                    }
                }
            }

            // Add merged program instructions to result
            for (ProgramSettings instruction : mergedPrograms.values()) {
                result.getItems().add(instruction);
            }

            // Sort by priority
            Collections.sort(result.getItems(), ProgramSettings.PRIORITY_COMPARATOR);

            // generate diff for each device
            for (ProgramSettings instruction : result.getItems()) {
                for (Map.Entry<HaDevice, List<ProgramSettings>> entry :
                        devicePrograms.entrySet()) {
                    boolean near = false;
                    for (ProgramSettings otherInstruction : entry.getValue()) {
                        if (otherInstruction.getProgramKey() == instruction.getProgramKey()) {
                            near = true;
                            break;
                        }
                    }

                    if (!near) {
                        result.devicesFor(entry.getKey().getDeviceId()).add(instruction);
                    }
                }
            }

            logMerged(result);
        }
        return result;
    }

    public static String joinLines(List<? extends DeviceProgram> programs) {
        StringBuilder str = new StringBuilder();
        for (DeviceProgram program : programs) {
            if (str.length() != 0) {
                str.append("\n");
            }
            str.append(" - ").append(program.toString());
        }
        return str.toString();
    }

    /**
     * Returns an empty list for null or incomplete devices. Personal programs count only at stack
     * 0, and the current program is added when the selected key is a programmed key.
     */
    public static List<ProgramSettings> collectDeviceItems(HaDevice haDevice) {
        List<ProgramSettings> instructions = new ArrayList<>();
        if (haDevice == null || !haDevice.isComplete()) {
            ProgramMerger.log("// device cannot be read");
        } else {
            if (haDevice.getPrograms() != null) {
                for (DeviceProgram program : haDevice.getPrograms()) {
                    instructions.add(ProgramSettings.createFor(program, haDevice));
                }
            }
            if (haDevice.getPersonalPrograms() != null) {
                for (DeviceProgram program : haDevice.getPersonalPrograms()) {
                    if (program.getPpStack() == 0) {
                        instructions.add(ProgramSettings.createForSide(program, haDevice));
                    }
                }
            }

            // check the selected key belongs to programmed keys or not
            if (DeviceProgram.isProgramKeyInRange(haDevice.getVolumeSettings().getProgramKey())) {
                instructions.add(ProgramSettings
                        .createFor(haDevice.getCurrentProgram(), haDevice));
            }
        }
        return instructions;
    }

    private static void logMerged(DeviceGroups result) {
        log("Merged Result: " + Arrays.toString(toIntArray(result.getItems())));
    }

    /**
     * Both items end with the OR of enabled and synced, but synced is cleared if either is
     * personal. The lower threshold takes the left item's flags and the upper threshold the right
     * item's.
     */
    private static void reconcile(ProgramSettings left, ProgramSettings right) {
        if (left == null || right == null) {
            return;
        }

        boolean finalEnabledValue = left.isEnabled() || right.isEnabled();
        boolean finalSyncedValue = left.isSynced() || right.isSynced();

        // reset sync if at least one instruction is personal
        if (right.isPersonal() || left.isPersonal()) {
            finalSyncedValue = false;
        }

        left.setEnabled(finalEnabledValue);
        left.setSynced(finalSyncedValue);
        right.setEnabled(finalEnabledValue);
        right.setSynced(finalSyncedValue);

        left.setLowerThreshold(left.getFlags());
        left.setUpperThreshold(right.getFlags());
        right.setLowerThreshold(left.getFlags());
        right.setUpperThreshold(right.getFlags());
    }

    /**
     * No-op, so the log calls and their string building have no output.
     */
    private static void log(String message) {
        // logging is disabled
    }

    public static void logDevices(Collection<HaDevice> hearingDevices) {
        // log incoming hearings devices
        for (HaDevice haDevice : hearingDevices) {
            if (haDevice != null && haDevice.isComplete()) {
                StringBuilder str = new StringBuilder();
                str.append(haDevice.getSide().name());
                str.append(", selectedKey: ").append(haDevice.getVolumeSettings().getProgramKey());
                str.append(", ");
                int[] programs = toIntArray(haDevice.getPrograms());
                str.append("programs[").append(Arrays.toString(programs)).append("] ,");
                int[] personalPrograms = toIntArray(haDevice.getPersonalPrograms());
                str.append("personalPrograms[").append(Arrays.toString(personalPrograms)).append(
                        "] ,");
                log(str.toString());
            }
        }
    }

    /**
     * Null becomes an empty array; otherwise returns the program keys in iteration order.
     */
    private static int[] toIntArray(Collection<? extends DeviceProgram> deviceProgramList) {
        int[] array;
        if (deviceProgramList == null) {
            array = new int[0];
        } else {
            array = new int[deviceProgramList.size()];
            int i = 0;
            for (DeviceProgram program : deviceProgramList) {
                array[i] = program.getProgramKey();
                i++;
            }
        }
        return array;
    }

}
