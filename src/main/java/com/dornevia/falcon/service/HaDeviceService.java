/*
 * Android service that keeps a model of the left and right hearing aids and sits between client
 * requests and a DeviceLink. The aids are HaDevice objects in the inherited devices map, keyed by
 * device id. Client calls, such as program selection, volume, mute, sound mixer, equalizer,
 * personal programs, firmware updates and RSSI polling, update the local model first and then send
 * the change through the link. Link callbacks read each device step by step, store each result and
 * request the next read. Many paths rebuild the shared merged programList, while side debouncers
 * and per-device timestamp windows hold back echoes of values just written.
 */
package com.dornevia.falcon.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.service.debounce.LegacySideDebouncer;
import com.dornevia.falcon.service.debounce.SideDebouncer;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceConfig;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceFactory;
import com.dornevia.falcon.service.device.DeviceLink;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.device.SettingsHelper;
import com.dornevia.falcon.service.broadcast.BatteryBroadcaster;
import com.dornevia.falcon.service.broadcast.FinetuningBroadcaster;
import com.dornevia.falcon.service.broadcast.MutedStateBroadcaster;
import com.dornevia.falcon.service.broadcast.ProgramBroadcaster;
import com.dornevia.falcon.service.broadcast.ProgramListBroadcaster;
import com.dornevia.falcon.service.broadcast.SoundMixerBroadcaster;
import com.dornevia.falcon.service.gatt.ids.GattIds;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.service.mixer.MixerLevels;
import com.dornevia.falcon.service.mixer.ProgramPosition;
import com.dornevia.falcon.service.rssi.Point2;
import com.dornevia.falcon.service.rssi.ProgramSlot;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.util.DeviceGroups;
import com.dornevia.falcon.service.util.DeviceLabels;
import com.dornevia.falcon.service.util.ProgramMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Service that keeps the state of the connected hearing aids and
 * forwards requests to the {@link DeviceLink}.
 */
public class HaDeviceService extends HearingServiceBase implements DeviceController, ServiceApi {

    public static final String TAG13 = HaDeviceService.class.getSimpleName();
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Link used for outgoing requests. connectAll and disconnectAll replace it with a new
     * DeviceFactory instance, so code such as the RSSI thread reads the field at call time.
     */
    private DeviceLink deviceManager;
    private RequestHandler messageHandler;
    /**
     * Change recorded for the left side by an inactive applyState call, as new level minus old
     * level. An active call that reaches the unchanged-level branch turns its sign into a
     * direction and resets it to 0. rightVolumeOffset does the same for the right side.
     */
    private int leftVolumeOffset;
    private int rightVolumeOffset;
    /**
     * Active flag of the previous applyState call. Because it starts at true, the first active
     * call does not count as the start of a change.
     */
    private boolean volumeActive = true;
    /**
     * Pending volume per side. Callers store each level they send with setPending. When hasChanged
     * returns true for an incoming level, removeSettings and saveSettings drop that report instead
     * of queueing it.
     */
    private LegacySideDebouncer volumeController;
    /**
     * Same pattern for the mute level. setVolume4 ignores reports while hasChanged is true, and
     * removeSettings falls back to getPendingValue in that case.
     */
    private SideDebouncer muteController;
    /**
     * Receives VolumeEntry objects (side and volume) from removeSettings and saveSettings through
     * add2.
     */
    private VolumeEventDispatcher broadcaster;
    /**
     * Merged program list of all devices, rebuilt in place by refreshProgramGroups.
     * nextProgramKey, getProgram2, getPrograms and getDeviceTuning read it, and disconnect empties
     * it when no device is ready.
     */
    private ArrayList<ProgramSettings> programList = new ArrayList<ProgramSettings>();
    /**
     * Maps a device id to the time of its last accepted program report. applySettingsForced
     * ignores reports within 1000 ms of it, and removeSettings ignores data changes within 2000
     * ms. setProgram2 removes the entry before switching to a long key program.
     */
    private Map<String, TimedValue> lastProgramChangeTimes = new HashMap<>(2);
    /**
     * Maps a device id to the time setProgram2 switched it to a program that is not long key.
     * removeSettings ignores data changes within 2000 ms of that time.
     */
    private Map<String, TimedValue> lastVolumeChangeTimes = new HashMap<>(2);
    /**
     * One tracker per device id, created by registerClient and fed each RSSI reading in setMode.
     */
    private Map<String, RssiLevelTracker> rssiTrackers = new HashMap<>(2);
    private Map<String, Messenger> rssiMessengers = new HashMap<>(2);
    /**
     * Gate for the RSSI poll loop. registerClient sets it and unregisterClient clears it; once it
     * is false, setMode returns before requesting another reading.
     */
    private boolean rssiEnabled = false;
    /**
     * Program key seen by the previous applySettingsForced call. The value -1 marks that no call
     * has happened yet, and it makes the first call send the program.
     */
    private int lastProgramKey = -1;
    /**
     * True only for an applyState call that is active right after a call that was not.
     * removeSettings then queues a volume entry even when the level is unchanged.
     */
    private boolean volumeChanging;
    /**
     * Trend of the last inactive level change: 1 for up, -1 for down, 0 until one happens. While
     * it is not 0, it sets the direction of active calls whose level is not exactly one below the
     * current level.
     */
    private int volumeDirection = 0;
    /**
     * Set while applyProgramGroups adds programs to devices. setFittingData ignores incoming lists
     * while it is true.
     */
    private boolean updatingPrograms = false;

    /**
     * Creates a new program entry from the currently active
     * HA program.
     *
     * @param key the primary identifier for the program (location)
     * @param a   the A smart volume control setting
     * @param b   the optional B smart volume control setting
     * @return the new program entry
     */
    private DeviceProgram buildProgramData(final HaDevice ha, int key, int a, Integer b) {
        // The entry starts as a copy of the device's current program, so its vcMode and other
        // settings come from whatever program is active when it is created.
        DeviceProgram result = new DeviceProgram(ha.getCurrentProgram());
        // Without an explicit B value, SettingsHelper derives one from the device and the A value.
        if (b == null) {
            b = SettingsHelper.findAvailableValue(ha, a);
        }
        result.setSmartSpeakA(a);
        result.setSmartSpeakB(b);
        // nextProgramKey hands out keys of 128 and above. So the origin is only recorded when the
        // current program is a base program below 128; otherwise basedOn keeps whatever value the
        // copy constructor gave it.
        if (result.getProgramKey() < 128) {
            result.setBasedOnProgramKey(result.getProgramKey());
        }
        // The key doubles as the location. updatePersonalProgram relies on this when it finds a
        // program's index with indexOf on the personal location list.
        result.setProgramKey(key);
        result.setLocation(key);
        result.setIcon(56);
        /*
            The values that are set at the moment the program
            is created are stored with the program.
         */
        result.setMute(ha.getVolumeSettings().getMute());
        result.setMicVolume(ha.getVolumeSettings().getMicVolume());
        result.setSoundInVolume(ha.getVolumeSettings().getSoundInVolume());
        // vcMode 2 and 3 both take the speaker volume from index 4 of the levels array. Other
        // modes use their own index; for example, vcMode 1 reads index 1.
        if (result.getVcMode() == 3 || result.getVcMode() == 2) {
            result.setSpeakerVolume(ha.getVolumeSettings().getVolumeLevels()[4]);
        } else {
            result.setSpeakerVolume(ha.getVolumeSettings().getVolumeLevels()[result.getVcMode()]);
        }
        result.setFinetuningHigh(ha.getVolumeSettings().getFinetuningHigh());
        result.setFinetuningMid(ha.getVolumeSettings().getFinetuningMid());
        result.setFinetuningLow(ha.getVolumeSettings().getFinetuningLow());
        return result;
    }

    /**
     * Sets the private label from the manufacturer name when the
     * firmware version compares as 0 or 2 against version 4.12.1.
     *
     * @param ha the device to label
     */
    private void isDeviceConnected(final HaDevice ha){

        AssetVersion assetVersion = new AssetVersion(4, 12, 1);

        // The firmware is compared with 4.12.1, and only results 0 or 2 lead to a label. Other
        // results leave the label as it was.
        int isSame = ha.getFirmwareVersion().compareTo(assetVersion);
        if (isSame == 0 || isSame == 2) {
            final String makerLabel = ha.getManufacturer();
            if (!TextUtils.isEmpty(makerLabel)) {
                // Lower-casing with a fixed Locale.US keeps the prefix test independent of the
                // phone's language.
                final String key = makerLabel.toLowerCase(Locale.US);
                // Three known manufacturer prefixes map to labels 0, 1 and 2, the values
                // hasValidProgramKey accepts. Any other name sets no label.
                if (key.startsWith("dornevia")) {

                    ha.setPrivateLabel(0);

                } else if (key.startsWith("grand")) {
                    ha.setPrivateLabel(1);

                } else if (key.startsWith("acuitis")) {
                    ha.setPrivateLabel(2);
                }
            }
        }

    }

    /**
     * Update the hearing aid volume settings on a program
     * change.
     */
    private void updateDeviceOnProgramChange2(final HaDevice ha, final int key) {
        // An incomplete device is only logged and left unchanged.
        if (!checkPopulated(ha, "updateDeviceOnProgramChange()")) {
            return;
        }
        DeviceProgram program = ha.findProgram(key);
        // The target key is stored first, so findSelectedDevice and getCurrentProgram already see
        // it.
        ha.getVolumeSettings().setProgramKey(key);
        // A long key program carries its own volumes, mute and finetuning, and these replace the
        // live settings. Other programs fall back to the device's neutral steps, with finetuning 0
        // and mute 0.
        if (program.isLongKeyProgram()) {
            ha.getVolumeSettings().setSoundInVolume(program.getSoundInVolume());
            ha.getVolumeSettings().setMicVolume(program.getMicVolume());
            ha.getVolumeSettings().setWupsVolume(program.getSpeakerVolume());
            // Levels array layout used here: index 2 is mic, 3 is sound-in and 4 is speaker;
            // indexes 0 and 1 are cleared.
            ha.getVolumeSettings().setVolumeLevels(new int[]{
                    0,
                    0,
                    program.getMicVolume(),
                    program.getSoundInVolume(),
                    program.getSpeakerVolume()
            });
            ha.setVolumeValues(
                    program.getFinetuningLow(),
                    program.getFinetuningMid(),
                    program.getFinetuningHigh()
            );
            ha.getVolumeSettings().setMute(program.getMute());
            // The mute is written into the current program too, so both copies agree.
            ha.getCurrentProgram().setMute(program.getMute());
        } else {
            ha.getVolumeSettings().setMicVolume(ha.getAudioSettings().getNeutralStep2());
            ha.getVolumeSettings().setSoundInVolume(ha.getAudioSettings().getNeutralStep3());
            ha.getVolumeSettings().setWupsVolume(ha.getAudioSettings().getNeutralStep4());
            ha.setVolumeValues(0, 0, 0);
            ha.getVolumeSettings().setMute(0);
            ha.getCurrentProgram().setMute(0);
            // Only the entry for the program's own vcMode is reset to its neutral step; the other
            // entries keep their values.
            ha.getVolumeSettings().getVolumeLevels()[program.getVcMode()] = ha.getAudioSettings().getNeutralStep()[program.getVcMode()];
        }
    }

