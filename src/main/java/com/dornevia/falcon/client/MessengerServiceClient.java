/*
 * Client end of a Messenger link to a bound service: the constructor wraps the service's IBinder
 * in a Messenger, and each request method packs a Message with a per-request code in arg1, a small
 * argument in arg2 and larger ones in a Bundle. Queries attach a replyTo Messenger around a
 * handler built from the caller's listener, so the answer arrives later on that listener, while
 * commands send with no reply path. Ongoing updates come instead through broadcast receivers
 * registered on the stored Context and kept in fields so the matching unsubscribe method can
 * unregister that same instance. A RemoteException from any send is logged and swallowed, so
 * callers never see a failed request.
 */
package com.dornevia.falcon.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.handler.BatteryLevelHandler;
import com.dornevia.falcon.handler.CommandHandler;
import com.dornevia.falcon.handler.ConnectionFlowHandler;
import com.dornevia.falcon.handler.ConnectionStateHandler;
import com.dornevia.falcon.handler.EqValuesHandler;
import com.dornevia.falcon.handler.MuteVolumeHandler;
import com.dornevia.falcon.handler.ProgramListHandler;
import com.dornevia.falcon.handler.ProximityHandler;
import com.dornevia.falcon.handler.VolumeHandler;
import com.dornevia.falcon.handler.ViewSettingsHandler;
import com.dornevia.falcon.receiver.BatteryLevelReceiver;
import com.dornevia.falcon.receiver.ConnectionFlowReceiver;
import com.dornevia.falcon.receiver.DeviceComReadyReceiver;
import com.dornevia.falcon.receiver.EqValuesReceiver;
import com.dornevia.falcon.receiver.FirmwareUpdateReceiver;
import com.dornevia.falcon.receiver.ProgramChangeReceiver;
import com.dornevia.falcon.receiver.SoundMixerReceiver;
import com.dornevia.falcon.receiver.VolumeMuteReceiver;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.Logging;
import com.dornevia.falcon.location.model.GeoFence;

public class MessengerServiceClient implements ServiceClient {
    /**
     * Log tag shared by every error and debug message in this class.
     */
    private static final String TAG = MessengerServiceClient.class.getSimpleName();

    /**
     * Used to register and unregister every receiver below, so it must outlive all registrations
     * made through this client.
     */
    private Context context = null;
    /**
     * Set once in the constructor and used by every request method; disconnect() clears it without
     * unbinding anything or unregistering any receiver.
     */
    private Messenger messenger = null;
    /**
     * Each receiver field holds the last instance registered, so calling a register method twice
     * overwrites the field and only the newer receiver can later be unregistered through it.
     */
    private ConnectionFlowReceiver connectionReceiver = null;
    private ProgramChangeReceiver programReceiver;
    private VolumeMuteReceiver volumeReceiver;
    private BroadcastReceiver deviceComReadyReceiver;
    private BatteryLevelReceiver batteryReceiver;
    private LocationReceiver locationReceiver;
    private EqValuesReceiver finetuningReceiver;
    private SoundMixerReceiver soundMixerReceiver;
    private FirmwareUpdateReceiver fwUpdateReceiver;
    private VolumeListener volumeListener;
    private BatteryListener batteryListener;
    private ProgramListener programListener = null;

    /**
     * The binder is expected to come from a service that accepts Messenger messages; no message is
     * sent until a request method is called.
     */
    public MessengerServiceClient(Context context, IBinder binder) {
        this.context = context;
        messenger = new Messenger(binder);
    }

