// Stand-in for the pair of hearing aids, a device these machines lack: two Bluetooth LE devices that answer the app over Robolectric's Bluetooth shadows.
package com.dornevia.falcon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.service.gatt.GattUuid;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Two hearing aids, left and right, bonded to the phone's Bluetooth adapter. Each one offers the
 * Device Information service and the HA service over GATT, keeps its own state (programs, volume
 * levels, mute, fine tuning, battery, personal programs, firmware chunks), answers every read from
 * that state, applies every ProgVol and LogDump write to it and then reports the change as a
 * ProgVol notification. Answers come on the main looper, as a radio's do, after the call that asked.
 *
 * <p>Make it before the app exists, in a test marked {@code @LazyApplication(LazyLoad.ON)}: it turns
 * the phone's Bluetooth LE feature on, which the app checks once when it starts. Then
 * {@link #install(Application)} bonds the two aids, before HaDeviceService is created.
 */
public class HearingAidPair {

    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final Aid left;
    public final Aid right;

    private Handler radio;

    /**
     * Turns Bluetooth LE on for the app that is still to be created. Robolectric keeps the system
     * feature list in one static table that every package manager reads, so a shadow package
     * manager of its own sets it while no context exists yet.
     */
    public HearingAidPair() {
        if (RuntimeEnvironment.application != null) {
            throw new IllegalStateException("The app already started without Bluetooth LE: make the pair"
                    + " before the app, in a test marked @LazyApplication(LazyLoad.ON)");
        }
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Made after the feature is on: a new Bluetooth device already makes the app.
        left = new Aid("02:48:41:00:00:01", false);
        right = new Aid("02:48:41:00:00:02", true);
    }

    /** Bonds both aids to the adapter that the app's Bluetooth manager hands out. */
    public void install(Application app) {
        radio = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(left.device, right.device)));
    }

    public Aid aid(boolean rightSide) {
        return rightSide ? right : left;
    }

    /** One program as the aid stores it; personal programs keep their 12 bytes as written. */
    static class Program {
        final int key;
        final int icon;
        final byte[] config;

        Program(int key, int icon, byte[] config) {
            this.key = key;
            this.icon = icon;
            this.config = config;
        }
    }

    /** One hearing aid. */
    public class Aid {
        public final BluetoothDevice device;
        final boolean rightSide;
        final BluetoothGattService info = new BluetoothGattService(
                GattUuid.DEVICE_INFORMATION_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattService ha = new BluetoothGattService(
                GattUuid.HA_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic progVol;

        final List<Program> programs = new ArrayList<>();
        final List<Program> personalPrograms = new ArrayList<>();
        int programKey = 0;
        /** Levels by vc mode: 1 output, 2 microphone, 3 streamed input, 4 wups volume. */
        final int[] levels = {0, 4, 4, 4, 4};
        final int[] volumeSteps = {9, 9, 9};
        final int[] neutralSteps = {4, 4, 4};
        final byte[] finetuning = new byte[3];
        int mute = 0;
        int battery = 90;
        int rssi = -50;
        String firmwareVersion = "4.12.1";
        String manufacturer = "Dornevia";
        int model = 0;
        int privateLabel = 0;
        byte[] firmware;
        int firmwareReceived = 0;

        int nextProgram = 0;
        int nextPersonalProgram = 0;
        boolean subscribed = false;
        BluetoothGatt gatt;
        Link link;

        Aid(String address, boolean rightSide) {
            this.rightSide = rightSide;
            device = ShadowBluetoothDevice.newInstance(address);
            shadowOf(device).setName(rightSide ? "Right hearing aid" : "Left hearing aid");
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            add(info, GattUuid.PNPID_CHARACTERISTIC, READ);
            add(info, GattUuid.SOFTWARE_REVISION_CHARACTERISTIC, READ);
            add(info, GattUuid.MANUFACTURER_NAME_STRING_CHARACTERISTIC, READ);
            add(ha, GattUuid.AVAILABLE_PROGRAMS_CHARACTERISTIC, READ);
            add(ha, GattUuid.PROGRAM_CONFIGURATION_CHARACTERISTIC, READ);
            progVol = add(ha, GattUuid.PROGVOL_CHARACTERISTIC, READ | WRITE | NOTIFY);
            progVol.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            add(ha, GattUuid.HA_CONFIG_CHARACTERISTIC, READ);
            add(ha, GattUuid.LOGDUMP_CHARACTERISTIC, READ | WRITE);
            add(ha, GattUuid.AVAILABLE_PERSONAL_PROGRAMS_CHARACTERISTIC, READ);
            add(ha, GattUuid.PERSONAL_PROGRAM_CONFIGURATION_CHARACTERISTIC, READ);

            // The fitting: five programs on locations 0 to 4, each with its type as icon.
            fit(0, ProgramType.Universal, 0, 0);
            fit(1, ProgramType.MicrophoneAndTelecoil, 53, 1);
            fit(2, ProgramType.Music, 0, 0);
            fit(3, ProgramType.Party, 0, 0);
            fit(4, ProgramType.Telecoil, 0, 0);

            shadowOf(device).setGattConnectionInterceptor(this::connected);
        }

        private BluetoothGattCharacteristic add(BluetoothGattService service, GattUuid uuid, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.getUuid(), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // The shadow answers a read only when the characteristic holds a value.
            characteristic.setValue(new byte[0]);
            service.addCharacteristic(characteristic);
            return characteristic;
        }

        private void fit(int key, ProgramType type, int template, int micOn) {
            programs.add(new Program(key, key, new byte[]{(byte) key, (byte) template, 0,
                    (byte) type.getCode(), (byte) type.getVariant(), 4, 0, (byte) micOn}));
        }

        /** The app called connectGatt: offer the services and come into range. */
        private void connected(BluetoothGatt newGatt) {
            gatt = newGatt;
            subscribed = false;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            link = new Link(this, shadow.getGattCallback());
            shadow.setGattCallback(link);
            shadow.addDiscoverableService(info);
            shadow.addDiscoverableService(ha);
            shadow.allowCharacteristicNotification(progVol);
            shadow.setRssi(rssi);
            radio.post(() -> shadow.notifyConnection(device.getAddress()));
        }

        /** The value that a read of the characteristic gets now. */
        byte[] answer(GattUuid uuid) {
            switch (uuid) {
                case PNPID_CHARACTERISTIC:
                    int flags = (rightSide ? 0x80 : 0) | 0x40;
                    return new byte[]{1, 0, 0, (byte) flags, (byte) model, (byte) privateLabel, 0};
                case SOFTWARE_REVISION_CHARACTERISTIC:
                    return firmwareVersion.getBytes();
                case MANUFACTURER_NAME_STRING_CHARACTERISTIC:
                    return manufacturer.getBytes();
                case HA_CONFIG_CHARACTERISTIC:
                    return new byte[]{0, (byte) programs.get(0).key, (byte) volumeSteps[0], (byte) neutralSteps[0],
                            (byte) volumeSteps[1], (byte) neutralSteps[1], (byte) volumeSteps[2], (byte) neutralSteps[2]};
                case AVAILABLE_PROGRAMS_CHARACTERISTIC: {
                    // Reading the list starts the program reads over from the first program.
                    nextProgram = 0;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(programs.size());
                    for (Program program : programs) {
                        out.write(program.key);
                        out.write(program.icon);
                    }
                    return out.toByteArray();
                }
                case PROGRAM_CONFIGURATION_CHARACTERISTIC:
                    // Each read gives the next program; past the last one the value is empty.
                    return nextProgram < programs.size() ? programs.get(nextProgram++).config.clone() : new byte[0];
                case AVAILABLE_PERSONAL_PROGRAMS_CHARACTERISTIC: {
                    nextPersonalProgram = 0;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(0);
                    out.write(personalPrograms.size());
                    for (Program program : personalPrograms) {
                        out.write(program.key);
                        out.write(program.icon);
                    }
                    return out.toByteArray();
                }
                case PERSONAL_PROGRAM_CONFIGURATION_CHARACTERISTIC:
                    return nextPersonalProgram < personalPrograms.size()
                            ? personalPrograms.get(nextPersonalProgram++).config.clone() : new byte[0];
                case PROGVOL_CHARACTERISTIC:
                    return state(0x00);
                case LOGDUMP_CHARACTERISTIC:
                    if (firmware != null && firmwareReceived >= firmware.length) {
                        return new byte[]{(byte) 0xFF, (byte) 0xF6};
                    }
                    // Ready, with the bytes taken so far as 1024-byte blocks and 4-byte words.
                    return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) (firmwareReceived / 1024),
                            (byte) (firmwareReceived % 1024 / 4)};
                default:
                    return new byte[0];
            }
        }

        /** The ProgVol value: status, program, -, mic, input, wups, output, mute, tuning, battery. */
        byte[] state(int status) {
            return new byte[]{(byte) status, (byte) programKey, 0, (byte) levels[2], (byte) levels[3],
                    (byte) levels[4], (byte) levels[1], (byte) mute, finetuning[0], finetuning[1], finetuning[2],
                    (byte) battery};
        }

        /**
         * Applies a write and gives the GATT status of its answer; a change to the state is then
         * reported as a ProgVol notification with the status that names it.
         */
        int write(GattUuid uuid, byte[] value) {
            if (uuid == GattUuid.LOGDUMP_CHARACTERISTIC) {
                return writeFirmware(value);
            }
            if (uuid != GattUuid.PROGVOL_CHARACTERISTIC || value.length < 2) {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
            int status;
            switch (value[0]) {
                case 0x01:
                    programKey = value[1] & 0xFF;
                    status = 0x10;
                    break;
                case 0x02:
                    levels[2] = value[1];
                    levels[3] = value[2];
                    status = 0x20;
                    break;
                case 0x03:
                    levels[value[1]] = value[2];
                    status = 0x30;
                    break;
                case 0x04:
                    mute = value[1];
                    status = 0x40;
                    break;
                case 0x05:
                    System.arraycopy(value, 1, finetuning, 0, 3);
                    status = 0x50;
                    break;
                case 0x07: {
                    // Keeps the personal program as its configuration reads back: key, base, smart
                    // speak A/B, mic, input, speaker, mute, stack, tuning.
                    int key = value[1] & 0xFF;
                    byte[] config = {value[1], value[2], value[3], value[4], value[5], value[6], value[7],
                            value[8], value[9], value[10], value[11], value[12]};
                    Program base = find(programs, value[2] & 0xFF);
                    Program old = find(personalPrograms, key);
                    Program created = new Program(key, base != null ? base.icon : 0, config);
                    if (old != null) {
                        personalPrograms.set(personalPrograms.indexOf(old), created);
                    } else {
                        personalPrograms.add(created);
                    }
                    status = 0x70;
                    break;
                }
                case 0x08: {
                    int key = value[1] & 0xFF;
                    personalPrograms.remove(find(personalPrograms, key));
                    if (programKey == key) {
                        programKey = programs.get(0).key;
                    }
                    status = 0x60;
                    break;
                }
                default:
                    return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
            notifyLater(status);
            return BluetoothGatt.GATT_SUCCESS;
        }

        /**
         * LogDump writes: 44 hi lo asks to take (hi lo) words of firmware; hi lo data... is a chunk
         * at word address (hi lo).
         */
        private int writeFirmware(byte[] value) {
            if (value.length == 3 && value[0] == 0x44) {
                int length = ((value[1] & 0xFF) * 256 + (value[2] & 0xFF)) * 4;
                // The same length again continues the transfer that was broken off.
                if (firmware == null || firmware.length != length) {
                    firmware = new byte[length];
                    firmwareReceived = 0;
                }
                return BluetoothGatt.GATT_SUCCESS;
            }
            int offset = ((value[0] & 0xFF) * 256 + (value[1] & 0xFF)) * 4;
            if (firmware == null || value.length < 3 || offset > firmwareReceived || offset >= firmware.length) {
                return BluetoothGatt.GATT_INVALID_OFFSET;
            }
            int count = Math.min(value.length - 2, firmware.length - offset);
            System.arraycopy(value, 2, firmware, offset, count);
            firmwareReceived = Math.max(firmwareReceived, offset + count);
            return BluetoothGatt.GATT_SUCCESS;
        }

        private Program find(List<Program> list, int key) {
            for (Program program : list) {
                if (program.key == key) {
                    return program;
                }
            }
            return null;
        }

        private void notifyLater(int status) {
            radio.post(() -> {
                if (subscribed && link != null) {
                    byte[] value = state(status);
                    progVol.setValue(value);
                    link.app.onCharacteristicChanged(gatt, progVol, value);
                }
            });
        }

        /** The current program's key. */
        public int program() {
            return programKey;
        }

        /** The level of a vc mode: 1 output, 2 microphone, 3 streamed input, 4 wups. */
        public int level(int vcMode) {
            return levels[vcMode];
        }

        /** The volume the current program's volume control sets. */
        public int volume() {
            Program program = find(programs, programKey);
            return levels[program != null ? program.config[5] : 4];
        }

        public int mute() {
            return mute;
        }

        public int battery() {
            return battery;
        }

        /** The battery runs down to the level: the aid reports it by itself. */
        public void setBattery(int level) {
            battery = level;
            notifyLater(0x00);
        }

        public List<Integer> personalProgramKeys() {
            List<Integer> keys = new ArrayList<>();
            for (Program program : personalPrograms) {
                keys.add(program.key);
            }
            return keys;
        }

        /** The firmware bytes taken so far. */
        public byte[] firmware() {
            return firmware == null ? new byte[0] : Arrays.copyOf(firmware, firmwareReceived);
        }

        public boolean isSubscribed() {
            return subscribed;
        }
    }

    /**
     * Stands between the shadow gatt and the app's callback: the shadow calls it at once, during
     * the app's own call; it answers reads and applies writes there, and hands each answer to the
     * app later on the main looper.
     */
    class Link extends BluetoothGattCallback {
        final Aid aid;
        final BluetoothGattCallback app;

        Link(Aid aid, BluetoothGattCallback app) {
            this.aid = aid;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] stale, int status) {
            // The answer is taken now, in the order of the reads, and set on the characteristic
            // when it is handed over, since the app parses the characteristic's value.
            byte[] value = aid.answer(GattUuid.fromUuid(characteristic.getUuid()));
            radio.post(() -> {
                characteristic.setValue(value);
                app.onCharacteristicRead(gatt, characteristic, value, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            int result = aid.write(GattUuid.fromUuid(characteristic.getUuid()), value);
            radio.post(() -> {
                characteristic.setValue(value);
                app.onCharacteristicWrite(gatt, characteristic, result);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == aid.progVol) {
                aid.subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            radio.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            radio.post(() -> app.onReadRemoteRssi(gatt, aid.rssi, status));
        }
    }
}