    /**
     * Applies a program selection to a hearing aid. Note
     * that long key programs must sync the mute/volume
     * information.
     *
     * @param ha      the hearing aid
     * @param key     the program key
     * @param program the currently selected program
     */
    private void setProgram2(final HaDevice ha, final int key, final DeviceProgram program) {
        // A device that is not ready is skipped, which lets selectProgram pass every device in the
        // map.
        if (!isReady(ha)) {
            Logger.logDebug(TAG13, "setProgram(" + key + ") | Device not initialized - ignoring");
            return;
        }
        log("setProgram() | " + ha.getSide() + ", " + key);
        DeviceProgram deviceProgram = ha.findProgram(key);
        // Volumes are synced when either the program being left or the target program is long key.
        // If neither is, both debouncers are cleared further down.
        boolean synchronizeVolumes = program.isLongKeyProgram() || deviceProgram.isLongKeyProgram();
        HaDevice ha2 = getOppositeDevice(ha.getSide());
        if (deviceProgram.isLongKeyProgram()) {
            // Removing the timestamp lets the applySettingsForced call below pass its 1000 ms
            // check; that call then records a fresh timestamp.
            lastProgramChangeTimes.remove(ha.getDeviceId());
            if (volumeController != null) {
                // The current volume and mute of both sides are marked pending, so echoes of these
                // values during the switch are held back.
                volumeController.setPending(ha.getSide(), ha.getCurrentVolume());
            }
            muteController.setPending(ha.getSide(), ha.getVolumeLevel());
            if (isReady(ha2)) {
                volumeController.setPending(ha2.getSide(), ha2.getCurrentVolume());
                muteController.setPending(ha2.getSide(), ha2.getVolumeLevel());
            }
            // The local settings, already switched by updateDeviceOnProgramChange2 in
            // selectProgram, are broadcast before the link is asked to switch.
            applySettingsForced(ha.getDeviceId(), ha.getVolumeSettings(), synchronizeVolumes);
        } else {
            // Starts the 2000 ms window in which removeSettings ignores data changes from this
            // device.
            lastVolumeChangeTimes.put(ha.getDeviceId(), new TimedValue(deviceProgram.getProgramKey(), new Date().getTime()));
            if (synchronizeVolumes) {
                if (volumeController != null) {
                    volumeController.setPending(ha.getSide(), ha.getCurrentVolume());
                }
                if (muteController != null) {
                    muteController.setPending(ha.getSide(), ha.getVolumeLevel());
                }
                if (isReady(ha2)) {
                    volumeController.setPending(ha2.getSide(), ha2.getCurrentVolume());
                    muteController.setPending(ha2.getSide(), ha2.getVolumeLevel());
                }
                applySettingsForced(ha.getDeviceId(), ha.getVolumeSettings(), synchronizeVolumes);
            }
        }
        // With nothing to sync, pending values are dropped, so later reports are not compared
        // against stale levels.
        if (!synchronizeVolumes) {
            if (muteController != null) {
                muteController.clear();
            }
            if (volumeController != null) {
                volumeController.clear();
            }
        }
        // The program switch goes to the link last, after the local state and the broadcasts.
        deviceManager.setProgram(ha.getDeviceId(), key);
    }

    /**
     * Applies a mixer position change.
     *
     * @param ha       the hearing aid
     * @param percent  the new mixer position
     * @param fromDemo the e2e sync flag passed on to the device manager
     */
    private void setSoundMixer2(final HaDevice ha, int percent, boolean fromDemo) {
        if (ha == null || !ha.isReady()) {
            log("setSoundMixer() | HaDevice not ready - discarding");
            return;
        }
        log("setSoundMixer() | " + ha.getSide().name() + ", percent: " + percent + ", e2eSync: " + fromDemo);
        ProgramPosition position = new ProgramPosition(ha);
        // The percentage is mapped to an offset for the device's current program, and then to a
        // pair of mic and sound-in levels.
        int value = position.percentToOffset(percent);
        // A mixer change also unmutes the device. It is marked not muted, its mute level is set to
        // 0, and setVolume4 reports that level through the mute debouncer.
        ha.updateVolume(false);
        ha.setVolumeLevel(0);
        setVolume4(ha.getDeviceId(), ha.getVolumeLevel());
        MixerLevels levels = position.positionAt(value);
        // The levels are stored locally before the write, so the getters see the new mixer at
        // once.
        ha.getVolumeSettings().setMicVolume(levels.getMicLevel());
        ha.getVolumeSettings().setSoundInVolume(levels.getSoundInLevel());
        deviceManager.writeSoundMixer(ha.getDeviceId(), levels.getMicLevel(), levels.getSoundInLevel(), fromDemo);
    }

    /**
     * Sets the mute level of a hearing aid. When enabled and the other
     * hearing aid has an adjustable program, the mute level is 1.
     */
    private void setMuteState(final HaDevice ha, final HaDevice ha2, boolean enabled) {
        if (ha == null || !isReady(ha)) {
            return;
        }
        ha.updateVolume(enabled);
        int volumeLevel = ha.getVolumeLevel();
        // When muting while the other side is ready and has an adjustable program, the level is
        // forced to 1. Otherwise the level left by updateVolume is kept.
        if (enabled && ha2 != null && ha2.isReady() && ha2.hasAdjustableProgram()) {
            volumeLevel = 1;
        }
        ha.setVolumeLevel(volumeLevel);
        // The resulting level goes to the link as the device's active state.
        deviceManager.setDeviceActive(ha.getDeviceId(), volumeLevel);
    }

    private void setEqualizer4(final HaDevice ha, final int[] finetuning) {
        if (!isReady(ha)) {
            return;
        }
        log("setEqualizer() | " + ha.getSide().name() + ", eqValues: " + Arrays.toString(finetuning));
        // The finetuning is stored on the device, and the groups are rebuilt before the values are
        // written to the link.
        ha.setVolumes(finetuning);
        refreshProgramGroups();
        deviceManager.onDataArray(ha.getDeviceId(), finetuning);
    }

    /**
     * Check if the device is populated, returning true if it
     * is.
     */
    private static boolean checkPopulated(final HaDevice ha, final String caller) {
        boolean populated = isPopulated(ha);
        if (!populated) {
            log(caller + " | " + describeDevice(ha) + " not populated - discarding");
        }
        return populated;
    }

    /**
     * Applies the current program grouping to the devices.
     *
     * @param groups the calculated program groups
     * @return true if a long key program was added to a device
     */
    private boolean applyProgramGroups(DeviceGroups groups) {
        boolean hasLongKeys = false;
        // With fewer than two connected devices, nothing is applied and false is returned.
        if (getConnectedDevices().size() < 2) {
            return false;
        }
        // The flag is held for the whole loop, so setFittingData ignores personal program lists
        // reported while this method adds programs.
        updatingPrograms = true;

        for (HaDevice device : devices.values()) {
            if (groups.hasDevice(device.getDeviceId())) {
                // A device without personal programs gets three new empty lists.
                if (null == device.getPersonalPrograms()) {
                    device.setPersonalPrograms(new ArrayList());
                    device.setPersonalProgramLocations(new ArrayList());
                    device.setPersonalProgramIcons(new ArrayList());
                }
                for (ProgramSettings program : groups.devicesFor(device.getDeviceId())) {
                    // Only long key programs from the group are sent to the link and added; the
                    // others are skipped.
                    if (program.isLongKeyProgram()) {
                        deviceManager.onDeviceProgramChanged(device, program);
                        device.getPersonalPrograms().add(program);
                        hasLongKeys = true;
                    }
                }
                // After sorting by key, icons and locations are rebuilt from the programs, so
                // index i of each list belongs to the same program.
                Collections.sort(device.getPersonalPrograms(), DeviceProgram.BY_PROGRAM_KEY);
                device.getPersonalProgramIcons().clear();
                device.getPersonalProgramLocations().clear();
                for (DeviceProgram program : device.getPersonalPrograms()) {
                    device.getPersonalProgramIcons().add(program.getIcon());
                    device.getPersonalProgramLocations().add(program.getLocation());
                }
            }
        }
        updatingPrograms = false;
        return hasLongKeys;
    }

    /**
     * Returns true if the list of programs holds a DEX mode program.
     */
    private static boolean hasDexModeProgram(List<? extends DeviceProgram> programs) {
        for (DeviceProgram p : programs) {
            // Each key is resolved to a ProgramId; one DEX id is enough to return true.
            ProgramId id = ProgramId.fromCode(p.getProgramKey());
            if (id.isDex()) return true;
        }
        return false;
    }

    /**
     * Creates a copy of the device without any program information.
     *
     * @param ha the device to copy
     */
    private HaDevice copyDevice(HaDevice ha) {
        // The copy has no program, location or icon lists, so the Intent extras in applySettings
        // carry the device without its programs.
        HaDevice haDevice = new HaDevice(ha);
        haDevice.setPersonalPrograms(null);
        haDevice.setPersonalProgramLocations(null);
        haDevice.setPersonalProgramIcons(null);
        haDevice.setPrograms(null);
        haDevice.setProgramLocations((List<Integer>) null);
        haDevice.setProgramIcons(null);
        return haDevice;
    }

