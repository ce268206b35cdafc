/*
 * Holds static, mutable defaults for a left and right simulated aid, and builds both HaDevice
 * objects from them when the class is initialized. Each device receives references to the shared
 * lists and settings objects rather than copies, so later edits to programLocations, leftGain or
 * leftBands show up in the built devices. populatePrograms and populatePersonalPrograms fill a
 * device from parallel tables and also record each program in that side's list. Static
 * initializers run in textual order, so every field the device-building block reads is declared
 * above it.
 */
package com.dornevia.falcon.service.device;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.service.FirmwareUpdateState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HaRegistry {

    /**
     * Battery levels are copied by value into each side's data object, both by the static blocks
     * and by createDevice, so changing them after initialization does not update the built
     * devices.
     */
    public static int leftLevel = 90;
    public static int rightLevel = 90;
    public static int leftCounter = 0;
    public static int rightCounter = 0;
    public static AssetVersion leftFirmware = new AssetVersion(FirmwareUpdateState.FIRMWARE_4_12_1);
    public static AssetVersion rightFirmware = new AssetVersion(FirmwareUpdateState.FIRMWARE_4_12_1);

    public static int defaultModel = 1;

    /**
     * Outside DEMO mode, clearing a flag drops that side's device during initialization.
     */
    public static boolean leftEnabled = true;
    public static boolean rightEnabled = true;

    /**
     * Outside DEMO mode, a Monaural fitting on one side drops the other side's device.
     */
    public static EarMode leftFittingMode = EarMode.Binaural;
    public static EarMode rightFittingMode = EarMode.Binaural;

    /**
     * These tables are indexed together by populatePrograms. programIcons, programTypes and
     * programSubtypes need at least as many entries as programLocations, whose size sets the
     * program count. Both devices receive these same location and icon list objects.
     */
    public static List<Integer> programLocations = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7));
    public static List<Integer> programIcons = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7));
    public static List<Integer> programTypes = new ArrayList<>(Arrays.asList(ProgramType.Universal.getCode(),
            ProgramType.MicrophoneAndTelecoil.getCode(),
            ProgramType.Music.getCode(),
            ProgramType.Party.getCode(),
            ProgramType.Telecoil.getCode(),
            ProgramType.ZenPlus1.getCode(),
            ProgramType.ZenPlus2.getCode(),
            ProgramType.ZenPlus3.getCode()));

    public static List<Integer> programSubtypes = new ArrayList<>(Arrays.asList(ProgramType.Universal.getVariant(),
            ProgramType.MicrophoneAndTelecoil.getVariant(),
            ProgramType.Music.getVariant(),
            ProgramType.Party.getVariant(),
            ProgramType.Telecoil.getVariant(),
            ProgramType.ZenPlus1.getVariant(),
            ProgramType.ZenPlus2.getVariant(),
            ProgramType.ZenPlus3.getVariant()));

    public static AssetVersion defaultFirmware = new AssetVersion(FirmwareUpdateState.FIRMWARE_4_12_1);

    /**
     * The personal tables are empty by default, so each device starts with no personal programs.
     * personalIcons, personalTypes and personalSubtypes must be at least as long as
     * personalLocations.
     */
    public static List<Integer> personalLocations = new ArrayList<>();

    public static List<Integer> personalIcons = new ArrayList<>();

    public static List<Integer> personalTypes = new ArrayList<>();

    public static List<Integer> personalSubtypes = new ArrayList<>();

    /**
     * Each side has one config object and one data object, handed to that side's device by
     * reference, so the device and these fields share the same state.
     */
    final static DeviceConfig leftGain = new DeviceConfig();

    final static DeviceConfig rightGain = new DeviceConfig();

    final static DeviceData leftBands = new DeviceData();

    final static DeviceData rightBands = new DeviceData();

    static {
        leftGain.setVolumeSteps(new int[]{9, 9, 9, 9, 9});
        leftGain.setNeutralStep(new int[]{4, 4, 4, 4, 4});
        leftGain.setNeutralLevels(new int[]{4, 4, 4, 4, 4});
    }

    static {
        rightGain.setVolumeSteps(new int[]{9, 9, 9, 9, 9});
        rightGain.setNeutralStep(new int[]{4, 4, 4, 4, 4});
        rightGain.setNeutralLevels(new int[]{4, 4, 4, 4, 4});
    }

    static {
        // volumeLevels has five entries, so the vcMode of 4 given to every program indexes its
        // last element.
        leftBands.setVolumeLevels(new int[]{0, 1, 2, 3, 4});
        leftBands.setProgramKey(0);
        leftBands.setBatteryLevel(leftLevel);
    }

    static {
        rightBands.setProgramKey(0);
        rightBands.setVolumeLevels(new int[]{0, 1, 2, 3, 4});
        rightBands.setBatteryLevel(rightLevel);
    }

    /**
     * populatePrograms appends each program here by side, the same instance the device holds.
     * Because it never clears these lists, each call adds another set.
     */
    public static ArrayList<DeviceProgram> leftPrograms = new ArrayList<>();

    public static ArrayList<DeviceProgram> rightPrograms = new ArrayList<>();

    /**
     * Left null when the initialization block drops that side.
     */
    public static HaDevice leftDevice;

    public static HaDevice rightDevice;

    public static ArrayList<DeviceProgram> leftPersonalPrograms = new ArrayList<>();

    public static ArrayList<DeviceProgram> rightPersonalPrograms = new ArrayList<>();

    static {
        // Both devices are built before either is dropped, so each check sees the other's fitting
        // mode. Example outside DEMO: with both sides Monaural, left is dropped first, and the
        // right check then finds leftDevice null and keeps right. With the defaults, Binaural and
        // both enabled, both devices survive.
        leftDevice = createDevice(Side.Left);
        rightDevice = createDevice(Side.Right);

        // Outside demo mode, a monaural fitting or a disabled side drops the other device
        if ((rightDevice != null && rightDevice.getFittingMode().equals(EarMode.Monaural)) || !leftEnabled) {
            if (!AppConfig.serverMode.equals(AppConfig.AppMode.DEMO))
                leftDevice = null;
        }
        if (((leftDevice != null && leftDevice.getFittingMode().equals(EarMode.Monaural)) || !rightEnabled)) {
            if (!AppConfig.serverMode.equals(AppConfig.AppMode.DEMO))
                rightDevice = null;
        }
    }

    /**
     * Ids are fixed per side and the model is always set to 0. Programs are filled last, after the
     * side is set, because both populate methods branch on the device's side.
     */
    private static HaDevice createDevice(Side side) {
        String baseName = side.equals(Side.Left) ? "left_ha" : "right_ha";
        HaDevice result = new HaDevice(baseName);
        result.setSide(side);
        result.setFittingMode(side.equals(Side.Left) ? leftFittingMode : rightFittingMode);
        result.setAudioSettings(side.equals(Side.Left) ? leftGain : rightGain);
        result.setVolumeSettings(side.equals(Side.Left) ? leftBands : rightBands);
        result.setProgramLocations(programLocations);
        result.setProgramIcons(programIcons);
        result.setPersonalProgramLocations(HaRegistry.personalLocations);
        result.setPersonalProgramIcons(personalIcons);
        result.getVolumeSettings().setBatteryLevel(side.equals(Side.Left) ? leftLevel : rightLevel);
        result.setManufacturer("Example Hearing Ltd");
        result.setModel(0);
        result.setFirmwareVersion(defaultFirmware);

        populatePrograms(result);
        populatePersonalPrograms(result);
        return result;
    }

    /**
     * Replaces the device's program list with a new one, but appends to the side list. The loop
     * index becomes the key and location, and indices from 5 up are marked long key. With the
     * defaults this gives eight programs with keys 0 to 7, of which 5, 6 and 7 are long key.
     */
    public static void populatePrograms(HaDevice device) {
        device.setPrograms(new ArrayList<DeviceProgram>());

        for (int i = 0; i < programLocations.size(); i++) {
            DeviceProgram program = new DeviceProgram();
            program.setIcon(programIcons.get(i));
            program.setProgramKey(i);
            program.setLocation(i);
            program.setLongKey(i >= 5 ? true : false);
            // Types equal to Zen's code turn the mic on with template 38. MicrophoneAndTelecoil
            // gets template 53 and leaves micOn at DeviceProgram's default, and every other type
            // sets micOn to 0.
            if (programTypes.get(i) == ProgramType.Zen.getCode()) {
                program.setMicOn(1);
                program.setProgramTemplate(38);
            } else if (programTypes.get(i) == ProgramType.MicrophoneAndTelecoil.getCode()) {
                program.setProgramTemplate(53);
            } else {
                program.setMicOn(0);
            }
            program.setSmartSpeakA(programTypes.get(i));
            program.setSmartSpeakB(programSubtypes.get(i));
            program.setVcMode(4);

            device.getPrograms().add(program);
            if (device.getSide().equals(Side.Left)) {
                leftPrograms.add(program);
            } else {
                rightPrograms.add(program);
            }
        }
    }

    public static void populatePersonalPrograms(HaDevice device) {
        // Like a real aid, a simulated one keeps the personal programs written to it: a new read
        // hands those back, and the lists below only fill an aid that holds none.
        List<DeviceProgram> held = device.getPersonalPrograms();
        if (held != null && !held.isEmpty()) {
            // The side list is rebuilt from the same held instances, so it mirrors the device.
            List<DeviceProgram> queue = device.getSide().equals(Side.Left) ? leftPersonalPrograms : rightPersonalPrograms;
            queue.clear();
            queue.addAll(held);
            return;
        }
        // Reached when the list is null, as on a freshly built device, or empty.
        device.setPersonalPrograms(new ArrayList<DeviceProgram>());

        // Unlike populatePrograms, key and location come from personalLocations rather than the
        // loop index. The long-key flag still follows the index, so the sixth entry onward is long
        // key.
        for (int i = 0; i < personalLocations.size(); i++) {
            DeviceProgram program = new DeviceProgram();
            program.setIcon(personalIcons.get(i));
            program.setProgramKey(personalLocations.get(i));
            program.setLocation(personalLocations.get(i));
            program.setLongKey(i >= 5 ? true : false);
            if (personalTypes.get(i) == ProgramType.Zen.getCode()) {
                program.setMicOn(1);
                program.setProgramTemplate(38);
            } else if (personalTypes.get(i) == ProgramType.MicrophoneAndTelecoil.getCode()) {
                program.setProgramTemplate(53);
            } else {
                program.setMicOn(0);
            }
            program.setSmartSpeakA(personalTypes.get(i));
            program.setSmartSpeakB(personalSubtypes.get(i));
            program.setVcMode(4);

            device.getPersonalPrograms().add(program);
            if (device.getSide().equals(Side.Left)) {
                leftPersonalPrograms.add(program);
            } else {
                rightPersonalPrograms.add(program);
            }
        }
    }

}
