/*
 * Declares what the firmware-update screen exposes: the batteryFull flag, the call that starts
 * battery monitoring, and h-typed update states, battery levels and connection state, all
 * implemented by FirmwareUpdaterActivity.
 */
package com.dornevia.falcon.firmwareupdater;

import android.a.h;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;

public interface FirmwareUpdaterView extends BaseActivity {
    boolean isBatteryFull();

    void startFirmwareUpdate();

    h<FirmwareUpdateState> getLeftUpdateState();

    h<FirmwareUpdateState> getRightUpdateState();

    /**
     * This uses the BatteryLevels type nested in FirmwareUpdaterActivity, so the interface depends
     * on that class.
     */
    h<FirmwareUpdaterActivity.BatteryLevels> getBatteryLevels();

    h<Integer> getLeftBatteryLevel();

    h<Integer> getRightBatteryLevel();

    h<ConnectionState> getConnectionState();
}