    /**
     * Adds a new program to a single hearing aid.
     *
     * @param ha the hearing aid to add a program to
     * @param key the program key to use
     * @param a the A smart volume control setting
     * @param b the optional B smart volume control setting
     */
    private void addProgram(HaDevice ha, int key, int a, Integer b) {
        // The entry is built from the current program and volumes. A result that is not long key
        // is dropped without touching the device.
        DeviceProgram personalProgram = buildProgramData(ha, key, a, b);
        if (personalProgram.isLongKeyProgram()) {
            // The personal lists must already exist. Program, location and icon are appended
            // together to keep the lists aligned.
            ha.getPersonalPrograms().add(personalProgram);
            ha.getPersonalProgramLocations().add(personalProgram.getLocation());
            ha.getPersonalProgramIcons().add(personalProgram.getIcon());
            ha.getVolumeSettings().setProgramKey(personalProgram.getProgramKey());
            deviceManager.onDeviceProgramChanged(ha, personalProgram);
        }
    }

    /**
     * Applies a mixer position without changing the mute level.
     *
     * @param device  the device to apply the mixer position to
     * @param percent the mixer position
     * @param fromDemo the e2e sync flag passed on to the device manager
     */
    private void syncSoundMixer2(final HaDevice device, int percent, boolean fromDemo) {
        if (device == null || !device.isReady()) {
            log("syncSoundMixer() | HaDevice not ready - discarding");
            return;
        }
        log("syncSoundMixer() | " + device.getSide().name() + ", percent: " + percent + ", e2eSync: " + fromDemo);
        // Unlike setSoundMixer2, the mute state is left alone; only the mic and sound-in levels
        // change.
        ProgramPosition position = new ProgramPosition(device);
        int value = position.percentToOffset(percent);
        MixerLevels levels = position.positionAt(value);
        device.getVolumeSettings().setMicVolume(levels.getMicLevel());
        device.getVolumeSettings().setSoundInVolume(levels.getSoundInLevel());
        deviceManager.writeSoundMixer(device.getDeviceId(), levels.getMicLevel(), levels.getSoundInLevel(), fromDemo);
    }

