package com.dornevia.falcon.home;

import android.content.Intent;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

/** Asks the simulated pair, through a client of its own, what it holds now. */
class Pair implements ServiceClient.ProgramListener, ServiceClient.BatteryListener {

    private final AndroidHost host;
    private final MessengerServiceClient client;
    int program = -1;
    int left = -1;
    int right = -1;
    Boolean muted;
    int leftBattery = -1;
    int rightBattery = -1;

    Pair(AndroidHost host) {
        this.host = host;
        client = new MessengerServiceClient(host.app, host.service.onBind(new Intent(host.app, HaDeviceService.class)));
    }

    /** Reads the active program, both volumes, mute and both batteries from the pair. */
    Pair read() {
        program = left = right = leftBattery = rightBattery = -1;
        muted = null;
        client.getActiveProgram(this);
        client.getVolume2(this);
        client.getMutedStatus2(this);
        client.getBatteryLevel2(this);
        host.settle(300);
        return this;
    }

    /** Sets the pair's volume the way another app or the aids' own buttons would. */
    void setVolume(int leftLevel, int rightLevel) {
        client.setVolume2(Side.Both, leftLevel, rightLevel, false);
        host.settle(500);
    }

    /** Selects a program on the pair the way another app or the aids' own buttons would. */
    void select(int programKey) {
        client.selectProgram2(programKey);
        host.settle(1000);
    }

    @Override public void onProgramSelected(ProgramSettings selected) {
        program = selected.getProgramKey();
    }

    @Override public void onVolumeReceived(Side side, int leftLevel, int rightLevel) {
        left = leftLevel;
        right = rightLevel;
    }

    @Override public void onMuteReceived(Side side, boolean value) {
        muted = value;
    }

    @Override public void onBatteryLevelChanged(int leftLevel, int rightLevel) {
        leftBattery = leftLevel;
        rightBattery = rightLevel;
    }

    @Override public void onProgramChanged(ProgramSettings changed) { }
    @Override public void onProgramsReceived(List<ProgramSettings> programs) { }
    @Override public void onProgramIdChanged(int id) { }
    @Override public void onLeftEqualizerChanged(int[] values) { }
    @Override public void onVolumeChanged(Side side, int leftLevel, int rightLevel) { }
    @Override public void onMuteChanged(Side side, boolean value) { }
    @Override public void onDeviceBatteryChanged(Side side, int level) { }
}
