/*
 * Simulates a link to one or two devices with no radio: device objects come from the static
 * HaRegistry, and each request is answered by changing those objects or calling back every
 * registered DeviceController, often from a short-lived thread after a sleep of 10 ms or more.
 * onInit must run before most instance methods, because it creates the devices map that they look
 * up by id. Firmware transfer is modeled per device id with a byte buffer and a write offset,
 * which requestWrite, writeFirmwareChunk, checkReadyWrite, confirmProgress and checkWriteCompleted
 * share; each reports a WriteStatus to the StatusListener registered through addCallback. A
 * connection state field is advanced by onConnectionChanged and updateConnectionState. Static
 * methods reach the most recently constructed instance to inject user actions such as program,
 * volume and side changes.
 */
package com.dornevia.falcon.service.device;

import android.os.Handler;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.service.DeviceController;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.firmware.StatusListener;
import com.dornevia.falcon.service.firmware.WriteStatus;
import com.dornevia.falcon.service.gatt.GattUuid;
import com.dornevia.falcon.service.deviceinfo.CharacteristicRequest;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are read and written both from the caller's thread and from worker threads started here,
 * through plain fields and HashMaps with no locking.
 */
public class DeviceSessionManager implements DeviceLink {
    private final boolean ready = true;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Set by each constructor call. The static methods act on whichever instance was built last,
     * and they do nothing while it is null.
     */
    private static DeviceSessionManager instance;
    /**
     * Receivers of every simulated event. The list starts with the controller passed to the
     * constructor and shrinks only through removeListener.
     */
    private final List<DeviceController> listeners;
    /**
     * One StatusListener per device id. A second addCallback for the same id replaces the first,
     * and firmware workers skip reporting for an id with none.
     */
    private final Map<String, StatusListener> characteristicCallbacks;
    /**
     * Per device id, the buffer that simulated firmware chunks are copied into. onInit allocates
     * 65536 bytes for each present side, and requestWrite replaces it with one of the requested
     * length.
     */
    private final Map<String, byte[]> firmwareBuffers;

    /**
     * Per device id, the number of firmware bytes written so far. It is both the next write
     * position in the buffer and the progress reported back, and updateConnectionState resets it
     * to 0.
     */
    private final Map<String, Integer> firmwareOffsets;
    /**
     * Null until onInit, which fills it with the present sides keyed by device id; selectSide can
     * add a side later.
     */
    private Map<String, HaDevice> devices;
    /**
     * Set by requestReset. The next finished chunk write reports chunkAccepted as false and clears
     * it, so one reset affects exactly one chunk.
     */
    private boolean resetPending = false;
    /**
     * These start as the registry's devices. onInit and selectSide may set either one to null to
     * leave that side out.
     */
    private HaDevice leftDevice, rightDevice;
    /**
     * Sent to listeners by onPollStart. ActivityMonitor steps it from -100 up by 10 to 0, then
     * jumps back to -100.
     */
    private int signalLevel = 0;
    /**
     * Time in ms of the latest onPollStart. ActivityMonitor keeps running while the current time
     * is less than 5000 ms past this value.
     */
    private long lastActivityTime = 0;
    /**
     * Keeps onPollStart from starting a second ActivityMonitor while one is still running.
     */
    private boolean timerRunning = false;
    /**
     * A Handler created without a Looper binds to the constructing thread's looper, so poll
     * results posted through it run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingPoll;

    /**
     * Takes the registry's current left and right devices but leaves the devices map unset, so
     * onInit must follow before any call that looks a device up by id. Storing this as instance
     * makes the static methods act on this object.
     */
    public DeviceSessionManager(DeviceController deviceController) {
        Logger.logInfo(logTag, "ctor()");
        listeners = new ArrayList<>();
        listeners.add(deviceController);
        characteristicCallbacks = new HashMap<>();
        firmwareBuffers = new HashMap<>();
        firmwareOffsets = new HashMap<>();
        leftDevice = HaRegistry.leftDevice;
        rightDevice = HaRegistry.rightDevice;
        instance = this;
    }

    /**
     * Tracks which sides count as connected. It starts Disconnected and, for a two-device fitting,
     * passes through LeftOfTwo or RightOfTwo before reaching TwoOfTwo.
     */
    private ConnectionState connectionState = ConnectionState.Disconnected;

    @Override
    public void onStart() {

    }

    @Override
    public void onCommand(Listener command) {
        // The simulated link is ready at once.
        command.onEvent();
    }

    @Override
    public void removeListener(DeviceController deviceController) {
        listeners.remove(deviceController);
    }

    @Override
    public void onDeviceReady(String id) {
    }

    /**
     * Stores the key on the device's own volume settings, then pushes those same settings to each
     * listener through applySettingsForced. An id missing from the map throws NullPointerException
     * at the lookup.
     */
    @Override
    public void setProgram(String deviceId, int programKey) {
        devices.get(deviceId).getVolumeSettings().setProgramKey(programKey);
        for (DeviceController dc : listeners) {
            dc.applySettingsForced(deviceId, devices.get(deviceId).getVolumeSettings(), false);
        }
    }