    /**
     * True if the private label of the device is one of the known labels.
     */
    private boolean hasValidProgramKey(final HaDevice ha) {
        // Accepts exactly the labels 0, 1 and 2 that isDeviceConnected can set.
        final int [] validValues = {0, 1, 2};
        for (final int value : validValues) {
            if (value == ha.getPrivateLabel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the device is ready, returning true if it
     * is.
     */
    private static boolean isReady(final HaDevice ha) {
        return ha != null && ha.isReady();
    }

    private static void log(final String message) {
        Logger.logVerbose(TAG13, message);
    }

    /** Returns true if the specified device is populated. */
    private static boolean isPopulated(HaDevice ha) {
        // A device counts as populated when it is complete. checkPopulated, selectProgram and
        // setVolume4 use this test, while most requests use isReady.
        return ha != null && ha.isComplete();
    }

    /** Creates a descriptor for the device. */
    private static String describeDevice(HaDevice device) {
        // Falls back from the side name to the device id and then to fixed text, so devices whose
        // side is not yet known can still be logged.
        if (device == null) return "device-null";
        if (device.getSide() == null) {
            return device.getDeviceId() == null ? "id-is-null" : device.getDeviceId();
        }
        return device.getSide().name();
    }

    /** Returns true if the program key matches the current program key. */
    private boolean isSelectedProgram(int programKey) {
        ProgramSettings selected = getCurrentProgram();
        // False when no ready device exists, because getCurrentProgram then returns null.
        return selected != null && selected.getProgramKey() == programKey;
    }

    /** Returns the device to use for communication. */
    private HaDevice findSelectedDevice() {
        // The first ready device is the default. A later ready device replaces it when its own
        // program key is a DEX id, or when the device chosen so far has smart speak enabled. With
        // no ready device, the result is null.
        HaDevice sel = null;
        for (HaDevice ha : devices.values()) {
            if (isReady(ha)) {
                if (sel == null) sel = ha;
                if (ProgramId.fromCode(ha.getVolumeSettings().getProgramKey()).isDex() ||
                        sel.getCurrentProgram().isSmartSpeakEnabled()) {
                    sel = ha;
                }
            }
        }
        return sel;
    }

    /**
     * Groups the programs of the supplied devices and
     * update the program list in the model. Returns the
     * program grouping that the model is based on.
     */
    private DeviceGroups refreshProgramGroups() {
        // The merged items replace the contents of programList. The returned groups also record
        // which programs belong to which device.
        DeviceGroups groups = ProgramMerger.mergeAndDiff(devices.values());
        programList.clear();
        programList.addAll(groups.getItems());
        return groups;
    }

    /** Returns the next available program key. */
    private int nextProgramKey() {
        // Starting from 127 keeps new keys at 128 or above. For example, keys 1, 3 and 130 give
        // 131, and an empty list gives 128.
        int max = 127;
        for (ProgramSettings p : programList) {
            max = Math.max(max, p.getProgramKey());
        }
        return max + 1;
    }

    /***
     * Retrieves the volume level on one of the hearing aids.
     *
     * @param side the side to get the volume level for
     * @return the volume level of the current program's volume control mode
     */
    @Override
    public int getVolume(Side side) {

        int currentVcMode;
        int volumeLevel = 0;
        HaDevice ha = getDevice(side);
        if (ha != null && ha.isReady()) {
            currentVcMode = ha.getCurrentProgram().getVcMode();
            // Indexes the levels array with the current program's vcMode. The result is 0 when the
            // side is missing or not ready.
            volumeLevel = ha.getVolumeSettings().getVolumeLevels()[currentVcMode];
        }
        return volumeLevel;
    }

    public int getProgramVolume(final Side side, final int key) {
        int volumeLevel = 0;

        HaDevice ha = getDevice(side);

        if (ha != null && ha.isReady()) {

            DeviceProgram dpr = ha.findProgram(key);
            // A long key program reports its own stored volume for its channel. Other programs
            // report the live level for their vcMode.
            if(dpr.isLongKeyProgram()){
                volumeLevel =  dpr.getVolumeByChannel(ha.findProgram(key).getVcMode());
            } else {
                int currentVcMode = ha.findProgram(key).getVcMode();
                volumeLevel = ha.getVolumeSettings().getVolumeLevels()[currentVcMode];
            }
        }
        return volumeLevel;
    }

    /**
     * Returns the program with the specified key.
     *
     * @param key the program key
     * @return the settings for the program
     */
    @Override
    public ProgramSettings getProgram2(int key) {
        log("getProgram(" + key + ")");

        for (ProgramSettings program : programList) {
            if (program.getProgramKey() != key) {
                continue;
            }
            // A match is returned as a new object, so callers can change it without touching
            // programList.
            ProgramSettings clone = new ProgramSettings(program);
            // use the mute state of a device's smart speak program
            for (HaDevice device : devices.values()) {
                // If several devices have a smart speak program under this key, the mute of the
                // last one in iteration wins.
                DeviceProgram deviceProgram = device.findProgram(key);
                if (deviceProgram != null && deviceProgram.isSmartSpeakProgram()) {
                    clone.setMute(deviceProgram.getMute());
                }
            }
            return clone;
        }

        // On no match, the whole list is logged and null is returned; getCurrentProgram passes
        // that null on.
        Logger.logDebug(TAG13, "getProgram() | returned null");
        Logger.logDebug(TAG13, ProgramMerger.joinLines(programList));
        return null;
    }

    /**
     * Called when no devices are found; broadcasts that there are no hearing aids.
     */
    @Override
    public void close() {
        log("onNoDevices()");
        broadcastConnectionState(Side.Both, ConnectionFlowState.NoHearingAids);
    }

    /**
     * Adds a new personal program to all ready hearing aids.
     */
    @Override
    public void createPersonalProgram(int hiDoType, int smartSpeakA) {
        // One key is taken from the merged list before any device changes, so every ready device
        // stores the new program under the same key.
        int key = nextProgramKey();
        for (HaDevice ha : devices.values()) {
            if (isReady(ha)) {
                addProgram(ha, key, smartSpeakA, null);
            }
        }
    }

    @Override
    public void setMuted(int percent, boolean fromDemo) {
        // Both sides get the same percentage, each converted by a ProgramPosition for its own
        // program.
        setSoundMixer2(getLeftFitting(), percent, fromDemo);
        setSoundMixer2(getRightFitting(), percent, fromDemo);
    }

    /**
     * Updates both hearing aids.
     * @param reply the message whose reply target receives the update replies
     */
    @Override
    public void handleMessage2(Message reply) {
        log("updateHearingAids()");
        // Each side is checked and updated on its own, and both answer to the same reply target.
        sendMessage(Side.Left, reply);
        sendMessage(Side.Right, reply);
    }

    /**
     * Changes the volume on one of the hearing aids.
     *
     * @param side    the hearing aid side to change volume on
     * @param level   the new volume level
     * @param active  if true, the volume is being changed
     * @param forceState  passed on to the device manager
     */
    @Override
    public synchronized void applyState(Side side, int level, boolean active, boolean forceState) {
        // An active call with level 0 sends direction 0.
        int direction = 0;
        HaDevice ha = getDevice(side);
        if (ha == null) {
            return;
        }
        // True only when this call is active and the previous one was not.
        volumeChanging = active && !volumeActive;
        volumeActive = active;

        if (ha.isReady()) {

            int oldLevel = ha.getCurrentVolume();
            int currentLevel = ha.getCurrentLevel();

            // Slider direction sent to the device: 1 down, 2 enabled, 3 up, 4 one below the current level
            if (active) {
                if (level != 0) {
                    // The one-below check runs first. With currentLevel 7, level 6 sends direction
                    // 4 even if volumeDirection points elsewhere.
                    if (level == currentLevel - 1) {

                        direction = 4;
                    } else if (level < oldLevel || volumeDirection < 0) {
                        // Down
                        direction = 1;

                    } else if (level > oldLevel || volumeDirection > 0) {

                        // Up
                        direction = 3;

                    } else if (level == oldLevel) {
                        // No change in levels, use the offset stored for the side
                        int sideUpdate = side.equals(Side.Left) ? leftVolumeOffset : rightVolumeOffset;
                        // Reached only while volumeDirection is 0 and the level is unchanged. A
                        // stored offset of +3 gives 3, -2 gives 1, and 0 gives 2; the side's
                        // offset is then consumed.
                        direction = sideUpdate > 0 ? 3
                                : sideUpdate < 0 ? 1
                                : 2;
                        if (side.equals(Side.Left)) {
                            leftVolumeOffset = 0;
                        } else if (side.equals(Side.Right)) {
                            rightVolumeOffset = 0;
                        }

                    } else {

                        direction = 2;

                    }
                }
            } else {
                // Not active
                if (level > oldLevel) {
                    // An inactive call records the trend for later active calls, stores the change
                    // as the side's offset and sends direction 2. For example, old 5 and new 8
                    // give volumeDirection 1 and offset 3.
                    volumeDirection = 1; // up next time
                } else if (level < oldLevel) {
                    volumeDirection = -1; // down next
                }
                if (side.equals(Side.Left)) {
                    leftVolumeOffset = level - oldLevel;
                    direction = 2;
                } else {
                    if (side.equals(Side.Right)) {
                        rightVolumeOffset = level - oldLevel;
                    }
                    direction = 2;
                }
            }

            // Set it as pending
            if (volumeController != null) {
                // The level is marked pending before it is sent, so the echo from the aid is held
                // back rather than taken as a new change.
                volumeController.setPending(side, level);
            }
            // Update
            log("setVolume(" + side.toString() + ", " + oldLevel + " -> " + level + ", " + active + ")");
            // The current program supplies the channel (vcMode) and the synced flag; a ready
            // device is expected to yield a program here.
            ProgramSettings program = getCurrentProgram();

            ha.setVolumeValue(level);

            // For a synced program, a volume change also unmutes the device and reports mute level
            // 0 through setVolume4.
            if (program.isSynced()) {
                ha.updateVolume(false);
                ha.setVolumeLevel(0);
                setVolume4(ha.getDeviceId(), ha.getVolumeLevel());
            }
            deviceManager.setChannelGain(ha.getDeviceId(), program.getVcMode(), level, (byte) direction, forceState, program.isSynced());
        }
    }

    /**
     * Starts a firmware update of a hearing aid when its firmware
     * differs from the current firmware.
     *
     * @param side  the hearing aid to update
     * @param reply the message whose reply target receives the updater replies
     */
    @Override
    public void sendMessage(Side side, Message reply) {

        HaDevice ha = getDevice(side);
        if (ha == null) {
            Logger.logDebug(TAG13, "updateHearingAid() | " + side + " not initialized - ignoring");
            return;
        }

        // A compare result of 0 against currentFirmware means there is nothing to install.
        if (FirmwareUpdateState.currentFirmware.compareTo(ha.getFirmwareVersion()) == 0) {
            Logger.logDebug(TAG13, "updateHearingAid() | " + side + " up-to-date - skipping");
            return;
        }

        Logger.logDebug(TAG13, "updateHearingAid() | " + side + " updating: " + ha.getFirmwareVersion() + " -> " + FirmwareUpdateState.currentFirmware);
        String deviceId = ha.getDeviceId();
        // The updater is added as a link callback before it starts, so it receives link events
        // from the first step; its replies go to reply.replyTo.
        FirmwareUpdater updater = new FirmwareUpdater(this, deviceManager, deviceId, side, reply.replyTo);
        deviceManager.addCallback(deviceId, updater);
        updater.startUpdate();
    }


    @Override
    public void registerClient(Side side, Messenger responseMessenger) {
        // Enables RSSI handling for all devices, but a tracker and reply target are only added
        // when this side is ready.
        rssiEnabled = true;
        HaDevice ha = getDevice(side);
        if (ha != null && ha.isReady()) {

            RssiLevelTracker tracker = new RssiLevelTracker();
            rssiTrackers.put(ha.getDeviceId(), tracker);
            rssiMessengers.put(ha.getDeviceId(), responseMessenger);
            // Requests the first reading; setMode requests each one after it.
            deviceManager.onPollStart(ha.getDeviceId());

        }
    }

    /***
     * Called when a device is found; connects to it.
     *
     * @param deviceId the device id to connect to
     */
    @Override
    public void connect(String deviceId) {
        log("onDeviceFound(" + deviceId + ")");
        HaDevice ha = devices.get(deviceId);
        // An unknown id is reported for both sides.
        broadcastConnectionState(ha == null ? Side.Both : ha.getSide(), ConnectionFlowState.AttemptingToConnect);
        deviceManager.onConnectionChanged(deviceId);
    }

    /**
     * Called when the mute state of a device changes.
     */
    @Override
    public synchronized void setVolume4(String deviceId, int volume) {

        HaDevice result = devices.get(deviceId);

        if (!isPopulated(result)) {
            Logger.logDebug(TAG13, "onMutedStateChanged() | " + describeDevice(result) + " not populated - ignoring");
            return;
        }

        // While the mute debouncer reports a pending value, the report is dropped and the stored
        // level is kept.
        if(muteController != null && muteController.hasChanged(result, volume)){
            Logger.logDebug(TAG13, "onMutedStateChanged() | " + describeDevice(result) + " expectedMuteState is blocking - ignoring");
            return;
        }
        Logger.logVerbose(TAG13, "onMutedStateChanged(" + deviceId + "," + volume + ")");
        result.setVolumeLevel(volume);
        // The new mute level is broadcast together with the device on the opposite side.
        HaDevice result2 = getDevice(result.getSide().equals(Side.Right) ? Side.Left : Side.Right);
        new MutedStateBroadcaster(this, result, result2).send();
    }

    /**
     * Called when the PnP information has been read.
     * @param deviceId the device id
     * @param ha the device read.
     */
    @Override
    public synchronized void applyFitting(String deviceId, HaDevice ha) {
        log("onPnPRead() | " + ha.toString());
        // The device is marked active and stored under its own id, replacing any earlier entry for
        // that id.
        ha.setActive(true);
        devices.put(ha.getDeviceId(), ha);
        // Each read callback ends by passing the next request to the link; here it is the perform
        // call with this device's PnP id.
        deviceManager.perform(GattIds.pnpId(deviceId));
    }

    /**
     * Called when the device configuration has been read.
     */
    @Override
    public synchronized void applyChannel(final String deviceId, final DeviceConfig config) {
        log("onDeviceConfigRead(" + deviceId + ")");
        HaDevice ha = devices.get(deviceId);
        // A copy of the configuration is stored, and its smart speak language value goes into the
        // inherited connectionCount field.
        ha.setAudioSettings(config.copy());
        connectionCount = ha.getAudioSettings().getSmartSpeakLanguage();
        deviceManager.onVolumeChanged(deviceId);
    }

    /**
     * Called when the device data has been read; stores it and
     * updates the connection flow state.
     */
    @Override
    public synchronized void applySettings(String deviceId, DeviceData data) {
        log("onDeviceDataRead(" + deviceId + ", " + data + ")");
        HaDevice ha = devices.get(deviceId);
        ha.setVolumeSettings(new DeviceData(data));
        Logger.logDebug(TAG13, "onDeviceDataRead() | " + ha.describeHaDevice(true));
        // Groups are rebuilt first; applyProgramGroups then sends each device the long key
        // programs of its merged group.
        DeviceGroups groups = refreshProgramGroups();
        HaDevice ha2 = getOppositeDevice(ha.getSide());

        boolean newKey = false;
        boolean sent = false;

        boolean hasLongKeys = applyProgramGroups(groups);
        // The rest of this block aligns the newly read device with the opposite one, once that
        // side is ready.
        if (ha2 != null && ha2.isReady()) {
            // If only this side has an adjustable program, the program list goes out now, and the
            // later list broadcast is skipped.
            if (ha.hasAdjustableProgram() && !ha2.hasAdjustableProgram()) {
                new ProgramListBroadcaster(this, (ArrayList<ProgramSettings>) getPrograms()).send();
                sent = true;
            }
            DeviceData settings = ha2.getVolumeSettings();

            // A different key on the opposite side wins. This device adopts it locally, marks
            // volume and mute pending and asks the link to switch; newKey then keeps the later
            // broadcast from attaching the list.
            if(data.getProgramKey() != settings.getProgramKey()) {
                DeviceProgram program = ha2.findProgram(settings.getProgramKey());
                if (program != null) {

                    ha.getVolumeSettings().setProgramKey(program.getProgramKey());
                    if (volumeController != null) {
                        volumeController.setPending(ha.getSide(), ha.getCurrentVolume());
                    }
                    if (muteController != null) {
                        muteController.setPending(ha.getSide(), ha.getVolumeLevel());
                    }
                    updateDeviceOnProgramChange2(ha, program.getProgramKey());
                    deviceManager.setProgram(ha.getDeviceId(), program.getProgramKey());
                    newKey = true;
                }
            }
            // Finetuning follows the opposite side as well.
            if (!Arrays.equals(data.getFinetuning(), settings.getFinetuning())) {
                setEqualizer4(ha, settings.getFinetuning());
            }

            // With smart speak on either side, this device's mixer moves to the opposite side's
            // percentage without changing mute. For example, 40 there and 60 here writes 40 here.
            if (ha.getCurrentProgram().isSmartSpeakEnabled() || ha2.getCurrentProgram().isSmartSpeakEnabled()) {
                int percent0 = new ProgramPosition(ha2).getPercent();
                int percent1 = new ProgramPosition(ha).getPercent();
                if (percent1 != percent0) {
                    syncSoundMixer2(ha, percent0, false);
                }
            }
        }

        HaDevice result = copyDevice(ha);
        Intent broadcast = new Intent("ActionConnected");
        broadcast.putExtra("ExtraConnectionState", getConnectionState3().name());
        broadcast.putExtra("ExtraHaDevice", result);
        broadcast.putExtra("ExtraConnectionFlowState", ConnectionFlowState.Connected.toString());
        sendBroadcast(broadcast);

        AssetVersion assetVersion = ha.getFirmwareVersion();
        // Compared with currentFirmware; the checks below act on results 2 and 1.
        int compVer = assetVersion.compareTo(FirmwareUpdateState.currentFirmware);

        // Firmware with major version 99 skips all three checks.
        if (assetVersion.getMajor() != 99) {

            // Each check below sends its own flow state and returns. The program broadcasts and
            // onDeviceReady are then skipped for this device.
            if (DeviceLabels.toBoolean(ha.getModel())) {
                broadcast = new Intent("ActionConnected");
                broadcast.putExtra("ExtraConnectionState", getConnectionState3().name());
                broadcast.putExtra("ExtraHaDevice", result);
                broadcast.putExtra("ExtraConnectionFlowState", ConnectionFlowState.INSTALL_COMPLEMENTARY_APP.toString());
                sendBroadcast(broadcast);
                return;
            }
            // A result of 2 reports HaUpdateNeeded. A result of 1 reports AppUpdateNeeded only
            // when the private label is 0, 1 or 2.
            if (compVer == 2) {
                broadcast = new Intent("ActionConnected");
                broadcast.putExtra("ExtraConnectionState", getConnectionState3().name());
                broadcast.putExtra("ExtraHaDevice", result);
                broadcast.putExtra("ExtraConnectionFlowState", ConnectionFlowState.HaUpdateNeeded.toString());
                sendBroadcast(broadcast);
                return;
            }
            if (compVer == 1 && hasValidProgramKey(ha)) {
                broadcast = new Intent("ActionConnected");
                broadcast.putExtra("ExtraHaDevice", result);
                broadcast.putExtra("ExtraConnectionFlowState", ConnectionFlowState.AppUpdateNeeded.toString());
                sendBroadcast(broadcast);
                return;
            }
        }

        /*
         * Continue only if any hearing aid is ready.
         */
        HaDevice ha0 = getLeftFitting();
        HaDevice ha1 = getRightFitting();
        // Here populated means at least one side is ready, not the isPopulated test.
        boolean populated = (isReady(ha0)) || (isReady(ha1));

        if (populated) {

            // Without an opposite device the state goes out at once. With one, it is held back
            // when both aids are connected (TwoOfTwo) and the opposite side's recorded firmware
            // compares as 2 against currentFirmware.
            if (ha2 == null) {
                broadcastConnectionState(ha.getSide(), ConnectionFlowState.ConnectedAndInitialized);
            } else if (ConnectionState.TwoOfTwo != getConnectionState3()
                    || (ha2.getSide().equals(Side.Left) ? FirmwareUpdateState.leftListeners.b() : FirmwareUpdateState.rightListeners.b()).compareTo(FirmwareUpdateState.currentFirmware) != 2
                    || ConnectionState.LeftOfTwo == getConnectionState3() || ConnectionState.RightOfTwo == getConnectionState3()) {
                broadcastConnectionState(ha.getSide(), ConnectionFlowState.ConnectedAndInitialized);
            }

        }

        // Reached on every path that did not return in the firmware checks.
        deviceManager.onDeviceReady(deviceId);

        // The list goes out here if long key programs were added and no earlier broadcast sent it.
        if (hasLongKeys && sent == false) {
            new ProgramListBroadcaster(this, (ArrayList<ProgramSettings>) getPrograms()).send();
        }

        // The current program is broadcast when only this side has an adjustable program. The list
        // is attached unless the key was changed above.
        if (populated && isReady(ha) && isReady(ha2) &&
                ha.hasAdjustableProgram() && !ha2.hasAdjustableProgram()) {
            ProgramBroadcaster sender = new ProgramBroadcaster(this, ha, ha2, ha.getVolumeSettings(),
                    muteController, volumeController, getConnectionState3());
            if (newKey == false) {
                sender.setProgramList((ArrayList<ProgramSettings>) getPrograms());
            }
            sender.send();
        }
    }

    /**
     * Called when the program of a device changes.
     */
    @Override
    public synchronized void applySettingsForced(String deviceId, DeviceData data, boolean updateSlider) {

        HaDevice result = devices.get(deviceId);
        if (result == null) {
            Logger.logDebug(TAG13, "onProgramChange() | " + describeDevice(result) + " not initialized - discarding");
            return;
        }
        Logger.logVerbose(TAG13, "onProgramChange() | " + describeDevice(result) + ", blockResponse: " + updateSlider + ", " + data);
        HaDevice ha2 = getDevice(result.getSide().equals(Side.Right) ? Side.Left : Side.Right);
        long now = new Date().getTime();

        boolean ignoreSpinner = false;

        // Only calls with updateSlider set go through the 1000 ms window. If the last accepted
        // report was at 10000 and this one is at 10600, it is ignored for sending and the stored
        // time stays 10000.
        if (updateSlider) {

            if (lastProgramChangeTimes.containsKey(deviceId) && now < lastProgramChangeTimes.get(deviceId).getTimeMillis() + 1000L) {
                log("onProgramChange(" + deviceId + "," + data.getProgramKey() + ", wups = " + data.getWupsVolume() + " ) IGNORED!");
                ignoreSpinner = true;
            }

            if (!ignoreSpinner) {
                log("onProgramChange(" + deviceId + "," + data.getProgramKey() + ", wups = " + data.getWupsVolume() + " ) time = " + now);
                lastProgramChangeTimes.put(deviceId, new TimedValue(data.getProgramKey(), now));

            }
        }

        refreshProgramGroups();
        // sendProgram is true on the first call, or when the key differs from the last one seen
        // and the report was not ignored.
        boolean sendProgram = lastProgramKey == -1;
        sendProgram |= lastProgramKey != result.getVolumeSettings().getProgramKey() && !ignoreSpinner;
        ProgramBroadcaster sender = new ProgramBroadcaster(this, result, ha2, data,
                muteController, volumeController, getConnectionState3());
        sender.setSendProgram(sendProgram);
        sender.send();

        // The stored key is updated even for ignored reports, so a later report with the same key
        // does not send the change again.
        if (lastProgramKey == -1 || lastProgramKey != result.getVolumeSettings().getProgramKey()) {
            // Store the current key
            lastProgramKey = result.getVolumeSettings().getProgramKey();
        }
    }

    /**
     * Called when a program has been read from the device.
     */
    @Override
    public synchronized void updateDevice(String deviceId, DeviceProgram program) {

        HaDevice ha = devices.get(deviceId);

        List<DeviceProgram> programs = ha.getPrograms();
        // ok stays false until the first program has been stored.
        boolean ok = programs != null && !programs.isEmpty();

        if (program == null) {
            // A null program ends the program read.
            log("onProgramRead() | " + DeviceLabels.describe(ha) + " null");
            // After the null, the link moves on with onMixerChanged whether or not every location
            // was filled.
            deviceManager.onMixerChanged(deviceId);
        } else if (!ok && program.getProgramKey() > 0) {

            // Before anything is stored, a program with a key above 0 is skipped and the next one
            // is requested. So the first stored program has key 0 or below.
            deviceManager.readNextProgram(deviceId);
            log("onProgramRead() | " + DeviceLabels.describe(ha) + ", bad programKey read " + program.getProgramKey() + " - looping");

        } else {

            log("onProgramRead() | " + DeviceLabels.describe(ha) + ", " + program.toString());

            if (ha.getPrograms() == null) {
                ha.setPrograms(new ArrayList<DeviceProgram>());
            }
            // Once there are as many programs as locations, the list is sorted and the read
            // finishes; the program in hand is not added.
            if (ha.getPrograms().size() == ha.getProgramLocations().size()) {
                Collections.sort(ha.getPrograms(), DeviceProgram.BY_PROGRAM_KEY);
                deviceManager.onMixerChanged(deviceId);
            } else if (ha.getPrograms().size() < ha.getProgramLocations().size()) {
                // Otherwise the program is appended and takes the location and icon at its index,
                // so the third program gets locations[2] and icons[2]. Then the next program is
                // read.
                ha.getPrograms().add(program);
                int location1 = ha.getPrograms().size() - 1;
                ha.getPrograms().get(location1).setLocation(ha.getProgramLocations().get(location1));
                ha.getPrograms().get(location1).setIcon(ha.getProgramIcons().get(location1));
                deviceManager.readNextProgram(deviceId);
            }
        }
    }

    /**
     * Called when the software revision of a device has been read.
     */
    @Override
    public synchronized void applyConfig(String deviceId, AssetVersion version) {
        log("onSoftwareRevisionRead(" + deviceId + ", " + version + ")");
        HaDevice ha = devices.get(deviceId);

        // The version is stored on the device and passed to FirmwareUpdateState's left or right
        // listener. Any side other than Left counts as right.
        ha.setFirmwareVersion(version);

        if (Side.Left.equals(ha.getSide())) {
            FirmwareUpdateState.leftListeners.a(version);
        } else {
            FirmwareUpdateState.rightListeners.a(version);
        }

        deviceManager.perform(GattIds.softwareRevisionId(deviceId));

    }

    @Override
    public void renameDevice(String deviceId, String manufacturer) {
        log("onManufacturorRead() | " + manufacturer);
        HaDevice ha = devices.get(deviceId);
        // The manufacturer is stored first because isDeviceConnected reads it to set the private
        // label.
        ha.setManufacturer(manufacturer);
        isDeviceConnected(ha);
        // The firmware step is then closed and the device data read started.
        deviceManager.onFirmwareDone(deviceId);
        deviceManager.readDeviceData(deviceId);
    }

    @Override
    public synchronized void setChannelGains(String deviceId, List<Integer> programLocations, List<Integer> programIcons) {
        log("onProgramListRead(" + deviceId + ", " + programLocations + ", " + programIcons + ")");
        HaDevice ha = devices.get(deviceId);
        // New lists are created, and icons are read by the same index as locations, so
        // programIcons must be at least as long as programLocations.
        ha.setProgramLocations(new ArrayList<Integer>(programLocations.size()));
        ha.setProgramIcons(new ArrayList<Integer>(programIcons.size()));
        for (int i = 0; i < programLocations.size(); i++) {
            ha.getProgramLocations().add(programLocations.get(i));
            ha.getProgramIcons().add(programIcons.get(i));
        }
        // Starts the per-program reads; updateDevice asks for each further program.
        deviceManager.readNextProgram(deviceId);
    }

    @Override
    public synchronized void setFittingData(String deviceId, List<DeviceProgram> personalPrograms, List<Integer> personalLocations, List<Integer> personalIcons) {
        // Lists reported while applyProgramGroups runs are ignored, so they do not replace the
        // lists that method is building.
        if (updatingPrograms) {
            return;
        }
        HaDevice ha = devices.get(deviceId);
        ha.setPersonalProgramLocations(personalLocations);
        ha.setPersonalProgramIcons(personalIcons);
        ha.setPersonalPrograms(personalPrograms);
        // After the lists are stored, the groups are rebuilt and the merged list is broadcast.
        refreshProgramGroups();
        new ProgramListBroadcaster(this, programList).send();
    }

    @Override
    public void setEnabled (boolean enabled) {
        HaDevice ha1 = getLeftFitting(), ha2 = getRightFitting();
        // Each side is passed the other as partner, so either one can get mute level 1 when its
        // partner has an adjustable program.
        setMuteState(ha1, ha2, enabled);
        setMuteState(ha2, ha1, enabled);
    }

    @Override
    public void setEqualizer3(int[] finetuning) {
        for (HaDevice ha : devices.values()) {
            if (isReady(ha)) {
                // Every ready device gets the same values, and setEqualizer4 rebuilds the groups
                // once per device.
                setEqualizer4(ha, finetuning);
            }
        }
    }

    /**
     * Enters demo mode and reconnects.
     */
    @Override
    public void connectAll() {
        log("enterDemoMode()");
        // Demo mode is set before DeviceFactory.create runs.
        AppConfig.serverMode = AppConfig.AppMode.DEMO;
        devices.clear();
        // Known devices are dropped and the service is detached from the old link before the new
        // link is created.
        deviceManager.removeListener(this);
        deviceManager = DeviceFactory.create(this, this);
        // refresh clears the map again and starts the new link with onInit.
        refresh();
    }

    /**
     * Selects a program for the hearing instruments.
     *
     * @param programKey the key of the selected program
     */
    @Override
    public void selectProgram(int programKey) {
        // Groups are rebuilt first so that getCurrentProgram reads the current merged list.
        refreshProgramGroups();
        // Read before any device changes its key, so this is the program being left; setProgram2
        // uses it to decide whether volumes are synced.
        ProgramSettings program = getCurrentProgram();
        // Two passes: every complete device switches its local state before any switch request
        // goes out, so the broadcasts in setProgram2 see both devices on the new key.
        for (HaDevice device : devices.values()) {
            if (isPopulated(device)) {
                updateDeviceOnProgramChange2(device, programKey);
            }
        }
        for (HaDevice device : devices.values()) {
            setProgram2(device, programKey, program);
        }
    }

    @Override
    public void updatePersonalProgram(int basedOnProgramKey, int smartSpeakA) {
        log("updatePersonalProgram() | basedOnProgramKey = " + basedOnProgramKey + ", smartSpeakA: " + smartSpeakA);
        for (HaDevice device : devices.values()) {
            if (isReady(device)) {
                // The program is found by key and its index by location. This works because
                // personal programs use their key as location (see buildProgramData and
                // removeDevice); the key must be in the location list.
                DeviceProgram personalProgram = device.findProgram(basedOnProgramKey);
                // B is derived again from the new A value, as in buildProgramData.
                int b2 = SettingsHelper.findAvailableValue(device, smartSpeakA);
                personalProgram.setSmartSpeakA(smartSpeakA);
                personalProgram.setSmartSpeakB(b2);
                int index = device.getPersonalProgramLocations().indexOf(basedOnProgramKey);
                device.getPersonalPrograms().set(index, personalProgram);
                deviceManager.onProgramUpdated(device, personalProgram);
            }
        }
    }

    /***
     * Called when a device has disconnected.
     *
     * @param deviceId the id of the disconnected device
     */
    @Override
    public synchronized void disconnect(String deviceId) {

        HaDevice ha = devices.get(deviceId);
        if (ha != null) {
            log("onDisconnected() | " + ha.getSide().name() + ", " + deviceId);
            // The entry stays in the map, marked inactive with program key 0.
            ha.setActive(false);
            ha.getVolumeSettings().setProgramKey(0);
        } else {
            log("onDisconnected() | " + deviceId + ", ghost disconnect?");
        }
        // No hearing aids?
        if (devices.isEmpty()) {
            // An empty map means no aid is known, so no side is given.
            broadcastConnectionState(null, ConnectionFlowState.NoHearingAids);
        } else if (findSelectedDevice() == null) {
            // Do not keep the list of programs around
            // if we have no connected devices.
            programList.clear();
            // With no ready device, the merged list is cleared and both sides are reported as not
            // connected.
            broadcastConnectionState(Side.Both, ConnectionFlowState.NotConnected);
        } else {
            // A side needs an update when its listener's version compares as 2 against
            // currentFirmware. A missing listener or version counts as no update.
            boolean leftNeedsUpdate = FirmwareUpdateState.leftListeners != null && FirmwareUpdateState.leftListeners.b() != null &&
                    2 == FirmwareUpdateState.leftListeners.b().compareTo(FirmwareUpdateState.currentFirmware);
            boolean rightNeedsUpdate = FirmwareUpdateState.rightListeners != null && FirmwareUpdateState.rightListeners.b() != null &&
                    2 == FirmwareUpdateState.rightListeners.b().compareTo(FirmwareUpdateState.currentFirmware);

            ConnectionState connectionState = getConnectionState3();
            // For example, TwoOfTwo with the left needing an update gives false (HaUpdateNeeded).
            // LeftOfTwo with the left needing an update also gives false. LeftOfTwo with only the
            // right needing an update gives true.
            boolean asExpected = !leftNeedsUpdate && !rightNeedsUpdate ||
                    (ConnectionState.TwoOfTwo != connectionState);
            asExpected &= !leftNeedsUpdate || ConnectionState.LeftOfTwo != connectionState;
            asExpected &= !rightNeedsUpdate || ConnectionState.RightOfTwo != connectionState;

            // The side is null when the id was unknown.
            Side side = ha == null ? null : ha.getSide();
            if (asExpected) {
                broadcastConnectionState(side, ConnectionFlowState.ConnectedAndInitialized);
            } else {
                broadcastConnectionState(side, ConnectionFlowState.HaUpdateNeeded);
            }
        }
    }

    /**
     * Called when an RSSI value has been read. Sends proximity and
     * trend to the registered client and requests the next value.
     *
     * @param deviceId the device id
     * @param rssi the RSSI value
     */
    @Override
    public void setMode(String deviceId, int rssi) {
        // After unregisterClient, nothing more is requested, which ends the poll loop.
        if (!rssiEnabled) {
            return;
        }
        HaDevice ha = devices.get(deviceId);
        if (ha == null) {
            return;
        }

        Side side = ha.getSide();
        // registerClient must have created a tracker for this device. The tracker turns the
        // reading into a point whose row is sent as proximity and whose column is sent as trend.
        RssiLevelTracker tracker = rssiTrackers.get(deviceId);
        Point2 rssiPoint = tracker.update(rssi);
        Message message = Message.obtain();
        message.arg1 = 103;
        Bundle data = new Bundle();
        data.putString("ExtraDeviceSide", side.name());
        data.putInt("ExtraProximity", rssiPoint.getRow());
        data.putInt("ExtraTrend", rssiPoint.getColumn());
        message.setData(data);
        try {
            // A RemoteException from the client is logged, and polling continues.
            rssiMessengers.get(deviceId).send(message);
        } catch (RemoteException pException) {
            Logger.logError(TAG13, "onRssiValueRead(" + side + ")", pException);
        }

        // The next reading is requested from a new thread after 100 ms, so this callback returns
        // at once. An interrupt during the sleep is printed, and the request still goes out.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);    // wait 100 milliseconds before requesting the next value
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                deviceManager.onPollStart(deviceId);
            }
        });
        thread.start();

    }

