/*
 * Declares the service's surface for clients. It offers per-side queries for battery, volume,
 * connection and the fitted HaDevice, along with program list queries and edits. It also connects
 * or disconnects all devices and registers Messenger clients keyed by Side.
 */
package com.dornevia.falcon.service;

import android.os.Message;
import android.os.Messenger;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.List;

public interface ServiceApi {
    public int getBatteryLevel(Side side);

    public ConnectionFlowState getFittingSettings();

    public HaDevice getLeftFitting();

    public int getLeftVolume();

    public HaDevice getRightFitting();

    public int getRightVolume();

    public ProgramSettings getCurrentProgram();

    public List<ProgramSettings> getPrograms();

    public void applyState(Side side, int value, boolean enabled, boolean forced);

    public void connectAll();

    public void disconnectAll();

    public Finetuning getConnectionState();

    /**
     * Returns the ProgramSettings type from the rssi package, which is why it is written with its
     * full name here, unlike getProgram2 and getCurrentProgram.
     */
    public com.dornevia.falcon.service.rssi.ProgramSettings getDeviceInfo(int index);

    public ProgramSettings getProgram2(int index);

    public boolean isConnected(Side side);

    public void refresh();

    /**
     * Clients register a Messenger per Side; unregisterClient takes only the side.
     */
    public void registerClient(Side side, Messenger messenger);

    public void removeProgram(int index);

    public void sendMessage(Side side, Message message);

    public int getVolume(Side side);

    public void setEnabled(boolean enabled);

    public void setEqualizer3(int[] values);

    public void setMuted(int index, boolean muted);

    public void createPersonalProgram(int hiDoType, int smartSpeakA);

    public void updatePersonalProgram(int basedOnProgramKey, int smartSpeakA);

    public void handleMessage2(Message message);

    public void selectProgram(int index);

    public void unregisterClient(Side side);
}