    @Override
    public void setChannelGain(String deviceId, int programKey, int channel, byte gain, boolean primary, boolean primary1) {
        // The channel value is stored at index programKey of the volume levels. primary1 also
        // unmutes the device.
        devices.get(deviceId).getVolumeSettings().getVolumeLevels()[programKey] = channel;
        if (primary1) {
            setDeviceActive(deviceId, 0);
        }
        // The simulated device reports each change back, as a device's ProgVol notification does.
        for (DeviceController dc : listeners) {
            // Listeners receive the device's live settings object, not a copy.
            dc.saveSettings(deviceId, devices.get(deviceId).getVolumeSettings());
        }
    }

    /**
     * Writes both levels into the device's stored settings and reports the result to each listener
     * through restoreSettings, on the caller's thread.
     */
    @Override
    public void writeSoundMixer(String deviceId, int micLevel, int soundInLevel, boolean primary) {
        HaDevice haDevice = devices.get(deviceId);

        Logger.logDebug(logTag, "writeSoundMixer() | micLevel = " + micLevel + "; soundInLevel = " + soundInLevel + ";");

        haDevice.getVolumeSettings().setMicVolume(micLevel);
        haDevice.getVolumeSettings().setSoundInVolume(soundInLevel);
        for (DeviceController dc : listeners) {
            dc.restoreSettings(deviceId, haDevice.getVolumeSettings());
        }
    }

    /**
     * A later registration for the same id replaces the earlier one, so firmware status reports go
     * only to the current listener.
     */
    @Override
    public void addCallback(String deviceId, StatusListener statusListener) {
        characteristicCallbacks.put(deviceId, statusListener);
    }

    /**
     * Answers by reporting the device's stored volume settings to each listener through
     * sendSettings.
     */
    @Override
    public void onDataArray(String deviceId, int[] levels) {
        for (DeviceController dc : listeners) {
            dc.sendSettings(deviceId, devices.get(deviceId).getVolumeSettings());
        }
    }

    /**
     * Deferred answer to a characteristic read, run on its own thread. After the delay, a PnP id
     * read delivers the whole device through applyFitting, a manufacturer name read delivers the
     * device's manufacturer through renameDevice, and any other characteristic is only logged.
     */
    private class ResponseTask implements Runnable {
        final CharacteristicRequest request;
        private final long delay;

        public ResponseTask(CharacteristicRequest request, long delay) {
            this.request = request;
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                // An interrupt is logged, and the answer is then sent without waiting out the rest
                // of the delay.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Logger.logError(logTag, e.getMessage(), e);
            }
            String deviceId = request.getDeviceId();
            HaDevice device = devices.get(deviceId);
            // fromUuid maps the request's UUID onto the known characteristics, so the switch can
            // pick a reply.
            GattUuid gattUuid = GattUuid.fromUuid(request.getCharacteristicUuid());