    /**
     * Called when the data of a device changes, such as program or volume.
     *
     * @param deviceId  the device id to update
     * @param data  the changed data
     */
    @Override
    public synchronized void removeSettings(String deviceId, DeviceData data) {

        log("onDeviceDataChanged() | id: " + deviceId + ", " + data);

        final long now = new Date().getTime();

        // Two windows apply: 2000 ms after setProgram2 switched to a program that is not long key,
        // and 2000 ms after an accepted program report. During either window the report is only
        // logged, and the local state is not updated.
        if (lastVolumeChangeTimes.containsKey(deviceId) && now < lastVolumeChangeTimes.get(deviceId).getTimeMillis() + 2000L) {
            log("onDeviceDataChanged(" + deviceId + "," + data.getProgramKey() + ", wups = " + data.getWupsVolume() + " ) IGNORED1!");

        } else if (lastProgramChangeTimes.containsKey(deviceId) && now < lastProgramChangeTimes.get(deviceId).getTimeMillis() + 2000L) {
            log("onDeviceDataChanged(" + deviceId + "," + data.getProgramKey() + ", wups = " + data.getWupsVolume() + " ) IGNORED2!");

        } else {

            HaDevice current = devices.get(deviceId);
            HaDevice opposite = getDevice(current.getSide().equals(Side.Right) ? Side.Left : Side.Right);

            ProgramSettings currentProgram = getCurrentProgram();

            // These flags compare against the stored settings before they are replaced below.
            boolean soundInVolCtrlChanged = current.getVolumeSettings().getSoundInVolume() != data.getSoundInVolume();
            boolean micVolCtrlChanged = current.getVolumeSettings().getMicVolume() != data.getMicVolume();

            // When mic and sound-in changed together on an enabled current program, the new levels
            // array is stored and a mixer broadcast is sent.
            if (soundInVolCtrlChanged && micVolCtrlChanged && currentProgram.isEnabled()) {

                log("onDeviceDataChanged() | VolumeControlMode.SOUND_IN and VolumeControlMode.MIC Changed");
                current.getVolumeSettings().setVolumeLevels(data.getVolumeLevels());

                new SoundMixerBroadcaster(this, current).send();
            }

            // The old volume and the change flags are taken before the settings are replaced. The
            // mute check compares against the device's volumeLevel, which holds its mute level.
            int oldVolume = current.getVolumeSettings().getVolumeLevels()[current.getCurrentProgram().getVcMode()];
            boolean programChanged = data.getProgramKey() != current.getVolumeSettings().getProgramKey();
            boolean muteStateChanged = data.getMute() != current.getVolumeLevel();
            boolean batteryChanged = data.getBatteryLevel() != current.getVolumeSettings().getBatteryLevel();

            // Check if finetuning has been updated
            boolean equalizerChanged = data.getFinetuningLow() != current.getVolumeSettings().getFinetuningLow()
                    || data.getFinetuningMid() != current.getVolumeSettings().getFinetuningMid()
                    || data.getFinetuningHigh() != current.getVolumeSettings().getFinetuningHigh();

            current.setVolumeSettings(data.copy());
            DeviceProgram currentDeviceProgram = current.getCurrentProgram();

            // The merged list is computed before refreshProgramGroups replaces programList, so a
            // size difference shows that programs were added or removed.
            List<ProgramSettings> mergedList = ProgramMerger.mergeAndDiff(devices.values()).getItems();
            boolean programListChanged = programList.size() != mergedList.size();

            refreshProgramGroups();

            /*
               The program has changed: reset the volume settings and
               broadcast the program change.
             */
            if (programChanged && currentDeviceProgram != null) {
                // A long key program restores its stored mic, sound-in and speaker volumes into a
                // new levels array.
                if(currentDeviceProgram.isLongKeyProgram()){

                    current.getVolumeSettings().getVolumeLevels()[currentDeviceProgram.getVcMode()] = current.getAudioSettings().getNeutralStep()[currentDeviceProgram.getVcMode()];
                    current.getVolumeSettings().setMicVolume(currentDeviceProgram.getMicVolume());
                    current.getVolumeSettings().setSoundInVolume(currentDeviceProgram.getSoundInVolume());
                    current.getVolumeSettings().setVolumeLevels(new int[]{
                            0,
                            0,
                            currentDeviceProgram.getMicVolume(),
                            currentDeviceProgram.getSoundInVolume(),
                            currentDeviceProgram.getSpeakerVolume()
                    });

                } else {

                    // Other programs get the neutral step for their channel, mic and sound-in.
                    current.getVolumeSettings().getVolumeLevels()[currentDeviceProgram.getVcMode()] = current.getAudioSettings().getNeutralStep()[currentDeviceProgram.getVcMode()];
                    current.getVolumeSettings().setMicVolume(current.getAudioSettings().getNeutralStep2());
                    current.getVolumeSettings().setSoundInVolume(current.getAudioSettings().getNeutralStep3());
                }

                // When the merged programs hold a DEX id and the list size is unchanged, the
                // program broadcast is held back. Otherwise it goes out, with the list attached if
                // its size changed.
                boolean dexDetected = hasDexModeProgram(mergedList) && !programListChanged;
                if (!dexDetected) {
                    ProgramBroadcaster sender = new ProgramBroadcaster(this, current, opposite, current.getVolumeSettings(), muteController,
                            volumeController, getConnectionState3());
                    if (programListChanged) {
                        sender.setProgramList(programList);
                    }
                    sender.send();
                } else {
                    Logger.logDebug(TAG13, "onDeviceDataChanged() | Don't post program changes, one HA is still in dex mode");
                }
            }


            // A volume change counts only without a program change. It compares the reported level
            // at the program's vcMode with the level stored before.
            boolean volumeChanged = !programChanged && (data.getVolumeLevels()[currentDeviceProgram.getVcMode()] != oldVolume);

            if (!programChanged && (volumeChanged || volumeChanging)) {

               int volumeLevelV2 = data.getVolumeLevels()[current.getCurrentProgram().getVcMode()];

                // The entry is queued unless the volume debouncer reports a pending level. With
                // volumeChanging set, an unchanged level is queued as well.
                if (!volumeController.hasChanged(current, volumeLevelV2)) {
                    VolumeEventDispatcher.VolumeEntry entry = new VolumeEventDispatcher.VolumeEntry();
                    entry.setSide(current.getSide());
                    entry.setVolume(data.getVolumeLevels()[currentDeviceProgram.getVcMode()]);
                    broadcaster.add2(entry);
                    log("onDeviceDataChanged.volume(" + deviceId + ", " + entry.getVolume() + ") sendBroadcast");
                }
            }

            // Check if mute state have been changed.
            if (!programChanged && muteStateChanged) {

                int expectedMuteState = data.getMute();
                // Without a pending mute, the reported value is taken. With one, the pending value
                // stays on the device. Both cases broadcast.
                if (!muteController.hasChanged(current, expectedMuteState)) {

                    current.setVolumeLevel(expectedMuteState);

                    // Update UI
                    log("onDeviceDataChanged() | Mute changed");
                    new MutedStateBroadcaster(this, current, opposite).send();

                } else {

                    int previous = muteController.getPendingValue(current);
                    current.setVolumeLevel(previous);

                    // Update UI
                    log("onDeviceDataChanged() | Mute changed");
                    new MutedStateBroadcaster(this, current, opposite).send();
                }
            }
            if (equalizerChanged) {
                log("onDeviceDataChanged() | Finetuning changed");
                // The three bands are stored on the device before the broadcaster reads it.
                current.setVolumeValues(data.getFinetuningLow(), data.getFinetuningMid(), data.getFinetuningHigh());
                Finetuning level = new Finetuning();
                level.first = data.getFinetuningLow();
                level.second = data.getFinetuningMid();
                level.third = data.getFinetuningHigh();
                new FinetuningBroadcaster(this, current).send();
            }
            if (batteryChanged) {
                current.getVolumeSettings().setBatteryLevel(data.getBatteryLevel());
                new BatteryBroadcaster(this, current).send();
            }
            log("onDeviceDataChanged() | PersonalPrograms: " + ProgramMerger.joinLines(current.getPersonalPrograms()));
        }

    }

