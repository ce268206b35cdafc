/*
 * Declares the commands a controller accepts for hearing devices addressed by a string id. They
 * cover connecting, scanning and disconnecting; setting volume, mode, channel and program gains;
 * pushing fitting data and settings; and renaming or removing. Every method returns void, so
 * callers get no result or status back from any of these calls.
 */
package com.dornevia.falcon.service;

import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceConfig;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.List;

public interface DeviceController {
    /**
     * This is the one operation with no device id; every other method takes the id as its first
     * argument.
     */
    public void close();

    public void connect(String deviceId);

    public void setVolume4(String deviceId, int volume);

    public void applyFitting(String deviceId, HaDevice haDevice);

    public void applyChannel(String deviceId, DeviceConfig deviceConfig);

    public void applySettings(String deviceId, DeviceData deviceData);

    /**
     * Takes the same arguments as applySettings, plus a force flag.
     */
    public void applySettingsForced(String deviceId, DeviceData deviceData, boolean force);

    public void updateDevice(String deviceId, DeviceProgram deviceProgram);

    public void applyConfig(String deviceId, AssetVersion assetVersion);

    public void renameDevice(String deviceId, String name);

    public void setChannelGains(String deviceId, List<Integer> channels, List<Integer> gains);

    /**
     * Takes a list of programs together with two integer lists for channels and gains, the same
     * pair that setChannelGains takes.
     */
    public void setFittingData(String deviceId, List<DeviceProgram> programs, List<Integer> channels, List<Integer> gains);

    public void disconnect(String deviceId);

    public void setMode(String deviceId, int mode);

    public void setProgramGains(String deviceId, List<Integer> programs, List<Integer> gains);

    public void removeDevice(String deviceId, DeviceProgram deviceProgram);

    public void removeSettings(String deviceId, DeviceData deviceData);

    public void startScan(String deviceId);

    public void saveSettings(String deviceId, DeviceData deviceData);

    public void stopScan(String deviceId);

    public void restoreSettings(String deviceId, DeviceData deviceData);

    public void sendSettings(String deviceId, DeviceData deviceData);
}