            switch (gattUuid) {
                case PNPID_CHARACTERISTIC:
                    for (DeviceController listener : listeners) {
                        listener.applyFitting(deviceId, device);
                    }
                    break;
                case MANUFACTURER_NAME_STRING_CHARACTERISTIC:
                    for (DeviceController listener : listeners) {
                        listener.renameDevice(deviceId, device.getManufacturer());
                    }
                    break;
                default:
                    Logger.logDebug(logTag, this.getClass().getSimpleName() + ", hasn't performed an action for " + gattUuid.name());
                    break;
            }
        }
    }

    /**
     * A software revision read is answered at once on the caller's thread, with the firmware
     * version the registry holds for the device's side; checkWriteCompleted replaces that version
     * after a finished update, so the next read shows the new one. Every other characteristic is
     * answered 10 ms later by a ResponseTask. The method returns true in every case.
     */
    @Override
    public boolean perform(CharacteristicRequest request) {
        Logger.logVerbose(logTag, "perform() | " + request.toString());
        HaDevice device = devices.get(request.getDeviceId());
        GattUuid gattUuid = GattUuid.fromUuid(request.getCharacteristicUuid());

        switch (gattUuid) {
            case SOFTWARE_REVISION_CHARACTERISTIC:
                AssetVersion version = device.getSide() == Side.Left ? HaRegistry.leftFirmware : HaRegistry.rightFirmware;
                for (DeviceController listener : listeners) {
                    listener.applyConfig(device.getDeviceId(), version);
                }
                break;
            default:

                new Thread(new ResponseTask(request, 10)).start();
        }
        return true;
    }

    /**
     * Returns true at once, while the copy happens on a worker thread after sleeping
     * HaRegistry.defaultModel milliseconds. The chunk is written at the stored offset, and the
     * offset then advances by the chunk length. For example, offset 240 and a 20-byte chunk fill
     * bytes 240 to 259 and store 260.
     */
    @Override
    public boolean writeFirmwareChunk(String deviceId, int counter, byte[] firmwareChunk) {
        Logger.logInfo(logTag, "writeFirmwareChunk(" + deviceId + ", " + counter + ")");
        devices.get(deviceId).getSide();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(HaRegistry.defaultModel);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] bytes = firmwareBuffers.get(deviceId);
                // Unboxing throws if the id has no stored offset, so requestWrite or
                // checkReadyWrite must have run for the id first. A chunk running past the
                // buffer's end throws ArrayIndexOutOfBoundsException on the worker.
                int offset = firmwareOffsets.get(deviceId);

                //simulate copy to firmwareBuffers
                for (int i = 0; i < firmwareChunk.length; i++) bytes[offset + i] = firmwareChunk[i];
                firmwareOffsets.put(deviceId, offset + firmwareChunk.length);
                firmwareBuffers.put(deviceId, bytes);
                StatusListener listener = characteristicCallbacks.get(deviceId);
                if (listener != null) {
                    WriteStatus status = new WriteStatus();
                    // A pending reset makes this one chunk report as not accepted and is cleared
                    // here, so later chunks report as accepted again.
                    status.chunkAccepted = !resetPending;
                    resetPending = false;
                    // Progress is the offset before this chunk: the example above reports 240, not
                    // 260.
                    status.progress = offset;
                    listener.onStatus(status);
                }
            }
        }).start();

        return true;
    }

    /**
     * Rebuilds the device map from scratch. In DEMO server mode, a side missing since construction
     * is filled from the registry. In a DEV build outside DEMO, each side follows the registry's
     * enabled flag. In any other case, the devices taken at construction are kept. Firmware
     * offsets are not cleared here.
     */
    @Override
    public void onInit() {
        devices = new HashMap<>(2);
        if (AppConfig.serverMode == AppConfig.AppMode.DEMO) {
            if (leftDevice == null) leftDevice = HaRegistry.leftDevice;
        } else if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            if (HaRegistry.leftEnabled) leftDevice = HaRegistry.leftDevice;
            else leftDevice = null;
        }
        if (AppConfig.serverMode == AppConfig.AppMode.DEMO) {
            if (rightDevice == null) rightDevice = HaRegistry.rightDevice;
        } else if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            if (HaRegistry.rightEnabled) rightDevice = HaRegistry.rightDevice;
            else rightDevice = null;
        }
        if (leftDevice != null) {
            devices.put(leftDevice.getDeviceId(), leftDevice);
            // A fresh 65536-byte buffer makes checkReadyWrite report the side as ready.
            firmwareBuffers.put(leftDevice.getDeviceId(), new byte[65536]);

        }
        if (rightDevice != null) {
            devices.put(rightDevice.getDeviceId(), rightDevice);
            firmwareBuffers.put(rightDevice.getDeviceId(), new byte[65536]);
        }
        // With both sides present and one listener, connect is called twice, once per device id,
        // in the map's iteration order.
        for (HaDevice haDevice : devices.values()) {
            for (DeviceController deviceController : listeners) {
                deviceController.connect(haDevice.getDeviceId());
            }
        }
    }

    /**
     * Ignored for a null or not-ready device. The selected key becomes the active program and is
     * written into the personal location list at the selected location; the loop matches only when
     * that location is a valid index, so an out-of-range location leaves the list unchanged.
     * Original, saved and current keys then agree, and listeners get the full fitting data
     * followed by the volume settings.
     */
    @Override
    public void onDeviceProgramChanged(HaDevice device, DeviceProgram selected) {
        if (device != null && device.isReady()) {
            device.getVolumeSettings().setProgramKey(selected.getProgramKey());
            for (int x = 0; x < device.getPersonalProgramLocations().size(); x++) {
                if (x == selected.getLocation()) {
                    device.getPersonalProgramLocations().set(x, selected.getProgramKey());
                }
            }
            selected.setOriginalProgramKey(selected.getProgramKey());
            selected.setSavedProgramKey(selected.getProgramKey());
            for (DeviceController controller : DeviceSessionManager.instance.listeners) {
                controller.setFittingData(device.getDeviceId(), device.getPersonalPrograms(), device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
                controller.removeSettings(device.getDeviceId(), device.getVolumeSettings());
            }
        }
    }

    /**
     * The program key is looked up in the personal location list, and the same index is used in
     * the personal program list, so the two lists must stay aligned. For example, a key found at
     * index 2 updates the third personal program. Only the two smart-speak values are copied over,
     * and a key not in the list changes nothing.
     */
    @Override
    public void onProgramUpdated(HaDevice device, DeviceProgram selected) {
        if (device != null && device.isReady()) {
            int index = device.getPersonalProgramLocations().indexOf(selected.getProgramKey());
            if (index != -1) {
                DeviceProgram program = device.getPersonalPrograms().get(index);
                program.setSmartSpeakA(selected.getSmartSpeakA());
                program.setSmartSpeakB(selected.getSmartSpeakB());
                for (DeviceController controller : DeviceSessionManager.instance.listeners) {
                    controller.setFittingData(device.getDeviceId(), device.getPersonalPrograms(), device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
                    controller.removeSettings(device.getDeviceId(), device.getVolumeSettings());
                }
            }
        }
    }

    /**
     * Advances the state for a device that has just connected. If one side of a pair is already
     * counted, the pair becomes TwoOfTwo. Otherwise the fitting mode and side give LeftOfOne or
     * RightOfOne for a monaural fitting, and LeftOfTwo or RightOfTwo for any other. For example,
     * from Disconnected the left of a binaural pair gives LeftOfTwo, and the right then gives
     * TwoOfTwo. Each listener then gets startScan for the id.
     */
    @Override
    public void onConnectionChanged(String deviceId) {
        HaDevice device = devices.get(deviceId);
        if (connectionState.equals(ConnectionState.LeftOfTwo) || connectionState.equals(ConnectionState.RightOfTwo)) {
            connectionState = ConnectionState.TwoOfTwo;
        } else {
            if (device.getFittingMode().equals(EarMode.Monaural))
                connectionState = device.getSide().equals(Side.Left) ? ConnectionState.LeftOfOne : ConnectionState.RightOfOne;
            else
                connectionState = device.getSide().equals(Side.Left) ? ConnectionState.LeftOfTwo : ConnectionState.RightOfTwo;
        }
        for (DeviceController controller : listeners) {
            controller.startScan(deviceId);
        }
    }

    /**
     * Removes the personal program entries whose key matches, deleting the same index from the
     * program, icon and location lists so that the three stay aligned.
     */
    @Override
    public void onProgramRemoved(String deviceId, int program) {
        HaDevice device = devices.get(deviceId);
        if (device != null && device.isReady()) {
            for (int x = 0; x < device.getPersonalPrograms().size(); x++) {
                if (device.getPersonalPrograms().get(x).getProgramKey() == program) {
                    device.getPersonalPrograms().remove(x);
                    device.getPersonalProgramIcons().remove(x);
                    device.getPersonalProgramLocations().remove(x);
                }
            }
        }
        // If the removed key was active, the active key falls back to 0, and the volume settings
        // go out through removeSettings before the fitting data.
        if (device.getVolumeSettings().getProgramKey() == program) {
            device.getVolumeSettings().setProgramKey(0);
            for (DeviceController listener : DeviceSessionManager.instance.listeners) {
                listener.removeSettings(device.getDeviceId(), device.getVolumeSettings());
            }
        }
        // Fitting data is sent even when no entry matched the key.
        for (DeviceController controller : DeviceSessionManager.instance.listeners) {
            controller.setFittingData(device.getDeviceId(), device.getPersonalPrograms(), device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
        }
    }

    /**
     * Runs the disconnect simulation for each present side. With both sides present, two workers
     * run, and each one reads and changes the shared connection state.
     */
    @Override
    public void onRetry() {
        if (DeviceSessionManager.instance.leftDevice != null) {
            this.updateConnectionState(DeviceSessionManager.instance.leftDevice.getDeviceId());
        }
        if (DeviceSessionManager.instance.rightDevice != null) {
            this.updateConnectionState(DeviceSessionManager.instance.rightDevice.getDeviceId());
        }
    }

    /**
     * The work runs on a new thread, so the caller does not wait while each listener gets stopScan
     * for the id.
     */
    @Override
    public void onDeviceStateChanged(String deviceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DeviceController listener : listeners) {
                    listener.stopScan(deviceId);
                }
            }
        }).start();
    }

    public static void setVolume(int value) {
        if (DeviceSessionManager.instance != null) {
            // Each present side is written. Listeners get the settings of the left device if
            // present, otherwise the right, under each present id.
            HaDevice currentDevice = DeviceSessionManager.instance.leftDevice != null ? DeviceSessionManager.instance.leftDevice : DeviceSessionManager.instance.rightDevice;
            // The service holds the same device objects, so the change is reported on a copy: the
            // service applies it and sees what changed.
            DeviceData data = currentDevice.getVolumeSettings().copy();
            // The value goes into the program key field, not a volume level; switchToLineIn uses
            // this to select the line-in program. The stored settings stay as they are.
            data.setProgramKey(value);
            for (DeviceController listener : DeviceSessionManager.instance.listeners) {
                if (DeviceSessionManager.instance.leftDevice != null)
                    listener.removeSettings(DeviceSessionManager.instance.leftDevice.getDeviceId(), data);
                if (DeviceSessionManager.instance.rightDevice != null)
                    listener.removeSettings(DeviceSessionManager.instance.rightDevice.getDeviceId(), data);
            }
        }
    }

    @Override
    public void setDeviceActive(String deviceId, int active) {
        HaDevice device = devices.get(deviceId);
        if (device != null && device.isReady()) {
            // The value is stored as the device's mute level. Unknown or not-ready devices are
            // ignored.
            device.setVolumeLevel(active);
            // Each listener gets the same value through setVolume4 after it is stored.
            for (DeviceController dc : listeners) {
                dc.setVolume4(deviceId, active);
            }
        }
    }


    @Override
    public void onStop() {
    }

    /**
     * After 10 ms on a worker thread, sends each listener a copy of the device's audio settings
     * through applyChannel. An id missing from the map fails on that worker thread, not on the
     * caller's.
     */
    @Override
    public void readDeviceData(String deviceId) {
        Logger.logInfo(logTag, "readDeviceData(" + deviceId + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceConfig config = devices.get(deviceId).getAudioSettings().copy();
                for (DeviceController deviceController : listeners) {
                    deviceController.applyChannel(deviceId, config);
                }
            }
        }).start();
    }

    /**
     * Models the request to start a firmware transfer of i bytes. After 10 ms, and only if a
     * status listener is registered, the id gets a new zeroed buffer of exactly i bytes, so
     * requestAccepted is true whenever i is not negative; a negative i throws on the worker.
     * Without a registered listener, nothing changes.
     */
    @Override
    public void requestWrite(String deviceId, int i) {
        Logger.logInfo(logTag, "requestWrite(" + deviceId + ", " + i + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                StatusListener listener = characteristicCallbacks.get(deviceId);
                if (listener != null) {
                    WriteStatus status = new WriteStatus();
                    //simulate new data length request
                    firmwareBuffers.put(deviceId, new byte[i]);
                    status.requestAccepted = firmwareBuffers.get(deviceId).length == i;
                    // An offset left from an earlier transfer carries over, so the next chunk is
                    // written there. With no offset yet, 0 is stored, which lets
                    // writeFirmwareChunk start at the beginning.
                    status.progress = firmwareOffsets.get(deviceId) != null ? firmwareOffsets.get(deviceId) : 0;
                    firmwareOffsets.put(deviceId, status.progress);
                    listener.onStatus(status);
                }
            }
        }).start();
    }

    /**
     * After 10 ms, reports a copy of the volume settings with the battery level replaced: -1
     * becomes 40, and any other value becomes 90. The new level is also written into the registry
     * device for that side, so a first read from -1 reports 40 and every read after that reports
     * 90.
     */
    @Override
    public void readDeviceConfig(String deviceId) {
        Logger.logInfo(logTag, "readDeviceData(" + deviceId + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceData data = devices.get(deviceId).getVolumeSettings().copy();
                //toggle battery level
                Side side = devices.get(deviceId).getSide();
                int level = data.getBatteryLevel() == -1 ? 40 : 90;
                if (Side.Left.equals(side)) {
                    HaRegistry.leftDevice.getVolumeSettings().setBatteryLevel(level);
                } else {
                    HaRegistry.rightDevice.getVolumeSettings().setBatteryLevel(level);
                }
                data.setBatteryLevel(level);
                for (DeviceController deviceController : listeners) {
                    deviceController.applySettings(deviceId, data);
                }
            }
        }).start();
    }

    /**
     * Rebuilds the program list for the chosen device's side from the registry. Each listener then
     * gets that device's program locations and icons through setChannelGains, under the id that
     * was passed in.
     */
    @Override
    public void onVolumeChanged(String deviceId) {
        HaDevice device = null;
        if (leftDevice != null && deviceId == leftDevice.getDeviceId())
            device = leftDevice;
        else if (rightDevice != null)
            device = rightDevice;
        if (device != null) {
            if (device.getSide().equals(Side.Left))
                HaRegistry.populatePrograms(leftDevice);
            else if (device.getSide().equals(Side.Right))
                HaRegistry.populatePrograms(rightDevice);
            for (DeviceController listener : listeners) {
                listener.setChannelGains(deviceId, device.getProgramLocations(), device.getProgramIcons());
            }
        }
    }

    /**
     * Same pattern as onVolumeChanged, but for the personal program list, reported through
     * setProgramGains.
     */
    @Override
    public void onMixerChanged(String deviceId) {
        HaDevice device = null;
        if (leftDevice != null && deviceId == leftDevice.getDeviceId())
            device = leftDevice;
        else if (rightDevice != null)
            device = rightDevice;
        if (device != null) {
            if (device.getSide().equals(Side.Left))
                HaRegistry.populatePersonalPrograms(leftDevice);
            else if (device.getSide().equals(Side.Right))
                HaRegistry.populatePersonalPrograms(rightDevice);
            for (DeviceController listener : listeners) {
                listener.setProgramGains(deviceId, device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
            }
        }
    }

    @Override
    public void onFirmwareDone(String deviceId) {

    }

    /**
     * Reports whether the device can take firmware: ready is true once the id has a buffer, which
     * onInit creates for each present side. Progress is the stored offset or, when the id has none
     * yet, the registry's counter for the device's side. That value is then stored as the offset,
     * so the first chunk is written there. The side is read on the caller's thread, so an unknown
     * id fails before the worker starts.
     */
    @Override
    public void checkReadyWrite(String deviceId) {
        Logger.logInfo(logTag, "checkReadyWrite(" + deviceId + ")");
        HaDevice device = devices.get(deviceId);
        Side side = device.getSide();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                StatusListener listener = characteristicCallbacks.get(deviceId);
                if (listener != null) {
                    //simulate readiness if a firmware buffer has been created
                    boolean ready = firmwareBuffers.get(deviceId) != null;
                    WriteStatus status = new WriteStatus();
                    status.ready = ready;
                    status.writeComplete = false;
                    int counter = side.equals(Side.Left) ? HaRegistry.leftCounter : HaRegistry.rightCounter;
                    status.progress = firmwareOffsets.get(deviceId) != null ? firmwareOffsets.get(deviceId) : counter;
                    firmwareOffsets.put(deviceId, status.progress);
                    listener.onStatus(status);
                }
            }
        }).

                start();
    }

    /**
     * Reports at once, with no sleep, that the chunk was accepted, giving the current offset as
     * progress. The id needs a stored offset for the reported value to be set.
     */
    @Override
    public void confirmProgress(String deviceId) {
        Logger.logInfo(logTag, "confirmProgress(" + deviceId + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatusListener listener = characteristicCallbacks.get(deviceId);
                if (listener != null) {
                    WriteStatus status = new WriteStatus();
                    //simulate progress confirmation
                    status.chunkAccepted = true;
                    status.progress = firmwareOffsets.get(deviceId);
                    listener.onStatus(status);
                }
            }
        }).start();
    }

    /**
     * The transfer counts as complete only when the offset equals the buffer length. For example,
     * after requestWrite(id, 1000) it completes once 1000 bytes are written, while onInit's
     * default buffer needs exactly 65536. On completion, the registry's firmware for the side
     * becomes FirmwareUpdateState.currentFirmware. Then, with 2 s pauses, the device is
     * disconnected and connected again.
     */
    @Override
    public void checkWriteCompleted(String deviceId) {
        Logger.logInfo(logTag, "checkWriteCompleted(" + deviceId + ")");
        HaDevice device = devices.get(deviceId);
        Side side = device.getSide();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                StatusListener listener = characteristicCallbacks.get(deviceId);
                if (listener != null) {
                    boolean complete = firmwareBuffers.get(deviceId).length == firmwareOffsets.get(deviceId);
                    WriteStatus status = new WriteStatus();
                    status.writeComplete = complete;
                    listener.onStatus(status);
                    if (complete) {
                        if (side.equals(Side.Left)) {
                            HaRegistry.leftFirmware = FirmwareUpdateState.currentFirmware;
                        } else {
                            HaRegistry.rightFirmware = FirmwareUpdateState.currentFirmware;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // updateConnectionState also resets the offset to 0, so a later transfer
                        // starts from the beginning.
                        updateConnectionState(deviceId);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Runs on this worker thread, so listeners get startScan off the caller's
                        // thread.
                        onConnectionChanged(deviceId);
                    }
                }
            }
        }).

                start();
    }

    /**
     * Cycles the battery level field of the chosen side through 90, 9 and 4: 90 becomes 9, 9
     * becomes 4, and any other value, 4 included, becomes 90. Only a copy holding the new value is
     * sent through removeSettings; the stored settings are not changed here. The chosen side must
     * be present.
     */
    public static void cycleSoundMode(Side side) {
        String deviceId = null;
        if (instance != null) {
            if (side == Side.Left) {
                deviceId = instance.leftDevice.getDeviceId();
            } else {
                deviceId = instance.rightDevice.getDeviceId();
            }
            HaDevice device = DeviceSessionManager.instance.devices.get(deviceId);
            DeviceData data = device.getVolumeSettings().copy();
            int mode = device.getVolumeSettings().getBatteryLevel() != 90 ? (device.getVolumeSettings().getBatteryLevel() == 9) ? 4 : 90 : 9;
            data.setBatteryLevel(mode);
            for (DeviceController listener : instance.listeners) {
                listener.removeSettings(device.getDeviceId(), data);
            }
        }
    }

    /**
     * Toggles one side in or out of the simulation. A side not yet present is taken from the
     * registry, marked as enabled and added to the device map. When that side may connect,
     * onConnectionChanged counts it as connected. Otherwise it is marked as disabled, dropped from
     * this manager's side field and disconnected.
     */
    public static void selectSide(Side side) {
        if (instance != null) {
            HaDevice selectedDevice = side.equals(Side.Left) ? DeviceSessionManager.instance.leftDevice : DeviceSessionManager.instance.rightDevice;
            if (selectedDevice == null) {
                selectedDevice = side == Side.Left ? HaRegistry.leftDevice : HaRegistry.rightDevice;
                if (Side.Left.equals(side)) {
                    DeviceSessionManager.instance.leftDevice = selectedDevice;
                    HaRegistry.leftDevice = selectedDevice;
                    HaRegistry.leftEnabled = true;
                } else {
                    DeviceSessionManager.instance.rightDevice = selectedDevice;
                    HaRegistry.rightDevice = selectedDevice;
                    HaRegistry.rightEnabled = true;
                }
                DeviceSessionManager.instance.devices.put(selectedDevice.getDeviceId(), selectedDevice);
            }
            String deviceId;
            if (side == Side.Left) {
                deviceId = DeviceSessionManager.instance.leftDevice.getDeviceId();
            } else {
                deviceId = DeviceSessionManager.instance.rightDevice.getDeviceId();
            }
            // Connection is allowed from Disconnected, or when only the other side of a pair is
            // connected. For example, from LeftOfTwo, choosing Right connects the right side,
            // while choosing Left again disconnects the left.
            if (DeviceSessionManager.instance.connectionState.equals(ConnectionState.Disconnected) || (DeviceSessionManager.instance.connectionState.equals(ConnectionState.LeftOfTwo) && side.equals(Side.Right)) || (DeviceSessionManager.instance.connectionState.equals(ConnectionState.RightOfTwo) && side.equals(Side.Left))) {
                DeviceSessionManager.instance.onConnectionChanged(deviceId);
            } else {
                if (Side.Left.equals(side)) {
                    HaRegistry.leftEnabled = false;
                    DeviceSessionManager.instance.leftDevice = null;
                } else {
                    HaRegistry.rightEnabled = false;
                    DeviceSessionManager.instance.rightDevice = null;
                }
                // Runs after the side field is cleared. The device map still holds the device,
                // which updateConnectionState needs in order to read its side.
                DeviceSessionManager.instance.updateConnectionState(deviceId);

            }
        }

    }

    /**
     * Simulates one device dropping off, after 10 ms on a worker thread. From any state other than
     * the four single-side ones, such as TwoOfTwo, the state becomes the other side's half of a
     * pair; for example, losing the left from TwoOfTwo leaves RightOfTwo. From a single-side
     * state, it becomes Disconnected. Each listener then gets disconnect for the id, and the
     * firmware offset returns to 0.
     */
    private void updateConnectionState(String deviceId) {
        // Looked up on the caller's thread, before the worker starts.
        HaDevice device = devices.get(deviceId);
        new Thread(new

                Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!connectionState.equals(ConnectionState.LeftOfTwo) && !connectionState.equals(ConnectionState.RightOfTwo)
                                && !connectionState.equals(ConnectionState.LeftOfOne) && !connectionState.equals(ConnectionState.RightOfOne)) {
                            if (device.getSide().equals(Side.Left)) {
                                connectionState = ConnectionState.RightOfTwo;
                            } else {
                                connectionState = ConnectionState.LeftOfTwo;
                            }
                        } else {
                            connectionState = ConnectionState.Disconnected;
                        }
                        for (DeviceController controller : listeners) {
                            controller.disconnect(deviceId);
                        }
                        firmwareOffsets.put(deviceId, 0);
                    }
                }

        ).

                start();
    }

    public static DeviceSessionManager getInstance() {
        return instance;
    }

    /**
     * Selects the line-in program by sending its code as the program key for each present side.
     */
    public static void switchToLineIn() {
        setVolume(ProgramId.LineInMusic.getCode());
    }

    /**
     * Picks the program after the active one in the device's program list and sends it as a
     * program key change on a copy of the settings. The left device is used when present. If the
     * active key is not in the list, the search leaves the index at the last entry, so the choice
     * wraps to index 0. With an empty list, get(0) throws.
     */
    public static void cycleProgram() {
        if (instance != null) {
            HaDevice device = DeviceSessionManager.instance.leftDevice != null ? DeviceSessionManager.instance.leftDevice : DeviceSessionManager.instance.rightDevice;
            int currentIndex = -1;
            for (DeviceProgram program : device.getPrograms()) {
                currentIndex++;
                if (program.getProgramKey() == device.getVolumeSettings().getProgramKey()) {
                    break;
                }
            }
            // Wraps to index 0 after the last entry. For example, with 5 programs, index 4 goes to 0.
            int nextIndex = currentIndex == device.getPrograms().size() - 1 ? 0 : currentIndex + 1;
            // The line-in program is not in the list, so it always restarts at index 0.
            if (device.getVolumeSettings().getProgramKey() == ProgramId.LineInMusic.getCode()) {
                nextIndex = 0;
            }
            DeviceData data = device.getVolumeSettings().copy();
            data.setProgramKey(device.getPrograms().get(nextIndex).getProgramKey());
            for (DeviceController controller : instance.listeners) {
                controller.removeSettings(device.getDeviceId(), data);
            }
        }
    }


    /**
     * Adds value to the level at the active program's VC mode index in a copy of each present
     * side's settings. For example, a level of 5 with a value of -2 gives 3. Each copy goes out
     * under its own side's id, so unlike setVolume, the two sides keep separate levels.
     */
    public static void adjustVolume(int value) {
        if (DeviceSessionManager.instance != null) {
            DeviceData left = null;
            DeviceData right = null;
            if (DeviceSessionManager.instance.leftDevice != null) {
                left = DeviceSessionManager.instance.leftDevice.getVolumeSettings().copy();
                left.getVolumeLevels()[DeviceSessionManager.instance.leftDevice.getCurrentProgram().getVcMode()] += value;
            }
            if (DeviceSessionManager.instance.rightDevice != null) {
                right = DeviceSessionManager.instance.rightDevice.getVolumeSettings().copy();
                right.getVolumeLevels()[DeviceSessionManager.instance.rightDevice.getCurrentProgram().getVcMode()] += value;
            }
            for (DeviceController listener : DeviceSessionManager.instance.listeners) {
                if (left != null)
                    listener.removeSettings(DeviceSessionManager.instance.leftDevice.getDeviceId(), left);
                if (right != null)
                    listener.removeSettings(DeviceSessionManager.instance.rightDevice.getDeviceId(), right);
            }
        }
    }

    /**
     * Takes effect on the next chunk write, not at once.
     */
    public static void requestReset() {
        if (instance != null) {
            instance.resetPending = true;
        }
    }

    /**
     * Hands listeners the next program for the device's side by removing the head of the
     * registry's program queue for that side, so each call consumes one entry. Null is sent
     * instead when the registry device for that side has no programs.
     */
    @Override
    public void readNextProgram(String deviceId) {
        Logger.logInfo(logTag, "readNextProgram(" + deviceId + ")");
        HaDevice device = null;
        if (leftDevice != null && deviceId == leftDevice.getDeviceId())
            device = leftDevice;
        else if (rightDevice != null)
            device = rightDevice;
        if (device != null) {
            if (Side.Left.equals(device.getSide())) {
                if (HaRegistry.leftDevice.getPrograms().size() == 0) {
                    for (DeviceController listener : listeners) {
                        listener.updateDevice(deviceId, (DeviceProgram) null);
                    }
                } else {
                    DeviceProgram program = HaRegistry.leftPrograms.remove(0);
                    for (DeviceController listener : listeners) {
                        listener.updateDevice(deviceId, program);
                    }
                }
            } else if (Side.Right.equals(device.getSide())) {
                if (HaRegistry.rightDevice.getPrograms().size() == 0) {
                    for (DeviceController listener : listeners) {
                        listener.updateDevice(deviceId, (DeviceProgram) null);
                    }
                } else {
                    DeviceProgram program = HaRegistry.rightPrograms.remove(0);
                    for (DeviceController listener : listeners) {
                        listener.updateDevice(deviceId, program);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as readNextProgram, for personal programs, sent through removeDevice. Null is
     * sent when either the registry device for the side has no personal programs or that side's
     * queue is empty.
     */
    @Override
    public void readNextPersonalProgram(String deviceId) {
        Logger.logInfo(logTag, "readNextPersonalProgram(" + deviceId + ")");
        HaDevice device = null;
        if (leftDevice != null && deviceId == leftDevice.getDeviceId())
            device = leftDevice;
        else if (rightDevice != null)
            device = rightDevice;
        if (device != null) {
            if (Side.Left.equals(device.getSide())) {
                if (HaRegistry.leftDevice.getPersonalPrograms().size() == 0 || HaRegistry.leftPersonalPrograms.size() == 0) {
                    for (DeviceController listener : listeners) {
                        listener.removeDevice(deviceId, (DeviceProgram) null);
                    }
                } else {
                    DeviceProgram program = HaRegistry.leftPersonalPrograms.remove(0);

                    for (DeviceController listener : listeners) {
                        listener.removeDevice(deviceId, program);
                    }
                }
            } else if (Side.Right.equals(device.getSide())) {
                if (HaRegistry.rightDevice.getPersonalPrograms().size() == 0 || HaRegistry.rightPersonalPrograms.size() == 0) {
                    for (DeviceController listener : listeners) {
                        listener.removeDevice(deviceId, (DeviceProgram) null);
                    }
                } else {
                    DeviceProgram program = HaRegistry.rightPersonalPrograms.remove(0);
                    for (DeviceController listener : listeners) {
                        listener.removeDevice(deviceId, program);
                    }
                }
            }
        }
    }

    /**
     * Each call moves the inactivity deadline to 5000 ms from now, and it starts an
     * ActivityMonitor only when none is running. The signal level is read when the posted runnable
     * runs 50 ms later on the handler's thread, not at the time of the call.
     */
    @Override
    public void onPollStart(String deviceId) {
        lastActivityTime = (new java.util.Date()).getTime();
        if (!timerRunning) { timerRunning = true; new ActivityMonitor(this).start(); }
        pendingPoll = new Runnable() {
            @Override
            public void run() {
                for (DeviceController listener : listeners)
                    listener.setMode(deviceId, signalLevel);
            }
        };
        handler.postDelayed(pendingPoll, 50);
    }

    /**
     * Varies the owner's signal level in the background for as long as polls keep arriving,
     * reading and writing the owner's fields directly from its own thread.
     */
    static class ActivityMonitor {
        private final DeviceSessionManager owner;

        public ActivityMonitor(DeviceSessionManager owner) {
            this.owner = owner;
        }

        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = (new java.util.Date()).getTime();
                    owner.timerRunning = true;
                    // Each step takes 1 s, plus 2 s more when the level starts at 0 or -100. A
                    // full cycle from -100 through -90 up to 0 and back to -100 is 11 steps and
                    // takes 15 s.
                    while (time < owner.lastActivityTime + 5000) {
                        if (owner.signalLevel == 0 || owner.signalLevel == -100) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (owner.signalLevel < 0) {
                            owner.signalLevel += 10;
                        } else {
                            owner.signalLevel = -100;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The deadline is checked again after each step, so polls arriving
                        // meanwhile keep the loop going, and it can run up to one step past the
                        // deadline.
                        time = (new java.util.Date()).getTime();
                    }
                    // Cleared on exit, so the next onPollStart starts a new monitor.
                    owner.timerRunning = false;
                }
            }).start();
        }
    }

}