    /**
     * Called when a personal program has been read from the device.
     */
    @Override
    public synchronized void removeDevice(String deviceId, DeviceProgram personalProgram) {
        HaDevice ha = devices.get(deviceId);
        if (ha.getPersonalPrograms() == null) {
            ha.setPersonalPrograms(new ArrayList<DeviceProgram>());
        }
        // A null program ends this device's personal reads and moves on to the configuration read.
        if (personalProgram == null) {
            log("onPersonalProgramRead() | " + ha.getSide() + "(" + deviceId + ") null");
            deviceManager.readDeviceConfig(deviceId);
        } else {
            log("onPersonalProgramRead() | " + ha.getSide() + "(" + deviceId + ") " + personalProgram.toString());
            // With every location filled, the list is sorted by key. Each program takes its key as
            // location and the icon at that key's position in the old list. For example, locations
            // [130, 128] with icons [7, 9] give key 128 icon 9 and key 130 icon 7.
            if (ha.getPersonalPrograms().size() == ha.getPersonalProgramLocations().size()) {
                Collections.sort(ha.getPersonalPrograms(), DeviceProgram.BY_PROGRAM_KEY);
                List<Integer> locations0 = ha.getPersonalProgramLocations();
                List<Integer> icons = ha.getPersonalProgramIcons();
                for (DeviceProgram program : ha.getPersonalPrograms()) {
                    program.setLocation(program.getProgramKey());
                    program.setIcon(icons.get(locations0.indexOf(program.getProgramKey())));
                }
                // The location and icon lists are rebuilt in sorted order, so each location equals
                // its program key.
                locations0.clear();
                icons.clear();
                for (DeviceProgram program : ha.getPersonalPrograms()) {
                    locations0.add(program.getProgramKey());
                    icons.add(program.getIcon());
                }
                Logger.logDebug(TAG13, ProgramMerger.joinLines(ha.getPersonalPrograms()));
                deviceManager.readDeviceConfig(deviceId);
            } else if (ha.getPersonalPrograms().size() < ha.getPersonalProgramLocations().size()) {
                // Otherwise the vcMode is resolved from the program and device before it is
                // stored, and then the next program is requested.
                personalProgram.setVcMode(SettingsHelper.resolveVolume(personalProgram, ha));
                ha.getPersonalPrograms().add(personalProgram);
                deviceManager.readNextPersonalProgram(deviceId);
            }
        }
    }

