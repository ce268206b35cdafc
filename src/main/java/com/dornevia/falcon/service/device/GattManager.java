/*
 * Manages Bluetooth LE GATT links to the adapter's bonded devices, keyed by device address, and
 * turns controller requests into GATT reads and writes. onInit records the bonded devices and asks
 * each DeviceController to connect. onConnectionChanged opens or reuses a BluetoothGatt, and
 * onDeviceStateChanged runs service discovery for one device at a time. ProgVol and descriptor
 * writes pass through a per-device DeviceQueue that keeps one write in flight and advances on each
 * write callback, while reads and firmware LogDump traffic go straight to the stack.
 * GattEventHandler sends read results and ProgVol notifications back to every registered
 * DeviceController; volume-status notifications are held back while a blocking window is open.
 */
package com.dornevia.falcon.service.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.service.DeviceController;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.device.receiver.StateChangeReceiver;
import com.dornevia.falcon.service.firmware.StatusListener;
import com.dornevia.falcon.service.firmware.WriteStatus;
import com.dornevia.falcon.service.gatt.AvailablePersonalPrograms;
import com.dornevia.falcon.service.gatt.AvailablePrograms;
import com.dornevia.falcon.service.gatt.Characteristic;
import com.dornevia.falcon.service.gatt.GattUuid;
import com.dornevia.falcon.service.gatt.HaConfig;
import com.dornevia.falcon.service.gatt.LogDump;
import com.dornevia.falcon.service.gatt.PersonalProgramConfig;
import com.dornevia.falcon.service.gatt.PnpId;
import com.dornevia.falcon.service.gatt.ProgVol;
import com.dornevia.falcon.service.gatt.ProgramConfig;
import com.dornevia.falcon.service.gatt.SoftwareVersion;
import com.dornevia.falcon.service.gatt.StringCharacteristic;
import com.dornevia.falcon.service.deviceinfo.CharacteristicRequest;
import com.dornevia.falcon.service.logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements DeviceLink on top of the platform Bluetooth stack. Every per-device map uses the
 * device's Bluetooth address string as its key.
 */
public class GattManager implements DeviceLink {
    public static final String TAG = GattManager.class.getSimpleName();

    /**
     * One write listener per device address, registered by each DeviceQueue constructor.
     * GattEventHandler calls it after non-LogDump characteristic writes and after descriptor
     * writes so that the queue can advance.
     */
    private final Map<String, CharacteristicListener> characteristicListeners = new HashMap<>(2);
    /**
     * Number of BlockingThread sleeps running right now. While it is above zero, ProgVol
     * notifications that carry a volume status are not passed to controllers.
     */
    private final AtomicInteger blockingCount = new AtomicInteger();
    /**
     * Filled by onInit from the bonded set. onConnectionChanged reads from it to open a GATT
     * connection.
     */
    private final HashMap<String, BluetoothDevice> devices;
    private final HashMap<String, BluetoothGatt> gatts;
    /**
     * Created per device by onFirmwareDone. Every queued write method dereferences the entry
     * directly, so onFirmwareDone must run for a device before any of them.
     */
    private final Map<String, DeviceQueue> deviceQueues;
    private final BluetoothAdapter bluetoothAdapter;
    private final GattEventHandler gattEventHandler;
    /**
     * One StatusListener per device. It receives results decoded from LogDump reads and LogDump
     * writes.
     */
    private final Map<String, StatusListener> logDumpCallbacks;
    /**
     * The same list instance is handed to GattEventHandler. Changes made by removeListener
     * therefore also change who receives callbacks.
     */
    private final List<DeviceController> listeners;
    private final Context context;
    private StateChangeReceiver stateReceiver = null;
    /**
     * Grows by one entry on each program configuration read and is handed to
     * PersonalProgramConfig. This class only ever appends to it.
     */
    private List<DeviceProgram> personalPrograms = new ArrayList<>();
    /**
     * Length, in milliseconds, of the timed block that status-48 notifications arm through
     * handler.postDelayed.
     */
    private int blockTimeout = 300;
    /**
     * Second source of blocking, next to blockingCount. A status-48 notification sets it, and
     * unblockRunnable clears it once blockTimeout has passed.
     */
    private boolean blocked = false;
    /**
     * Bound to the main looper, so unblockRunnable always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable unblockRunnable = new Runnable() {
        @Override
        public void run() {
            blocked = false;
        }
    };
    /**
     * True from the moment discoverServices is called until onServicesDiscovered or any disconnect
     * callback clears it.
     */
    private boolean discovering = false;

    private DeviceLink.Listener callback = null;
    /**
     * Holds at most one address waiting for discovery. A second request made during the same
     * discovery overwrites the first.
     */
    private String pendingAddress;
    /**
     * Snapshot of the adapter's bonded devices taken by the last onInit call.
     */
    private Set<BluetoothDevice> bondedDevices;

