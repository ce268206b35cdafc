/*
 * Contract between app code and the service client, in three shapes: register and unsubscribe
 * pairs for pushed updates, get methods that return nothing and answer later through a listener,
 * and commands that send without any reply. The nested listener interfaces define those callbacks,
 * and ProgramListener extends VolumeListener, so any program listener also receives volume and
 * mute events.
 */
package com.dornevia.falcon.client;

import android.content.Context;

import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

public interface ServiceClient {

    /**
     * Each register method has a matching unsubscribe method further down that removes the
     * receiver it created.
     */
    void registerConnectionListener(final ConnectionFlowListener listener);

    void registerDeviceComReadyListener(final DeviceComReadyListener listener);

    void registerProgramListener(final ProgramListener listener);

    void registerVolumeListener(final VolumeListener listener);

    void registerSoundMixerListener(final SoundMixerListener listener);

    void registerFinetuningListener(final EqualizerListener listener);

    void registerFwUpdateListener(HearingAidsListener listener);

    void registerBatteryListener(BatteryListener batteryListener);

    void unsubscribeFromDeviceComReady();

    void unsubscribeFromConnectionFlow();

    void unsubscribeFromProgramChange2();

    void unsubscribeFromVolumeChange2();

    void unsubscribeFromBatteryLevelChange();

    void unsubscribeFromLocationChange2();

    void unsubscribeFromFinetuningChange();

    void unsubscribeFromSoundMixerChange2();

    void unsubscribeFromFwUpdates();

    /**
     * Broadcasts the same action that listeners added with registerLocationListener receive.
     */
    void sendLocationSavedBroadcast(Context context);

    void connect();

    void disconnect();

    /**
     * Every get method returns void; its result is delivered later to the listener argument.
     */
    void getSelectedProgram2(ProgramListener listener, int id);

    void getActiveProgram(ProgramListener listener);

    void getMutedStatus2(VolumeListener listener);

    void setMutedStatus2(boolean status);

    void getSoundMixer2(SoundMixerListener listener);

    void setSoundMixer(int sensitivity);

    void getFinetuning2(FinetuningListener listener, int id);

    void getEqualizer(EqualizerListener listener);

    void setEqualizer2(int[] array);

    void getVolume2(VolumeListener listener);

    void getHearingAids(HearingAidsListener listener);

    /**
     * The parameter named level carries the left-side volume, next to right.
     */
    void setVolume2(final Side device, final int level, int right, boolean beep);

    void getBatteryLevel2(BatteryListener listener);

    void getProgramList2(ProgramListener listener);

    void selectProgram2(int hidoType);

    void createPersonalProgram2(int hidoType, int i);

    void updatePersonalProgram2(int hidoType, int i);

    void deletePersonalProgram2(int hidoType);

    void getConnectionFlowState2(ConnectionFlowListener listener);

    void startRequestingProximity2(final Side device, final ProximityListener listener);

    void stopRequestingProximity(final Side device);

    void getConnectionState(final ConnectionStateListener listener);

    void registerLocationListener(LocationListener locationListener);

    void enterDemoMode();

    void exitDemoMode2();

    /**
     * Implementers must provide the four VolumeListener callbacks too; onLeftEqualizerChanged here
     * shares its signature with EqualizerListener without extending it.
     */
    interface ProgramListener extends VolumeListener {
        void onProgramChanged(final ProgramSettings program);
        void onProgramsReceived(final List<ProgramSettings> programs);
        void onProgramSelected(final ProgramSettings program);
        void onProgramIdChanged(final int hidoProgramId);
        void onLeftEqualizerChanged(final int[] values);
    }

    interface EqualizerListener {
        void onLeftEqualizerChanged(int[] valuesLeft);
        void onRightEqualizerChanged(int[] valuesRight);
    }

    interface VolumeListener {
        void onVolumeReceived(final Side device, final int left, final int right);
        void onMuteReceived(final Side device, boolean muted);
        void onVolumeChanged(final Side side, final int left, final int right);
        void onMuteChanged(final Side deviceName, boolean muted);
    }

    /**
     * Both callbacks take an int named sensitivity.
     */
    interface SoundMixerListener {
        void onProgramIdChanged(final int sensitivity);
        void onMixerRightChanged(final int sensitivity);
    }
    /**
     * The callback type is fully qualified because it is a different ProgramSettings from the one
     * imported at the top.
     */
    interface FinetuningListener {
        void onFinetuning(final com.dornevia.falcon.service.rssi.ProgramSettings viewSettings);
    }

    interface BatteryListener {
        void onDeviceBatteryChanged(final Side device, int percentage);
        void onBatteryLevelChanged(int left, int right);
    }

    interface HearingAidsListener {
        void onHearingAidChanged(final Side device, final int percentage);
        void onHearingAidsUpdated(final Side device, FirmwareUpdateState fwUpdateState);
    }

    interface LocationListener {
        void onLocationSaved();
    }

    interface ConnectionFlowListener {
        void onConnectionFlowState(ConnectionFlowState state);
    }

    interface DeviceComReadyListener {
        void onDeviceComReady();
    }

    interface ConnectionStateListener {
        void onConnectionState(ConnectionState state);
    }

    /**
     * Each callback carries both signal values along with the side they were requested for.
     */
    interface ProximityListener {
        void onProximityChanged(Side device, int leftRssi, int rightRssi);
    }
}