    /**
     * Called when the personal program list has been read; stores the
     * locations and icons and reads the personal programs.
     */
    @Override
    public synchronized void setProgramGains(String deviceId, List<Integer> personalProgramLocations, List<Integer> personalProgramIcons) {
        log("onPersonalProgramListRead(" + deviceId + ", locations" + personalProgramLocations + ", icons" + personalProgramIcons + ")");
        HaDevice ha = devices.get(deviceId);
        // New lists are created, and icons are read by the same index, so the icon list must be at
        // least as long as the location list.
        ha.setPersonalProgramLocations(new ArrayList<Integer>());
        ha.setPersonalProgramIcons(new ArrayList<Integer>());
        for (int i = 0; i < personalProgramLocations.size(); i++) {
            ha.getPersonalProgramLocations().add(personalProgramLocations.get(i));
            ha.getPersonalProgramIcons().add(personalProgramIcons.get(i));
        }
        deviceManager.readNextPersonalProgram(deviceId);
    }

    /**
     * Returns true if the current program on the requested side can be used.
     *
     * @param side the side to verify the currently selected program for
     * @return true if the current program can currently be used
     */
    @Override
    public boolean isConnected(final Side side) {
        HaDevice ha1 = getDevice(side);
        HaDevice ha2 = getDevice(side.equals(Side.Left) ? Side.Right : Side.Left);
        boolean ok = ha1 != null && ha1.isReady();
        if (ok) {
            // The opposite side decides when it is ready and has an adjustable program; otherwise
            // this side's own program decides. The result is false when this side is not ready.
            ok = ha2 == null || !ha2.isReady() || !ha2.hasAdjustableProgram() ?
                    ha1.canUseCurrentProgram() :
                    ha2.canUseCurrentProgram();
        }
        return ok;
    }

    /**
     * Returns true if the supplied program key can be used on the supplied side.
     */
    public boolean isProgramMuted(final Side side, final int key) {
        HaDevice ha1 = getDevice(side);
        HaDevice ha2 = getDevice(side.equals(Side.Left) ? Side.Right : Side.Left);
        boolean ok = ha1 != null && ha1.isReady();
        if (ok) {
            // Same choice of device as isConnected, but it tests the given key instead of the
            // current program.
            ok = ha2 == null || !ha2.isReady() || !ha2.hasAdjustableProgram() ?
                    ha1.canUseProgramById(key) :
                    ha2.canUseProgramById(key);
        }
        return ok;
    }

    /**
     * Returns the battery level for one of the hearing aids.
     *
     * @param side the hearing aid side to get the battery level for
     * @return the battery level
     */
    @Override
    public int getBatteryLevel(Side side) {
        HaDevice ha = getDevice(side);
        // A missing or not-ready side reports 90.
        return ha != null && ha.isReady() ? ha.getVolumeSettings().getBatteryLevel() : 90;
    }

    @Override
    public void disconnectAll() {
        log("exitDemoMode()");
        // The current link gets onRetry before the mode returns to live and a new link is created.
        disconnect3();
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
        deviceManager = DeviceFactory.create(this, this);
    }