    /**
     * The given controller becomes the first listener. The event handler is built after the
     * listener list exists because it keeps a reference to that same list.
     */
    public GattManager(Context context, DeviceController deviceController) {
        Logger.logVerbose(TAG, "ctor()");
        this.context = context;
        listeners = new ArrayList<>();
        logDumpCallbacks = new HashMap<>();
        listeners.add(deviceController);
        devices = new HashMap<>(2);
        gatts = new HashMap<>(2);
        gattEventHandler = new GattEventHandler(this, listeners);
        deviceQueues = new HashMap<>(2);
        bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Turns a GATT status code into a readable name for log lines. Codes 13 and 143 are matched as
     * literal values, and any code not listed returns UNKNOWN.
     */
    private static String statusName(final int status) {
        switch(status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case 13:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case 143:
                return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                return "UNKNOWN";
        }
    }

    // Invokes the hidden BluetoothGatt.refresh() via reflection
    private boolean refreshGatt(BluetoothGatt gatt){
        // getMethod throws when refresh is absent instead of returning null. That failure, and a
        // null result from invoke failing to unbox, both land in the catch and make the method
        // return false.
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "An exception occured while refreshing device", e);
        }

        return false;
    }

    /**
     * Switches off local notification for ProgVol before closing, as long as the HA service is
     * present. An exception while doing so is logged and close still runs. A null gatt is ignored,
     * and the gatts map is left unchanged.
     */
    private static void closeGatt2(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
                if (service != null) {
                    final BluetoothGattCharacteristic characteristic = service.getCharacteristic(ProgVol.CHARACTERISTIC_TYPE.getUuid());
                    gatt.setCharacteristicNotification(characteristic, false);
                }
            } catch(Exception e) {
                Logger.logError(TAG, "closeGatt()", e);
            }
            gatt.close();
        }
    }

    @Override
    public void onStop(){
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    @Override
    public void onCommand(Listener callback) {
        stateReceiver = new StateChangeReceiver(callback);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.callback = callback;
        context.registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onDeviceProgramChanged(final HaDevice device, final DeviceProgram program) {
        if (!program.isLongKeyProgram()) {
            Logger.logWarning(TAG, "createPersonalProgram() | Program " + program.getProgramKey() + " is not a valid personal program, ignoring");
            return;
        }

        Logger.logVerbose(TAG, "createPersonalProgram() | device: " + device.getDeviceId() + ", " + program.toString());

        // Drop all queued operations and enqueue
        deviceQueues.get(device.getDeviceId()).removeOperations(DeviceQueue.QueuedOperation.OperationType.All);

        // The gatt can be null if the device never connected. The queue only dereferences it when
        // it issues the operation.
        final BluetoothGatt gatt = gatts.get(device.getDeviceId());
        final ProgVol progVol = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        progVol.writeProgram(program);

        // The new thread raises blockingCount itself, so the count goes up shortly after start
        // rather than at this call. Volume-status notifications are then held back for about one
        // second.
        new BlockingThread(1000).start();
        deviceQueues.get(device.getDeviceId()).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Other,
                gatt,
                progVol));

        // Every controller gets the fitting data read from the HaDevice, and removeSettings with
        // its volume settings, right after the write is queued.
        for (final DeviceController controller : listeners) {
            controller.setFittingData(device.getDeviceId(), device.getPersonalPrograms(), device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
            controller.removeSettings(device.getDeviceId(), device.getVolumeSettings());
        }

        // Also switches the device to the newly created program, which arms expectingWrite; the
        // creation write queued above stays.
        enqueueProgram(device.getDeviceId(), program.getProgramKey());
    }

    @Override
    public void removeListener(final DeviceController deviceController) {
        listeners.remove(deviceController);
    }

    @Override
    public void onFirmwareDone(final String deviceId) {
        deviceQueues.put(deviceId, new DeviceQueue(deviceId, this));
    }

    @Override
    public synchronized void setProgram(final String deviceId, final int value) {
        Logger.logVerbose(TAG, "writeProgram(" + deviceId + ", " + value + ")");
        // Drop all queued operations and enqueue
        deviceQueues.get(deviceId).removeOperations(DeviceQueue.QueuedOperation.OperationType.All);
        enqueueProgram(deviceId, value);
    }

    private void enqueueProgram(final String deviceId, final int value) {
        // Arms the handler so that the next ProgVol notification is used only to clear this flag,
        // unless that notification carries status 16.
        gattEventHandler.expectingWrite = true;

        final BluetoothGatt gatt = gatts.get(deviceId);
        final ProgVol progVol = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        // The program number is cut to one byte. For example, 300 becomes 44, because 300 - 256 =
        // 44.
        progVol.setProgram((byte) value);

        new BlockingThread(1000).start();
        deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Other,
                gatt,
                progVol));
    }

    @Override
    public synchronized void setChannelGain(final String deviceId, final int program, final int step, final byte level, final boolean lock, final boolean mute) {
        Logger.logVerbose(TAG, "writeVolume(" + deviceId + ", " + step + ", " + level + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final ProgVol volSettings = new ProgVol(GattUuid.PROGVOL_CHARACTERISTIC.getUuid());
        final byte lockValue = (byte) (lock ? 1 : 0);

        // Drop queued volume writes and enqueue
        deviceQueues.get(deviceId).clearVolume();
        volSettings.writeVolumeRange((byte) program, (byte) step, level, lockValue);

        new BlockingThread(1000).start();
        deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Volume,
                gatt,
                volSettings));

        // When mute is true, a mute write with state 0 is queued behind the volume write. For
        // example, setChannelGain(id, 2, 5, level, true, true) queues a Volume write with lock
        // byte 1 and then a Mute write with state 0.
        if (mute) {
            setDeviceActive(deviceId, 0);
        }
    }

    @Override
    public void writeSoundMixer(final String deviceid, final int mic, final int soundin, final boolean e2eSync) {
        Logger.logVerbose(TAG, "writeSoundMixer() | id = " + deviceid + "; micLevel= " + mic + "; soundInLevel= " + soundin + "; e2eSync = " + e2eSync + ";");

        final BluetoothGatt gatt = gatts.get(deviceid);
        final ProgVol volSettings = new ProgVol(GattUuid.PROGVOL_CHARACTERISTIC.getUuid());
        final byte e2eValue = (byte) (e2eSync ? 1 : 0);

        // Drop queued sound mixer writes and enqueue
        deviceQueues.get(deviceid).clearSoundMixer();
        volSettings.writeVolumeSetting((byte) mic, (byte) soundin, e2eValue);

        new BlockingThread(1000).start();
        deviceQueues.get(deviceid).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.SoundMixer,
                gatt,
                volSettings));

        // Every mixer change is followed by a queued mute write with state 0.
        setDeviceActive(deviceid, 0);
    }

    /**
     * Keeps one listener per device, and a later call replaces the earlier one. Each DeviceQueue
     * constructor calls this for its own device.
     */
    public void setCharacteristicListener(final String deviceId, final CharacteristicListener listener) {
        characteristicListeners.put(deviceId, listener);
    }

    @Override
    public void addCallback(final String deviceId, final StatusListener listener) {
        logDumpCallbacks.put(deviceId, listener);
    }

    @Override
    public void onDataArray(final String deviceId, final int[] values) {
        Logger.logVerbose(TAG, "writeEqValues(" + deviceId + ", [" + values[0] + "," + values[1] + "," + values[2] + "])");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final ProgVol progVol = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        progVol.writePresets(values);

        // Queued as a Volume operation, so a later setChannelGain drops a still-queued equaliser
        // write. No blocking window is started.
        deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Volume,
                gatt,
                progVol));
    }

    @Override
    public boolean perform(final CharacteristicRequest request) {
        Logger.logVerbose(TAG, "perform() | " + request.toString());

        boolean result = false;
        final BluetoothGatt gatt = gatts.get(request.getDeviceId());
        final BluetoothGattService service = gatt.getService(request.getServiceUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(request.getCharacteristicUuid());

        // Any command other than READ or WRITE is logged and returns false.
        switch (request.getCommand()) {
            case READ:
                result = gatt.readCharacteristic(characteristic);
                break;
            case WRITE:
                characteristic.setValue(request.getValue());
                result = gatt.writeCharacteristic(characteristic);
                break;
            default:
                Logger.logDebug(TAG, "Unknown command");
        }

        return result;
    }

    @Override
    public boolean writeFirmwareChunk(final String deviceId, final int offset, final byte[] chunk) {
        Logger.logVerbose(TAG, "writeFirmwareChunk(" + deviceId + ", " + offset + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LogDump.CHARACTERISTIC_TYPE.getUuid());
        // Two-byte word address header followed by the chunk
        final byte[] data = new byte[2 + chunk.length];
        // The byte offset is divided by 4 and truncated. For example, offset 2048 gives address
        // 512, so the header bytes are 2 and 0. Offset 10 gives address 2.
        final int address = offset / 4;
        // address / 256 is already integer division, so floor does not change it. For addresses
        // above 65535 the cast keeps only the low eight bits of the high part: 70000 / 256 = 273,
        // which casts to 17.
        data[0] = (byte) Math.floor(address / 256);
        data[1] = (byte) (address % 256);

        for(int i=0; i < chunk.length; i++) {
            data[i+2] = chunk[i];
        }

        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onInit() {
        Logger.logVerbose(TAG, "checkForKnownDevices()");

        this.bondedDevices = bluetoothAdapter.getBondedDevices();

        // Close if no devices
        if (bondedDevices.size() == 0) {
            for (final DeviceController controller : listeners) {
                controller.close();
            }
        }

        for (final BluetoothDevice device : bondedDevices) {
            final String key = device.getAddress();

            // An existing GATT client for a bonded address is closed and removed, so the next
            // onConnectionChanged opens a new one. Addresses that are not in the bonded set keep
            // their entries.
            if (gatts.get(key) != null) {
                closeGatt2(gatts.get(key));
                gatts.remove(key);
            }

            devices.put(key, device);

            // Each controller is asked to connect each bonded address.
            for (final DeviceController controller : listeners) {
                controller.connect(key);
            }
        }
    }

    @Override
    public void onProgramUpdated(final HaDevice device, final DeviceProgram program) {
        Logger.logVerbose(TAG, "updatePersonalProgram() | device: " + device.getDeviceId() + ", " + program.toString());

        // Drop all queued operations and enqueue
        deviceQueues.get(device.getDeviceId()).removeOperations(DeviceQueue.QueuedOperation.OperationType.All);

        final BluetoothGatt gatt = gatts.get(device.getDeviceId());
        final ProgVol progVol = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        progVol.writeProgram(program);

        new BlockingThread(1000).start();
        deviceQueues.get(device.getDeviceId()).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Other,
                gatt,
                progVol));

        for (final DeviceController controller : listeners) {
            controller.setFittingData(device.getDeviceId(), device.getPersonalPrograms(), device.getPersonalProgramLocations(), device.getPersonalProgramIcons());
            controller.removeSettings(device.getDeviceId(), device.getVolumeSettings());
        }
    }

    @Override
    public void onConnectionChanged(final String deviceId) {
        Logger.logVerbose(TAG, "connect(" + deviceId + ")");

        final BluetoothDevice device = devices.get(deviceId);
        BluetoothGatt gatt;

        gatt = gatts.get(deviceId);

        if (gatt == null) {
            gatt = device.connectGatt(context, true, gattEventHandler);
        }

        // The cache refresh runs on every call, whether the client is new or reused. Its result is
        // not checked.
        refreshGatt(gatt);
        gatts.put(deviceId, gatt);
    }

    @Override
    public void onProgramRemoved(final String deviceId, final int program) {
        Logger.logVerbose(TAG, "deletePersonalProgram(" + deviceId + ", " + program + ")");

        // Drop all queued operations and enqueue
        deviceQueues.get(deviceId).removeOperations(DeviceQueue.QueuedOperation.OperationType.All);

        final BluetoothGatt gatt = gatts.get(deviceId);
        final ProgVol progVol = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        progVol.setVolumeStep((byte) program);

        new BlockingThread(1000).start();
        deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Other,
                gatt,
                progVol));
    }

    @Override
    public void onRetry() {
        Logger.logVerbose(TAG, "disconnect()");

        for (final BluetoothGatt gatt : gatts.values()) {
            if (gatt != null) {
                gatt.disconnect();
            }
        }
    }

    @Override
    public void onDeviceStateChanged(final String deviceId) {
        Logger.logVerbose(TAG, "confirmCompatibleDevice(" + deviceId + ")");

        // Ensure only 1 service discovery is running at a time
        if (!discovering) {
            discovering = true;
            gatts.get(deviceId).discoverServices();
        } else {
            // Remember the device requested during a running discovery
            pendingAddress = deviceId;
        }
    }

    @Override
    public void setDeviceActive(final String deviceId, final int state)
    {
        Logger.logVerbose(TAG,"writeMutedState("+deviceId+", "+state+")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final ProgVol muteSettings = new ProgVol(ProgVol.CHARACTERISTIC_TYPE.getUuid());

        // Drop queued mute writes and enqueue
        deviceQueues.get(deviceId).clearMute();
        muteSettings.setMute((byte)state);

        deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                DeviceQueue.QueuedOperation.OperationTarget.Characteristic,
                DeviceQueue.QueuedOperation.OperationType.Mute,
                gatt,
                muteSettings));
    }

    @Override
    public void onStart() {
        for (final BluetoothGatt gatt : gatts.values()) {
            closeGatt2(gatt);
        }
    }

    @Override
    public void readDeviceData(final String deviceId) {
        Logger.logVerbose(TAG, "readHaConfig(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(HaConfig.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void requestWrite(final String deviceId, final int offset) {
        Logger.logVerbose(TAG, "requestWrite(" + deviceId + ", " + offset + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LogDump.CHARACTERISTIC_TYPE.getUuid());
        final int address = offset / 4;
        final byte[] data = new byte[3];
        data[0] = 0x44;
        data[1] = (byte) Math.floor(address / 256);
        data[2] = (byte) (address % 256);

        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void readDeviceConfig(final String deviceId) {
        Logger.logVerbose(TAG, "readDeviceData(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(ProgVol.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void onVolumeChanged(final String deviceId) {
        Logger.logVerbose(TAG, "readProgramList(" + deviceId + ")");

        final BluetoothGattCharacteristic characteristic = gatts.get(deviceId).getService(GattUuid.HA_SERVICE.getUuid()).getCharacteristic(AvailablePrograms.CHARACTERISTIC_TYPE.getUuid());
        gatts.get(deviceId).readCharacteristic(characteristic);
    }

    @Override
    public void onMixerChanged(final String deviceId) {
        Logger.logVerbose(TAG, "readPersonalProgramList(" + deviceId + ")");

        final BluetoothGattCharacteristic characteristic = gatts.get(deviceId).getService(GattUuid.HA_SERVICE.getUuid()).getCharacteristic(AvailablePersonalPrograms.CHARACTERISTIC_TYPE.getUuid());

        gatts.get(deviceId).readCharacteristic(characteristic);
    }

    @Override
    public void readNextProgram(final String deviceId) {
        Logger.logVerbose(TAG, "readNextProgram(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(ProgramConfig.CHARACTERISTIC_TYPE.getUuid());
        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void readNextPersonalProgram(final String deviceId) {
        Logger.logVerbose(TAG, "readNextPersonalProgram(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(PersonalProgramConfig.CHARACTERISTIC_TYPE.getUuid());
        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void onPollStart(final String deviceId)
    {
        final BluetoothGatt gatt = gatts.get(deviceId);

        if (gatt != null) {
            gatt.readRemoteRssi();
        }
    }

    @Override
    public void onDeviceReady(final String deviceId) {
        Logger.logVerbose(TAG, "subscribeToDeviceChanges(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(ProgVol.CHARACTERISTIC_TYPE.getUuid());
        final boolean success = gatt.setCharacteristicNotification(characteristic, true);

        if (success) {
            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(HaDeviceService.CLIENT_CONFIG_UUID);

            if (descriptor != null) {
                if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    deviceQueues.get(deviceId).enqueue(new DeviceQueue.QueuedOperation(
                            DeviceQueue.QueuedOperation.OperationTarget.Descriptor,
                            gatt,
                            descriptor));
                }
            }
        }
    }

    @Override
    public void checkReadyWrite(final String deviceId) {
        Logger.logVerbose(TAG, "checkReadyWrite(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LogDump.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void confirmProgress(final String deviceId) {
        Logger.logVerbose(TAG, "confirmProgress(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LogDump.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void checkWriteCompleted(final String deviceId) {
        Logger.logVerbose(TAG, "checkWriteCompleted(" + deviceId + ")");

        final BluetoothGatt gatt = gatts.get(deviceId);
        final BluetoothGattService service = gatt.getService(GattUuid.HA_SERVICE.getUuid());
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(LogDump.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    /**
     * A non-static inner class, so besides using manager it also reads and writes the outer
     * discovering and pendingAddress fields directly.
     */
    public class GattEventHandler extends BluetoothGattCallback {
        /**
         * Set by enqueueProgram and cleared by the next ProgVol notification, whatever status that
         * notification carries.
         */
        protected boolean expectingWrite = false;

        private final GattManager manager;
        private final List<DeviceController> listeners;

        public GattEventHandler(final GattManager manager, final List<DeviceController> listeners) {
            this.manager = manager;
            this.listeners = listeners;
        }

        /**
         * The parameter named deviceId holds the BluetoothGatt; the address is read from its
         * device.
         */
        private void logRead(BluetoothGatt deviceId, Characteristic characteristic) {
            Logger.logVerbose(TAG, "onCharacteristicRead() | DeviceId=" + deviceId.getDevice().getAddress() + ", " + characteristic.toString());
        }

        private void logChanged(BluetoothGatt deviceId, Characteristic characteristic) {
            Logger.logVerbose(TAG, "onCharacteristicChanged() | DeviceId=" + deviceId.getDevice().getAddress() + ", " + characteristic.toString());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.logInfo(TAG, "onCharacteristicRead() | " + statusName(status));
                return;
            }

            final String deviceId = gatt.getDevice().getAddress();
            final GattUuid gattChar = GattUuid.fromUuid(characteristic.getUuid());

            switch (gattChar) {
                // This case passes the manufacturer name string to renameDevice and, unlike the
                // other cases, does not log the read.
                case MANUFACTURER_NAME_STRING_CHARACTERISTIC:
                    final StringCharacteristic manuNameChar = new StringCharacteristic (characteristic);

                    final String manuName = manuNameChar.getText();

                    for (final DeviceController controller : listeners) {
                        controller.renameDevice(deviceId, manuName);
                    }
                    break;

                case SOFTWARE_REVISION_CHARACTERISTIC:
                    final SoftwareVersion softVerChar = new SoftwareVersion(characteristic);

                    logRead(gatt, softVerChar);

                    for (final DeviceController controller : listeners) {
                        controller.applyConfig(gatt.getDevice().getAddress(), softVerChar.parseVersion());
                    }
                    break;

                case PNPID_CHARACTERISTIC:
                    final PnpId pnpChar = new PnpId(deviceId, characteristic);

                    logRead(gatt, pnpChar);

                    final HaDevice pnpData = pnpChar.toPnpInfo();

                    for (final DeviceController controller : listeners) {
                        controller.applyFitting(deviceId, pnpData);
                    }
                    break;

                case HA_CONFIG_CHARACTERISTIC:
                    final HaConfig configChar = new HaConfig(characteristic);

                    logRead(gatt, configChar);

                    DeviceConfig haData = configChar.toSettings();

                    for (final DeviceController controller : listeners) {
                        controller.applyChannel(gatt.getDevice().getAddress(), haData);
                    }
                    break;

                case PROGVOL_CHARACTERISTIC:
                    final ProgVol volChar = new ProgVol(characteristic);

                    logRead(gatt, volChar);

                    final DeviceData volumeSettings = volChar.toVolumeSettings();

                    for (final DeviceController controller : listeners) {
                        controller.applySettings(gatt.getDevice().getAddress(), volumeSettings);
                    }
                    break;

                case AVAILABLE_PROGRAMS_CHARACTERISTIC:
                    final AvailablePrograms avProgChar = new AvailablePrograms(characteristic);

                    logRead(gatt, avProgChar);

                    final List<Integer> channelMasterList = avProgChar.getIds();
                    final List<Integer> channelGainList = avProgChar.getFlags();

                    for (final DeviceController controller : listeners) {
                        controller.setChannelGains(gatt.getDevice().getAddress(), channelMasterList, channelGainList);
                    }
                    break;

                case AVAILABLE_PERSONAL_PROGRAMS_CHARACTERISTIC:
                    final AvailablePersonalPrograms avPersonalProgChar = new AvailablePersonalPrograms(characteristic);

                    logRead(gatt, avPersonalProgChar);


                    final List<Integer> programMasterList = avPersonalProgChar.getIds();
                    final List<Integer> programGainList = avPersonalProgChar.getFlags();

                    for (final DeviceController controller : listeners) {
                        controller.setProgramGains(gatt.getDevice().getAddress(), programMasterList, programGainList);
                    }
                    break;

                case PROGRAM_CONFIGURATION_CHARACTERISTIC:
                    final ProgramConfig progChar = new ProgramConfig(characteristic);

                    logRead(gatt, progChar);


                    final DeviceProgram channelData = progChar.toProgramSettings();

                    // The new program is stored before controllers are notified, so any later
                    // personal program read can match against it.
                    manager.personalPrograms.add(channelData);

                    for (final DeviceController controller : listeners) {
                        controller.updateDevice(gatt.getDevice().getAddress(), channelData);
                    }
                    break;

                case PERSONAL_PROGRAM_CONFIGURATION_CHARACTERISTIC:
                    final PersonalProgramConfig pPChar = new PersonalProgramConfig(characteristic, manager.personalPrograms);

                    logRead(gatt, pPChar);


                    final DeviceProgram ProgramData = pPChar.toProgram();

                    for (final DeviceController controller : listeners) {
                        controller.removeDevice(gatt.getDevice().getAddress(), ProgramData);
                    }
                    break;

                case LOGDUMP_CHARACTERISTIC:
                    // Only the fields below are filled from the read; the accepted flags are left
                    // as WriteStatus sets them. Nothing is reported when the device has no
                    // StatusListener.
                    final LogDump logDumpChar = new LogDump(characteristic);

                    logRead(gatt, logDumpChar);

                    final StatusListener logDumpDeviceCallback = manager.logDumpCallbacks.get(gatt.getDevice().getAddress());

                    if (logDumpDeviceCallback != null) {
                        final WriteStatus writeStatus = new WriteStatus();

                        writeStatus.ready = logDumpChar.isReady();
                        writeStatus.writeComplete = logDumpChar.isWriteCompleted();
                        writeStatus.progress = logDumpChar.getOffset();

                        logDumpDeviceCallback.onStatus(writeStatus);
                    }
                    break;

                default:
                    Logger.logDebug(TAG, "onCharacteristicRead() | Nothing");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final GattUuid characteristicType = GattUuid.fromUuid(characteristic.getUuid());

            Logger.logDebug(TAG, "onCharacteristicWrite() | status: " + statusName(status) + ", " + characteristicType);

            // GattUuid values are enum constants, so comparing by identity is enough.
            if (characteristicType == LogDump.CHARACTERISTIC_TYPE) {
                final LogDump logDumpChar = new LogDump(characteristic);
                final StatusListener deviceCallback = manager.logDumpCallbacks.get(gatt.getDevice().getAddress());

                if (deviceCallback != null) {
                    final WriteStatus writeStatus = new WriteStatus();

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeStatus.requestAccepted = true;
                        writeStatus.chunkAccepted = true;
                        // progress is decoded from the characteristic's current value, which for
                        // these writes holds the bytes that were just sent.
                        writeStatus.progress = logDumpChar.getOffset();

                        Logger.logDebug(TAG, "onCharacteristicWrite(" + writeStatus.progress + ")");
                    } else {
                        writeStatus.chunkAccepted = false;
                        writeStatus.requestAccepted = false;
                    }

                    deviceCallback.onStatus(writeStatus);
                }

                return;
            }

            final String deviceId = gatt.getDevice().getAddress();
            final CharacteristicListener listener = manager.characteristicListeners.get(deviceId);

            if (listener != null) {
                listener.onWritten(gatt, characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Skip the base callback for status 133
            if (status != 133) {
                super.onConnectionStateChange(gatt, status, newState);
            }

            final String deviceId = gatt.getDevice().getAddress();

            // On CONNECTED every controller gets startScan for the address.
            if (BluetoothGatt.STATE_CONNECTED == newState) {
                Logger.logVerbose(TAG, "onConnectionStateChange(" + deviceId + "): " + status + " -> CONNECTED");

                for (final DeviceController controller : listeners) {
                    controller.startScan(deviceId);
                }
            } else if (BluetoothGatt.STATE_CONNECTING == newState) {
                Logger.logVerbose(TAG, "onConnectionStateChange(" + deviceId + "): " + status + " -> CONNECTING");
            } else if (BluetoothGatt.STATE_DISCONNECTED == newState) {
                Logger.logVerbose(TAG, "onConnectionStateChange(" + deviceId + "): " + status + " -> DISCONNECTED");

                for (final DeviceController controller : listeners) {
                    controller.disconnect(deviceId);
                }

                // Any disconnect clears the discovery flag, even if it was another device that was
                // discovering. The parked request is then started.
                discovering = false;

                if (pendingAddress != null) {
                    final String address = new String(pendingAddress);
                    pendingAddress = null;
                    onDeviceStateChanged(address);
                }
            } else {
                Logger.logVerbose(TAG, "onConnectionStateChange(" + deviceId + "): " + status + " -> UNKNOWN_STATE");

                closeGatt2(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            Logger.logVerbose(TAG, "onDescriptorWrite(" + status + ")");

            final String deviceId = gatt.getDevice().getAddress();
            final CharacteristicListener listener = manager.characteristicListeners.get(deviceId);

            if (listener != null) {
                listener.onWritten(null, null);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            final String deviceId = gatt.getDevice().getAddress();

            for (final DeviceController controller : listeners) {
                controller.setMode(deviceId, rssi);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            final String deviceId = gatt.getDevice().getAddress();
            final GattUuid gattChar = GattUuid.fromUuid(characteristic.getUuid());

            switch (gattChar) {
                case PROGVOL_CHARACTERISTIC:
                    final ProgVol progVolChar = new ProgVol(characteristic);
                    logChanged(gatt, progVolChar);

                    final DeviceData settings = progVolChar.toVolumeSettings();
                    final int status = progVolChar.getStatus();

                    Logger.logVerbose(TAG, "onCharacteristicChanged() | lastStatus: " + progVolChar.getStatusName());

                    // Do not continue past if there is a pending write operation,
                    // with the exception being status 16.
                    if (expectingWrite) {
                        // The notification that clears the flag is dropped unless its status is
                        // 16. A status-16 notification goes on to be processed below.
                        expectingWrite = false;

                        if (16 != status) {
                            break;
                        }
                    }

                    // Do not process gatt volume changes while a blocking thread is active
                    final int count = manager.blockingCount.get();
                    final boolean blocked = ProgVol.isVolumeStatus(characteristic.getValue()[0])
                            && (count > 0 || manager.blocked);

                    switch (status) {
                        // If the program key maps to a DEX program, controllers get
                        // removeSettings. Otherwise they get applySettingsForced with the long-key
                        // flag derived from the key.
                        case 16:
                            if (!blocked) {

                                // Redirect the signal for a DEX program
                                final int key = settings.getProgramKey();
                                final boolean longKey = DeviceProgram.isLongKeyValue(key);
                                final ProgramId programId = ProgramId.fromCode(key);

                                if (programId.isDex()) {
                                    Logger.logInfo(TAG, "onCharacteristicChanged() | Bad status code, redirecting signal");

                                    for (final DeviceController controller : listeners) {
                                        controller.removeSettings(deviceId, settings);
                                    }
                                } else {
                                    for (final DeviceController controller : listeners) {
                                        controller.applySettingsForced(deviceId, settings, longKey);
                                    }
                                }
                            }
                            break;
                        case 32:
                            if (!blocked) {
                                for (final DeviceController controller : listeners) {
                                    controller.restoreSettings(deviceId, settings);
                                }
                            }
                            break;
                        case 48:
                            // Removing and reposting the unblock means repeated status-48
                            // notifications extend the block to blockTimeout after the last one.
                            // The local blocked was computed earlier, so the notification that
                            // first sets the block is still saved.
                            manager.handler.removeCallbacks(manager.unblockRunnable);
                            manager.handler.postDelayed(manager.unblockRunnable, manager.blockTimeout);
                            manager.blocked = true;

                            if (!blocked) {
                                for (final DeviceController controller : listeners) {
                                    controller.saveSettings(deviceId, settings);
                                }
                            }
                            break;
                        // Status 64 passes only the mute value and is delivered even while
                        // blocking is active.
                        case 64:
                            for (final DeviceController controller : listeners) {
                                controller.setVolume4(deviceId, settings.getMute());
                            }
                            break;
                        case 80:
                            if (!blocked) {
                                for (final DeviceController controller : listeners) {
                                    controller.sendSettings(deviceId, settings);
                                }
                            }
                            break;
                        // Any other status goes to removeSettings unless blocked. The blocked log
                        // line prints the current blockingCount.
                        default:
                            if (!blocked) {
                                Logger.logVerbose(TAG,"onCharacteristicChanged NOT BLOCKED!");
                                for (final DeviceController controller : listeners) {
                                    controller.removeSettings(deviceId, settings);
                                }
                            } else {
                                Logger.logVerbose(TAG,"onCharacteristicChanged BLOCKED (" + count);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Logger.logVerbose(TAG, "onServicesDiscovered()");

            discovering = false;

            if (pendingAddress != null) {
                final String address = new String(pendingAddress);
                pendingAddress = null;
                onDeviceStateChanged(address);
            }

            final BluetoothGattService haService = gatt.getService(GattUuid.HA_SERVICE.getUuid());

            if (haService != null) {
                final String deviceId = gatt.getDevice().getAddress();
                Logger.logVerbose(TAG, "onServicesDiscovered(" + deviceId + ")");

                for (final DeviceController controller : listeners) {
                    controller.stopScan(deviceId);
                }

                return;
            }

            closeGatt2(gatt);
        }
    }

    /**
     * Called after non-LogDump characteristic writes with the written characteristic, and after
     * descriptor writes with two nulls.
     */
    public interface CharacteristicListener {
        public abstract void onWritten(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);
    }

    /**
     * Raises blockingCount for the length of one sleep. The decrement runs even if the sleep is
     * interrupted, so every run returns the count to its earlier value. For example, three queued
     * writes started within one second push the count up to 3.
     */
    private class DelayRunnable implements Runnable {
        private final long delayMs;

        public DelayRunnable(final long delayMs) {
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            blockingCount.incrementAndGet();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Logger.logError(GattManager.TAG, "Blocking thread failed", e);
            }
            blockingCount.decrementAndGet();
        }
    }

    /**
     * Each instance is a new thread, so every call to start opens a separate overlapping blocking
     * window.
     */
    private class BlockingThread extends Thread {
        public BlockingThread(final long delayMs) {
            super(new DelayRunnable(delayMs));
        }
    }

    /**
     * FIFO of writes for one device with at most one write in flight. busy stays true from the
     * first issued operation until a write callback finds the queue empty. Constructing a queue
     * registers its writeListener in place of the device's previous one.
     */
    public static class DeviceQueue {
        private static final String TAG = DeviceQueue.class.getSimpleName();
        private final BlockingQueue<QueuedOperation> queue = new LinkedBlockingQueue<>();
        /**
         * Every write callback for this device starts the next operation, whatever the write's
         * status.
         */
        private final CharacteristicListener writeListener = new CharacteristicListener() {
            @Override
            public void onWritten(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                Logger.logVerbose(TAG, "onWritten() qlen=" + queue.size());

                runNext();
            }
        };
        private final GattManager manager;
        /**
         * Read and written only inside the synchronized runNext and enqueue.
         */
        private boolean busy = false;

        public DeviceQueue(final String deviceId, final GattManager manager_p) {
            manager = manager_p;
            manager.setCharacteristicListener(deviceId, writeListener);
        }

        /**
         * Bytes are widened to signed ints, so 0xFF prints as -1 and each value ends with a comma.
         * For example, bytes 1 and 0xFF give "1,-1,".
         */
        private String bytesToString(byte[] data) {
            String result = "";
            for (final int i : data) {
                result += String.valueOf(i) + ",";
            }
            return result;
        }

        /**
         * Takes one operation and issues it. If nothing is issued (no HA service, a
         * characteristic that is not a ProgVol, or a write the stack rejects), the operation is
         * dropped and the next one is tried, since no write callback will arrive.
         */
        public synchronized void runNext() {
            // This is the only place busy goes back to false, so the queue stays busy until a
            // callback arrives with nothing left to run.
            if (queue.isEmpty()) {
                busy = false;
                return;
            }

            busy = true;
            // Each dropped operation calls runNext again from inside this call, so a run of
            // dropped operations nests one call level per dropped operation.
            final QueuedOperation operation = queue.remove();

            if (QueuedOperation.OperationTarget.Characteristic.equals(operation.target)) {
                Logger.logVerbose(TAG, "queue.writeCharacteristic(" + operation.type.name() + ", " + bytesToString(operation.characteristic.getValue()) + ")");

                // Only ProgVol characteristics are written
                if (operation.characteristic instanceof ProgVol) {
                    final BluetoothGattService service = operation.gatt.getService(GattUuid.HA_SERVICE.getUuid());

                    // Without the service the write cannot be sent, so it is dropped and the
                    // next queued operation is tried.
                    if (service == null) {
                        runNext();
                        return;
                    }

                    // The queued ProgVol is not the stack's characteristic object. Its bytes are
                    // copied onto the characteristic from the discovered service, and that object
                    // is the one written.
                    final BluetoothGattCharacteristic progVolChar = service.getCharacteristic(ProgVol.CHARACTERISTIC_TYPE.getUuid());
                    progVolChar.setValue(operation.characteristic.getValue());
                    if (!operation.gatt.writeCharacteristic(progVolChar)) {
                        runNext();
                    }
                } else {
                    runNext();
                }
            } else if (QueuedOperation.OperationTarget.Descriptor.equals(operation.target)) {
                // A failed descriptor write also moves on at once, because no descriptor callback
                // will arrive for it.
                final boolean written = operation.gatt.writeDescriptor(operation.descriptor);
                Logger.logVerbose(TAG, "queue.writeDescriptor(" + operation.descriptor.toString() + ")");
                if (!written) {
                    runNext();
                }
            }
        }

        /**
         * type must not be null. Descriptor operations carry no type, so only All removes them.
         * The operation already in flight is no longer in the queue and is unaffected.
         * LinkedBlockingQueue iterators are weakly consistent, so removing during the loop does
         * not throw.
         */
        public void removeOperations(final QueuedOperation.OperationType type) {
            for (final QueuedOperation operation : queue) {
                if ((operation.type != null && operation.type.equals(type)) || type.equals(QueuedOperation.OperationType.All)) {
                    queue.remove(operation);
                }
            }
        }

        /**
         * Starts the operation at once when the queue is idle; otherwise it waits for a write
         * callback. For example, A issues right away and B waits. A's callback issues B, and B's
         * callback finds the queue empty and clears busy.
         */
        public synchronized void enqueue(final QueuedOperation operation) {
            Logger.logVerbose(TAG, "addTask()");

            queue.add(operation);

            if (!busy) {
                runNext();
            }
        }

        public void clearVolume() {
            // Volume operations include the equaliser writes that onDataArray queues.
            removeOperations(QueuedOperation.OperationType.Volume);
        }

        public void clearMute() {
            removeOperations(QueuedOperation.OperationType.Mute);
        }

        public void clearSoundMixer() {
            removeOperations(QueuedOperation.OperationType.SoundMixer);
        }

        /**
         * Each operation has one of two shapes. The descriptor constructor leaves type and
         * characteristic null, and the characteristic constructor leaves descriptor null.
         */
        public static class QueuedOperation {
            OperationTarget target;
            OperationType type;
            BluetoothGatt gatt;
            BluetoothGattDescriptor descriptor;
            Characteristic characteristic;

            public QueuedOperation(final OperationTarget target, final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor) {
                this.target = target;
                this.gatt = gatt;
                this.descriptor = descriptor;
            }

            public QueuedOperation(final OperationTarget target, final OperationType type, final BluetoothGatt gatt, final Characteristic characteristic) {
                this.target = target;
                this.type = type;
                this.gatt = gatt;
                this.characteristic = characteristic;
            }

            /**
             * All is used only as a filter in removeOperations; no queued operation carries it.
             */
            public static enum OperationType {
                Volume,
                Mute,
                SoundMixer,
                Other,
                All
            }

            /**
             * Selects whether runNext writes the characteristic or the descriptor of an operation.
             */
            public static enum OperationTarget {
                Characteristic,
                Descriptor
            }
        }
    }
}