    /**
     * The reply goes to a fresh ProgramListHandler bound to this listener, the same handler type
     * used by getSelectedProgram2 and getProgramList2.
     */
    @Override
    public void getActiveProgram(final ProgramListener programListener) {
        final Message request = Message.obtain();
        request.arg1 = 6;
        request.replyTo = new Messenger(new ProgramListHandler(programListener));

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getSelectedProgram()", e);
        }
    }

    /**
     * The array is passed under "ExtraEqValues" with no length or null check, and no reply is
     * requested.
     */
    @Override
    public void setEqualizer2(int[] values) {
        final Message request = Message.obtain();
        request.arg1 = 14;

        final Bundle data = new Bundle();
        data.putIntArray("ExtraEqValues", values);
        request.setData(data);

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "setEqualizer(" + request + ")", e);
        }

    }

    /**
     * Answer is delivered asynchronously to the listener through ConnectionStateHandler, not
     * returned here.
     */
    @Override
    public void getConnectionState(final ConnectionStateListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 1;
        request.replyTo = new Messenger(new ConnectionStateHandler(listener));

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getConnectionState()", e);
        }
    }

    @Override
    public void getConnectionFlowState2(final ConnectionFlowListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 17;
        request.replyTo = new Messenger(new ConnectionFlowHandler(listener));

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getConnectionFlowState()", e);
        }
    }

    /**
     * The side is sent as its enum name, so the receiving side has to resolve it by name;
     * stopRequestingProximity sends the same key with another code.
     */
    @Override
    public void startRequestingProximity2(final Side device, final ProximityListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 24;

        final Bundle data = new Bundle();
        data.putString("ExtraDeviceSide", device.name());
        request.setData(data);
        //send reply to ProximityHandler
        request.replyTo = new Messenger(new ProximityHandler(listener));

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "startRequestingProximity()", e);
        }
    }

    @Override
    public void stopRequestingProximity(final Side device) {
        final Message request = Message.obtain();
        request.arg1 = 25;

        final Bundle data = new Bundle();
        data.putString("ExtraDeviceSide", device.name());
        request.setData(data);

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "stopRequestingProximity()", e);
        }
    }

    /**
     * Sends only the request code; there are no arguments and no reply path.
     */
    @Override
    public void connect() {
        final Message request = Message.obtain();
        request.arg1 = 0;

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "connect()", e);
        }
    }

    /**
     * Only the local reference is dropped; the service binding and all registered receivers stay
     * as they are.
     */
    @Override
    public void disconnect() {
        messenger = null;
    }

    @Override
    public void registerDeviceComReadyListener(final DeviceComReadyListener listener) {
        deviceComReadyReceiver = new DeviceComReadyReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionDeviceComReady");
        registerAppReceiver(deviceComReadyReceiver, filter);
    }

    /**
     * From Android 13 (TIRAMISU) the three-argument overload lets the receiver be marked
     * RECEIVER_NOT_EXPORTED, so only broadcasts from this app or the system reach it; older
     * releases lack that overload and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void registerConnectionListener(final ConnectionFlowListener listener) {
        connectionReceiver = new ConnectionFlowReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionConnected");
        registerAppReceiver(connectionReceiver, filter);
    }

    @Override
    public void registerProgramListener(final ProgramListener listener) {
        programListener = listener;
        programReceiver = new ProgramChangeReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionProgramChanged");
        registerAppReceiver(programReceiver, filter);
    }

    @Override
    public void registerVolumeListener(final VolumeListener listener) {
        volumeListener = listener;
        volumeReceiver = new VolumeMuteReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionVolumeChanged");
        // One receiver instance serves both the volume and the mute actions, so a single
        // unregister in unsubscribeFromVolumeChange2 removes both.
        filter.addAction("ActionMutedStateChanged");
        registerAppReceiver(volumeReceiver, filter);
    }

    /**
     * The program id travels in arg2 next to the request code, so no Bundle is needed.
     */
    @Override
    public void getSelectedProgram2(final ProgramListener listener, final int programId) {
        final Message msg = Message.obtain();
        msg.arg1 = 26;
        msg.arg2 = programId;

        msg.replyTo = new Messenger(new ProgramListHandler(listener));
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getSelectedProgram()", e);
        }
    }

    @Override
    public void getProgramList2(final ProgramListener listener) {
        final Message msg = Message.obtain();
        msg.arg1 = 4;
        msg.replyTo = new Messenger(new ProgramListHandler(listener));
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getProgramList()", e);
        }
    }

    /**
     * The mute state and volume replies share MuteVolumeHandler, which routes them to the same
     * VolumeListener.
     */
    @Override
    public void getMutedStatus2(final VolumeListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 12;
        // send reply to MuteVolumeHandler
        request.replyTo = new Messenger(new MuteVolumeHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getMutedStatus()", e);
        }
    }

    /**
     * The flag is encoded as 1 for muted and 0 otherwise in arg2.
     */
    @Override
    public void setMutedStatus2(final boolean muted) {
        final Message request = Message.obtain();
        request.arg1 = 13;
        request.arg2 = muted ? 1 : 0;

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "setMutedStatus(" + muted + ")", e);
        }
    }

    @Override
    public void getSoundMixer2(final SoundMixerListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 18;
        request.replyTo = new Messenger(new CommandHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getSoundMixer()", e);
        }
    }

    /**
     * Sensitivity goes in arg2 and an empty Bundle is attached; the debug line is written only
     * when send() returns without throwing.
     */
    @Override
    public void setSoundMixer(int sensitivity) {
        final Message request = Message.obtain();
        request.arg1 = 19;
        request.arg2 = sensitivity;

        Bundle data = new Bundle();
        request.setData(data);

        try {
            messenger.send(request);
            Logging.Logger.logDebug(TAG, "setSoundMixerRequest sent");
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "setMutedStatus(" + sensitivity + ")", e);
        }
    }

    /**
     * Program id goes in arg2; the reply is routed through ViewSettingsHandler to the
     * FinetuningListener.
     */
    @Override
    public void getFinetuning2(final FinetuningListener listener, final int programId) {
        final Message request = Message.obtain();
        request.arg1 = 23;
        request.arg2 = programId;
        request.replyTo = new Messenger(new ViewSettingsHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getFinetuning()", e);
        }
    }

    @Override
    public void getEqualizer(final EqualizerListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 15;
        request.replyTo = new Messenger(new EqValuesHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getFinetuning()", e);
        }
    }

    @Override
    public void getVolume2(VolumeListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 7;
        // send reply to MuteVolumeHandler
        request.replyTo = new Messenger(new MuteVolumeHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getVolume()", e);
        }
    }

    /**
     * Both levels are always sent whatever the side, for example Left, 5, 7 puts side "Left", left
     * 5 and right 7 in the Bundle; notifyVolumeChanged runs after the try block, so analytics are
     * tracked even when the send failed.
     */
    @Override
    public void setVolume2(final Side device, final int left, final int right, final boolean beep) {
        Logging.Logger.logDebug(TAG, "setVolume(" + device.toString() + "," + left + "," + right + "," + beep + ")");

        final Message request = Message.obtain();
        request.arg1 = 9;

        final Bundle data = new Bundle();
        data.putString("ExtraDeviceSide", device.name());
        data.putBoolean("ExtraVolumeBeep", beep);
        data.putInt("ExtraVolumeLeft", left);
        data.putInt("ExtraVolumeRight", right);
        request.setData(data);

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "setVolume(" + device.toString() + "," + left + "," + right + "," + beep + ")", e);
        }

        notifyVolumeChanged(device, left, right);
    }

    /**
     * Tracks one bare volume event and then level events chosen by side: Both with left 3 and
     * right 4 tracks left_level "3" and right_level "4", while Left tracks only left_level and
     * Right only right_level.
     */
    private void notifyVolumeChanged(Side device, int left, int right) {
        FalconEvent.volumeChangedBare().track();
        switch (device) {
            case Both:
                FalconEvent.volumeChanged("left_level", String.valueOf(left)).track();
                FalconEvent.volumeChanged("right_level", String.valueOf(right)).track();
                break;
            case Left:
                FalconEvent.volumeChanged("left_level", String.valueOf(left)).track();
                break;
            case Right:
                FalconEvent.volumeChanged("right_level", String.valueOf(right)).track();
                break;
        }
        Logging.Logger.logDebug(TAG, "sendVolumeChangeEvent() | volume changed! left = " + left + "; right = " + right + ";");
    }

    @Override
    public void registerSoundMixerListener(final SoundMixerListener listener) {
        soundMixerReceiver = new SoundMixerReceiver(listener);
        IntentFilter filter = new IntentFilter("SoundMixerChanged");
        registerAppReceiver(soundMixerReceiver, filter);
    }

    @Override
    public void registerFinetuningListener(final EqualizerListener listener) {
        finetuningReceiver = new EqValuesReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionFinetuningChanged");
        registerAppReceiver(finetuningReceiver, filter);
    }

    /**
     * Hearing aid state comes back through VolumeHandler to the HearingAidsListener.
     */
    @Override
    public void getHearingAids(HearingAidsListener listener) {
        Logging.Logger.logDebug(TAG, "updateHearingAids()");
        final Message request = Message.obtain();
        request.arg1 = 16;
        // send reply to VolumeHandler
        request.replyTo = new Messenger(new VolumeHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "updateHearingAids()", e);
        }
    }

    @Override
    public void registerFwUpdateListener(HearingAidsListener listener) {
        fwUpdateReceiver = new FirmwareUpdateReceiver(listener);
        IntentFilter filter = new IntentFilter("ActionFwUpdateNotification");
        registerAppReceiver(fwUpdateReceiver, filter);
    }

    /**
     * The field is not cleared, so a repeated call unregisters again; unregisterReceiver then
     * throws IllegalArgumentException, which is caught and logged.
     */
    @Override
    public void unsubscribeFromFwUpdates() {
        if (fwUpdateReceiver != null) {
            try {
                context.unregisterReceiver(fwUpdateReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromFwUpdates()", e);
            }
        }
    }

    /**
     * Unlike the other unsubscribe methods, an exception from unregisterReceiver here is not
     * caught and reaches the caller.
     */
    @Override
    public void unsubscribeFromDeviceComReady() {
        if (deviceComReadyReceiver != null) {
            context.unregisterReceiver(deviceComReadyReceiver);
        }
    }

    @Override
    public void unsubscribeFromConnectionFlow() {
        if (connectionReceiver != null) {
            try {
                context.unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromConnectionFlow()", e);
            }
        }
    }

    /**
     * The field is cleared only after an unregister attempt, so a second call finds null and does
     * nothing.
     */
    @Override
    public void unsubscribeFromProgramChange2() {
        if (programReceiver != null) {
            try {
                context.unregisterReceiver(programReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromProgramChange()", e);
            }
            programReceiver = null;
        }
    }

    @Override
    public void unsubscribeFromVolumeChange2() {
        if (volumeReceiver != null) {
            try {
                context.unregisterReceiver(volumeReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromVolumeChange()", e);
            }
            volumeReceiver = null;
        }
    }

    /**
     * The field is cleared even when it was already null, which leaves the method safe to repeat.
     */
    @Override
    public void unsubscribeFromBatteryLevelChange() {
        if (batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromBatteryLevelChange()", e);
            }
        }
        batteryReceiver = null;
    }

    @Override
    public void unsubscribeFromLocationChange2() {
        if (locationReceiver != null) {
            try {
                context.unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromLocationChange()", e);
            }
        }
        locationReceiver = null;
    }

    @Override
    public void unsubscribeFromFinetuningChange() {
        if (finetuningReceiver != null) {
            try {
                context.unregisterReceiver(finetuningReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFrormFinetuningChange", e);
            }
        }
        finetuningReceiver = null;
    }

    /**
     * The guard tests the context rather than the receiver field, and the field is left set
     * afterwards; any exception from unregistering is logged.
     */
    @Override
    public void unsubscribeFromSoundMixerChange2() {
        if(context != null) {
            try {
                context.unregisterReceiver(soundMixerReceiver);
            } catch (Exception e) {
                Logging.Logger.logError(TAG, "unsubscribeFromSoundMixerChange()", e);
            }
        }
    }

    /**
     * The listener is stored and also wrapped in a BatteryLevelReceiver for the battery broadcast
     * action.
     */
    @Override
    public void registerBatteryListener(BatteryListener batteryListener) {
        this.batteryListener = batteryListener;

        batteryReceiver = new BatteryLevelReceiver(batteryListener);
        IntentFilter filter = new IntentFilter("ActionBatteryChanged");
        registerAppReceiver(batteryReceiver, filter);
    }

    @Override
    public void getBatteryLevel2(BatteryListener listener) {
        final Message request = Message.obtain();
        request.arg1 = 10;
        //send reply to BatteryLevelHandler
        request.replyTo = new Messenger(new BatteryLevelHandler(listener));
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "getBatteryLevel()", e);
        }
    }

    /**
     * Program type goes in arg2 and the position in the Bundle under "ExtraSmartSpeakA";
     * updatePersonalProgram2 uses the same layout with a different request code.
     */
    @Override
    public void  createPersonalProgram2(int hiDoType, int positionNumber) {
        Message request = Message.obtain();
        request.arg1 = 20;
        request.arg2 = hiDoType;

        Bundle bundle = new Bundle();
        bundle.putInt("ExtraSmartSpeakA", positionNumber);
        request.setData(bundle);

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "createPersonalProgram(" + hiDoType + ")", e);
        }
    }

    @Override
    public void updatePersonalProgram2(int hiDoType, int positionNumber) {
        Message request = Message.obtain();
        request.arg1 = 22;
        request.arg2 = hiDoType;

        Bundle bundle = new Bundle();
        bundle.putInt("ExtraSmartSpeakA", positionNumber);
        request.setData(bundle);

        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "updatePersonalProgram(" + hiDoType + ")", e);
        }
    }

    /**
     * Sends through the context passed in, not the stored one; receivers registered by
     * registerLocationListener still get it even when NOT_EXPORTED, since it comes from the same
     * app.
     */
    @Override
    public void sendLocationSavedBroadcast(Context context) {
        Intent intent = new Intent("location_saved_in_pref");
        context.sendBroadcast(intent);
    }

    /**
     * The filter action matches the one sendLocationSavedBroadcast uses, so the app can notify
     * itself after saving a location.
     */
    @Override
    public void registerLocationListener(LocationListener listener) {
        locationReceiver = new LocationReceiver(listener);
        IntentFilter filter = new IntentFilter("location_saved_in_pref");
        registerAppReceiver(locationReceiver, filter);
    }

    /**
     * The static server mode is switched to DEMO before the send and stays DEMO if the send
     * throws.
     */
    @Override
    public void enterDemoMode() {
        AppConfig.serverMode = AppConfig.AppMode.DEMO;
        final Message request = Message.obtain();
        request.arg1 = 3;
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "enterDemoMode()", e);
        }
    }

    @Override
    public void exitDemoMode2() {
        // Set back to LIVE before the send, the mirror of enterDemoMode(), and likewise kept when
        // the send fails.
        AppConfig.serverMode = AppConfig.AppMode.LIVE;

        final Message request = Message.obtain();
        request.arg1 = 11;
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "exitDemoMode()", e);
        }
    }

    /**
     * The stored entry for this program type is removed locally before the send, so it is gone
     * even when the request never reaches the service.
     */
    @Override
    public void deletePersonalProgram2(int hiDoType) {
        DorneviaBeyondApp.getInstance().getFalconState().remove2(GeoFence.prefKeyFor(hiDoType));

        final Message request = Message.obtain();
        request.arg1 = 21;
        request.arg2 = hiDoType;
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "deletePersonalProgram(" + hiDoType + ")", e);
        }
    }

    /**
     * No replyTo is attached, so this call does not report the outcome itself.
     */
    @Override
    public void selectProgram2(int hiDoType) {
        final Message request = Message.obtain();
        request.arg1 = 5;
        request.arg2 = hiDoType;
        try {
            messenger.send(request);
        } catch (RemoteException e) {
            Logging.Logger.logError(TAG, "selectProgram(" + hiDoType + ")", e);
        }
    }

    /**
     * The intent contents are ignored; every matching broadcast simply calls onLocationSaved, on
     * the main thread since no handler is passed at registration.
     */
    static class LocationReceiver extends BroadcastReceiver {
        private final LocationListener listener;

        public LocationReceiver(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onLocationSaved();
        }
    }
}