    /**
     * Removes a custom program from all hearing aids.
     *
     * @param key the program key
     */
    @Override
    public void removeProgram(int key) {
        HaDevice opposite;
        // The program and whether it is current are both read before any device changes.
        ProgramSettings selected = getProgram2(key);
        boolean currentProgramDeleted = isSelectedProgram(key);
        if (selected != null) {
            for (HaDevice device : devices.values()) {
                if (currentProgramDeleted) {
                    // When the current program is removed, each device first takes the local state
                    // of the program's volume key, and then the personal program is removed.
                    updateDeviceOnProgramChange2(device, selected.getVolumeKey());
                }
                device.removePersonalProgram(key);
            }
        }
        refreshProgramGroups();
        // A ready device is required here; its current settings go out in one program broadcast.
        HaDevice result = findSelectedDevice();
        opposite = getOppositeDevice(result.getSide());
        ProgramBroadcaster sender = new ProgramBroadcaster(this, result,
                opposite,
                result.getVolumeSettings(), muteController,
                volumeController, getConnectionState3());
        sender.send();
        // The link is told about the removal only for ready devices.
        for (HaDevice device : devices.values()) {
            if (isReady(device)) {
                deviceManager.onProgramRemoved(device.getDeviceId(), key);
            }
        }
    }

    @Override
    public synchronized void startScan(String deviceId) {
        log("onDeviceConnected(" + deviceId + ")");
        deviceManager.onDeviceStateChanged(deviceId);
    }

    @Override
    public synchronized void saveSettings(String deviceId, DeviceData data) {
        HaDevice current = devices.get(deviceId);
        if (current != null) {
            // oldVolume holds the reported level at the current program's vcMode. It is queued
            // unless the volume debouncer reports a pending level.
            int oldVolume = data.getVolumeLevels()[current.getCurrentProgram().getVcMode()];
            if (!volumeController.hasChanged(current, oldVolume)) {
                VolumeEventDispatcher.VolumeEntry entry = new VolumeEventDispatcher.VolumeEntry();
                entry.setSide(current.getSide());
                entry.setVolume(oldVolume);
                this.broadcaster.add2(entry);
                log("onVolumeChange(" + deviceId + ", " + entry.getVolume() + ") sendBroadcast");
            }
        }
    }

 /***
  * Collects the settings of a program on both sides.
  *
  * @param programKey the program key
  * @return a settings object
  */
    @Override
    public com.dornevia.falcon.service.rssi.ProgramSettings getDeviceInfo(int programKey) {
        // The left side fills the primary slot and the right side the secondary slot, each with
        // the isProgramMuted result and the volume for the key.
        ProgramSlot primary = new ProgramSlot(isProgramMuted(Side.Left, programKey), getProgramVolume(Side.Left, programKey));
        ProgramSlot secondary = new ProgramSlot(isProgramMuted(Side.Right, programKey), getProgramVolume(Side.Right, programKey));
        Finetuning fineTuning = getDeviceTuning(programKey);
        com.dornevia.falcon.service.rssi.ProgramSettings result = new com.dornevia.falcon.service.rssi.ProgramSettings();
        result.setPrimary(primary);
        result.setSecondary(secondary);
        // Finetuning third, first and second go to width, offset and length; height is the sound
        // mixer percentage.
        result.setWidth(fineTuning.third);
        result.setOffset(fineTuning.first);
        result.setLength(fineTuning.second);
        result.setHeight(getSoundMixerLevel(programKey));
        return result;
    }

    @Override
    public void refresh() {
        log("connect()");
        // The map is cleared before onInit so that devices are rebuilt from fresh reads.
        devices.clear();
        deviceManager.onInit();
    }

    @Override
    public void unregisterClient(Side side) {
        // The side is not used; RSSI handling stops for both sides.
        rssiEnabled = false;
    }

    @Override
    public synchronized void stopScan(String deviceId) {
        log("onCompatibleDeviceConfirmed(" + deviceId + ")");
        deviceManager.perform(GattIds.compatibleDeviceId(deviceId));
        HaDevice ha = devices.get(deviceId);
        // The side is null when the id is unknown.
        broadcastConnectionState(ha == null ? null : ha.getSide(), ConnectionFlowState.Connecting);
    }

    /**
     * Called when the sound mixer of a device changes.
     */
    @Override
    public synchronized void restoreSettings(String deviceId, DeviceData data) {
        HaDevice ha = devices.get(deviceId);
        if (ha != null) {
            log("onSoundMixerChange() | VolumeControlMode.SOUND_IN and VolumeControlMode.MIC Changed");
            // Only a broadcast is sent; the reported data is not stored here.
            new SoundMixerBroadcaster(this, ha).send();
        }
    }

    @Override
    public synchronized void sendSettings(String deviceId, DeviceData data) {
        log("onEqualizerChange()");
        HaDevice ha2 = devices.get(deviceId);
        if (isReady(ha2)) {
            // Groups are rebuilt before the finetuning broadcast.
            refreshProgramGroups();
            new FinetuningBroadcaster(this, ha2).send();
        }
    }

    public int getSoundMixerLevel(int programKey) {

        int percent = 0;
        HaDevice ha0 = getLeftFitting();
        HaDevice ha1 = getRightFitting();
        // The right side is the default. The left is used when the right is not ready, or when
        // both are ready and the pair's program for the key is enabled; with both ready and the
        // program not enabled, the right side is used.
        HaDevice ha = ha1;

        if (isReady(ha0)) {
            if (ha1 != null && ha1.isReady() && ha0.isReady()) {
                ProgramSettings selected = ProgramSettings.createFromPair(ha0.findProgram(programKey),
                        ha0, ha1);
                if (selected.isEnabled()) {
                    ha = ha0;
                }
            } else {
                ha = ha0;
            }
        }
        if (ha != null && ha.isReady()) {
            // The percentage comes from the program under the given key, not the current one.
            ProgramPosition mPosition = new ProgramPosition(ha, ha.findProgram(programKey));
            percent = mPosition.getPercent();
            log("getSoundMixer() | percentage = " + percent);
        }
        return percent;
    }

    /**
     * Returns the finetuning of the program with the given key.
     *
     * @return the finetuning
     */
    public Finetuning getDeviceTuning(int programKey) {
        // Reads from the merged list. An unknown key gives a default Finetuning.
        for (ProgramSettings program : programList) {
            if (program.getProgramKey() == programKey) {
                return new Finetuning(program.getFinetuning());
            }
        }
        return new Finetuning();
    }

    /**
     * Returns the flow state of the hearing instruments
     * handled by the application.
     */
    @Override
    public ConnectionFlowState getFittingSettings() {
        return connectionFlowState;
    }

    /**
     * Returns a list of programs from the connected
     * hearing instruments.
     *
     * @return a list of programs
     */
    @Override
    public List<ProgramSettings> getPrograms() {
        // The returned list and its entries are new objects, built with the ProgramSettings copy
        // constructor.
        List<ProgramSettings> mirror = new ArrayList<ProgramSettings>(programList.size());
        for (ProgramSettings program : programList) {
            mirror.add(new ProgramSettings(program));
        }
        return mirror;
    }

    /**
     * Returns the currently selected program on the hearing
     * instruments.
     *
     * @return the currently selected program
     */
    @Override
    public ProgramSettings getCurrentProgram() {
        log("getSelectedProgram()");
        // Looks up the selected device's key in the merged list. The result is null when no device
        // is ready or the key is not listed.
        HaDevice selected = findSelectedDevice();
        ProgramSettings program = null;
        if (isReady(selected)) {
            int programKey = selected.getVolumeSettings().getProgramKey();
            program = getProgram2(programKey);
        } else {
            Logger.logDebug(TAG13, "getSelectedProgram() | returned null");
        }
        return program;
    }

    /**
     * Get the equalizer settings from a reference device
     * for the connection.
     *
     * @return the equalizer settings
     */
    @Override
    public Finetuning getConnectionState() {
        // Uses the finetuning of the selected device, or a default Finetuning when none is ready.
        HaDevice main = findSelectedDevice();
        if (isReady(main)) {
            return new Finetuning(main.getVolumeSettings().getFinetuning());
        } else {
            return new Finetuning();
        }
    }

    /**
     * Returns the volume step of the current program's volume
     * control mode on the selected device.
     *
     * @return the volume step
     */
    @Override
    public int getLeftVolume() {
        HaDevice main = findSelectedDevice();
        int volume = 0;
        if (main != null && main.isReady()) {
            // Takes the volume step for the current program's vcMode from the selected device's
            // audio settings. The result is 0 when none is ready.
            int currentVCMode = main.getCurrentProgram().getVcMode();
            volume = main.getAudioSettings().getVolumeStep(currentVCMode);
        }
        return volume;
    }

    /**
     * Returns the sound mixer percentage of the selected device.
     *
     * @return the sound mixer percentage
     */
    @Override
    public int getRightVolume() {
        HaDevice main = findSelectedDevice();
        int percent = 0;
        if (isReady(main)) {
            // Sound mixer percentage of the selected device's current program.
            ProgramPosition mPosition = new ProgramPosition(main);
            percent = mPosition.getPercent();
            log("getSoundMixer() | percentage = " + percent);
        }
        return percent;
    }

    /**
     * Disconnects from the hearing instruments.
     */
    public void disconnect3() {
        log("disconnect()");
        deviceManager.onRetry();
    }

    /**
     * Returns the connection state.
     *
     * @return an enum with the connection state
     */
    public ConnectionState getConnectionState3() {
        // Passes the left and right devices to the inherited getConnectionState.
        return getConnectionState(getLeftFitting(), getRightFitting());
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // Returns the binder of the messenger created in onCreate, through which requests reach
        // RequestHandler.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The link, debouncers, handler and volume dispatcher are all created here; Android runs
        // onCreate before onBind, so they exist before any client binds.
        deviceManager = DeviceFactory.create(this, this);
        volumeController = new LegacySideDebouncer();
        muteController = new SideDebouncer();
        messageHandler = new RequestHandler(this, new ReplyWriter());
        messenger = new Messenger(messageHandler);
        broadcaster = new VolumeEventDispatcher(this);

        /*
            Notifies interested listeners that the device service is available.
         */
        deviceManager.onCommand(new DeviceLink.Listener() {
            @Override
            public void onEvent() {
                // Sent when the link's listener reports its event.
                Intent update = new Intent("ActionDeviceComReady");
                sendBroadcast(update);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, the link gets onStart and then onStop.
        deviceManager.onStart();
        deviceManager.onStop();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * A value with the time it was recorded.
     */
    static class TimedValue {
        private int value;
        /**
         * Wall-clock time from Date, compared in milliseconds against the 1000 ms and 2000 ms
         * windows.
         */
        private long timeMillis;

        public TimedValue(final int value, final long time) {
            this.value = value;
            this.timeMillis = time;
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }
}
