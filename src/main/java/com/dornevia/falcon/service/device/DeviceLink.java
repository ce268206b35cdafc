/*
 * Declares the single type that DeviceFactory returns, so callers reach GattManager and
 * DeviceSessionManager through the same calls. Most methods are addressed by a device id string.
 * onDeviceProgramChanged and onProgramUpdated take an HaDevice with a DeviceProgram instead.
 * Firmware goes through writeFirmwareChunk as an int chunk number plus a byte buffer, and that
 * method and perform are the only ones that return a value, a boolean.
 */
package com.dornevia.falcon.service.device;

import com.dornevia.falcon.service.DeviceController;
import com.dornevia.falcon.service.firmware.StatusListener;
import com.dornevia.falcon.service.deviceinfo.CharacteristicRequest;

public interface DeviceLink {

    void onStart();

    void onRetry();

    void onStop();

    void onFirmwareDone(String deviceId);

    /**
     * Single no-argument callback, used by this interface only as the argument of onCommand.
     */
    interface Listener {
        void onEvent();
    }

    void onCommand(Listener listener);

    boolean writeFirmwareChunk(String deviceId, int chunk, byte[] buffer);

    void requestWrite(String deviceId, int bank);

    boolean perform(CharacteristicRequest request);

    void checkWriteCompleted(String deviceId);

    void readDeviceData(String deviceId);

    void readNextProgram(String deviceId);

    void readNextPersonalProgram(String deviceId);

    void checkReadyWrite(String deviceId);

    void confirmProgress(String deviceId);

    void onInit();

    void onPollStart(String deviceId);

    void onDeviceReady(String deviceId);

    void onDataArray(String deviceId, int[] key);

    void onConnectionChanged(String deviceId);

    void onDeviceStateChanged(String deviceId);

    void onDeviceProgramChanged(HaDevice device, DeviceProgram program);

    void onProgramUpdated(HaDevice device, DeviceProgram program);

    void onVolumeChanged(String deviceId);

    void onProgramRemoved(String deviceId, int location);

    void onMixerChanged(String deviceId);

    void addCallback(String deviceId, StatusListener callback);

    /**
     * Takes the same DeviceController type that DeviceFactory passes to each implementation's
     * constructor.
     */
    void removeListener(DeviceController deviceController);

    void readDeviceConfig(String deviceId);

    void setProgram(String deviceId, int programKey);

    void setDeviceActive(String deviceId, int active);

    void setChannelGain(String deviceId, int channelId, int measured, byte data, boolean writeDataPacketEnabled, boolean fitting);

    void writeSoundMixer(String deviceId, int channel, int amplification, boolean writeDataPacketEnabled);
}
