/*
 * Keeps the hearing devices in a map, works out a connection state from how ready the left and
 * right devices are, and broadcasts that state as an intent. RequestHandler reads the request code
 * in each incoming message's arg1 and calls a ServiceApi. Where a request needs an answer, it
 * hands the result to ReplyWriter, which sends it to the request's replyTo with its own reply code
 * in arg1. Every call to getConnectionState also overwrites the static connectionState cache, so
 * broadcasts and replies refresh the state that all instances share.
 */
package com.dornevia.falcon.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.logging.IntentFormatter;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HearingServiceBase extends LoggingService {

    public static final String TAG = HearingServiceBase.class.getSimpleName();
    /**
     * Static, so every instance of every subclass shares it; in this class it is only read,
     * through getConnectionCount.
     */
    protected static int connectionCount = 0;
    /**
     * Holds the last state that getConnectionState computed; each call overwrites it, whichever
     * instance or handler made the call.
     */
    protected static ConnectionState connectionState = ConnectionState.Disconnected;
    protected Messenger messenger;
    /**
     * Starts as NotConnected and changes only through broadcastConnectionState.
     */
    protected ConnectionFlowState connectionFlowState = ConnectionFlowState.NotConnected;
    /**
     * Keyed by a string, but lookups by side scan the values. If two entries share a side, the one
     * that HashMap iteration reaches first wins, and that order is not specified.
     */
    protected HashMap<String, HaDevice> devices = new HashMap<String, HaDevice>(2);

    /**
     * If both devices are ready, the result is TwoOfTwo. If only one is ready, the result is that
     * side's OfOne state when its fitting mode is Monaural, else its OfTwo state. If neither is
     * ready, the result is Disconnected. Example: a ready Monaural left device with a null right
     * gives LeftOfOne. Each return also stores the result in the static field.
     */
    protected static ConnectionState getConnectionState(HaDevice left, HaDevice right) {
        boolean isLeftConnected = isDeviceConnected(left);
        boolean isRightConnected = isDeviceConnected(right);

        if (isLeftConnected && isRightConnected) {
            return connectionState = ConnectionState.TwoOfTwo;
        }

        if (isLeftConnected) {
            // Reached only when left is non-null and ready, so no null check on the device is
            // needed here; a null fitting mode would still throw.
            if (left.getFittingMode().equals(EarMode.Monaural)) {
                return connectionState = ConnectionState.LeftOfOne;
            }

            return connectionState = ConnectionState.LeftOfTwo;
        }

        if (isRightConnected) {
            if (right.getFittingMode().equals(EarMode.Monaural)) {
                return connectionState = ConnectionState.RightOfOne;
            }

            return connectionState = ConnectionState.RightOfTwo;
        }

        return connectionState = ConnectionState.Disconnected;
    }

    private static boolean isDeviceConnected(HaDevice device) {
        // A null device counts as not connected, so callers can pass getDevice results straight
        // in, even when no device is on that side.
        return device != null && device.isReady() ? true : false;
    }

    public static int getConnectionCount() {
        return connectionCount;
    }

    /**
     * Stores the flow state on the instance first. It then sends ActionConnected with the flow
     * state and a freshly computed connection state, which also refreshes the static cache.
     */
    protected void broadcastConnectionState(Side side, ConnectionFlowState connectionFlowState) {
        this.connectionFlowState = connectionFlowState;

        Intent intent = new Intent("ActionConnected");
        intent.putExtra("ExtraConnectionFlowState", connectionFlowState.name());
        intent.putExtra("ExtraConnectionState", HearingServiceBase.getConnectionState(getLeftFitting(), getRightFitting()).name());

        // With a null side the broadcast goes out without the side extra.
        if (side != null) {
            intent.putExtra("ExtraDeviceSide", side.name());
        }

        sendBroadcast(intent);
    }

    public HaDevice getLeftFitting() {
        return getDevice(Side.Left);
    }

    /**
     * Scans every device and returns null when no device is on that side.
     */
    protected HaDevice getDevice(Side side) {
        for (HaDevice device : devices.values()) {
            if (device.getSide() == side) {
                return device;
            }
        }

        return null;
    }

    public HaDevice getRightFitting() {
        return getDevice(Side.Right);
    }

    protected HaDevice getOppositeDevice(Side side) {
        // Any other side value, such as Both, falls through to null; a null side throws at the
        // switch.
        switch (side) {
            case Left: return getDevice(Side.Right);
            case Right: return getDevice(Side.Left);
        }

        return null;
    }

    /**
     * Builds a new list on every call and adds only ready devices, in HashMap iteration order.
     */
    protected List<HaDevice> getConnectedDevices() {
        List<HaDevice> result = new ArrayList<HaDevice>();

        for (HaDevice device : devices.values()) {
            if (device.isReady()) {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Logs a description of every broadcast this service sends, including connection broadcasts,
     * before delegating to the platform.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        Logger.logInfo(TAG, "sendBroadcast() | " + IntentFormatter.describeIntent(intent));
        super.sendBroadcast(intent);
    }

    /**
     * Each request that gets an answer needs a non-null msg.replyTo; only RemoteException is
     * caught, and it is logged, not rethrown.
     */
    protected static class RequestHandler extends Handler {
        private static final String TAG = RequestHandler.class.getSimpleName();
        private final ServiceApi service;
        private final ReplyWriter replier;

        public RequestHandler(ServiceApi service, ReplyWriter replier) {
            this.service = service;
            this.replier = replier;
        }

        /**
         * Replies with code 10 and the connection state name under ExtraConnectionState; computing
         * it also updates the static cache.
         */
        private void replyConnectionState(Message msg) {
            Message reply = Message.obtain();
            reply.arg1 = 10;
            Bundle bundle = new Bundle();
            bundle.putString("ExtraConnectionState", HearingServiceBase.getConnectionState(service.getLeftFitting(), service.getRightFitting()).name());
            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postConnectionStateReply()", ex);
            }
        }

        // Dispatches a request by the code in arg1
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Codes are tested in turn, and a code that matches no branch is ignored. Example:
            // arg1 = 3 calls connectAll and sends no reply.
            if (0 == msg.arg1) {
                service.refresh();
            } else if (17 == msg.arg1) {
                // Code 17 answers with reply code 24, carrying the flow state from
                // getFittingSettings.
                replier.postConnectionFlowStateReply2(msg, service.getFittingSettings());
            } else if (1 == msg.arg1) {

                replyConnectionState(msg);

            } else if (3 == msg.arg1) {

                service.connectAll();
            } else if (11 == msg.arg1) {

                service.disconnectAll();
            } else if (16 == msg.arg1) {

                // If the side extra names a known side, the message goes only to that side. An
                // unknown name drops the message, and a missing key hands the whole message to
                // handleMessage2.
                String deviceSide = msg.getData().getString("ExtraDeviceSide");

                if (deviceSide != null) {
                    Side side = Side.fromName(deviceSide);
                    if (side != null) {
                        service.sendMessage(side, msg);
                    }
                } else {

                    service.handleMessage2(msg);
                }

            } else if (4 == msg.arg1) {
                List<ProgramSettings> programSettingsList = service.getPrograms();
                replier.postProgramListReply2(msg, programSettingsList);
            } else if (6 == msg.arg1) {
                ProgramSettings programSettings = service.getCurrentProgram();
                replier.postSelectedProgramReply2(msg, programSettings);
            } else if (26 == msg.arg1) {
                // arg2 selects the program, and the answer goes back with reply code 30.
                ProgramSettings programSettings = service.getProgram2(msg.arg2);
                replier.postProgramReply2(msg, programSettings);
            } else if (7 == msg.arg1) {

                // With both devices ready, one reply with code 19 carries both volumes. Otherwise
                // each ready side gets its own reply, code 13 or 14, with the volume in arg2. With
                // neither ready, no reply is sent.
                if (service.getLeftFitting() != null && service.getRightFitting() != null && service.getLeftFitting().isReady() && service.getRightFitting().isReady()) {
                    replier.postVolumeReply2(msg, service.getVolume(Side.Left), service.getVolume(Side.Right), Side.Both);
                } else {
                    if (service.getLeftFitting() != null && service.getLeftFitting().isReady()) {
                        replier.postSideVolumeReply(msg, service.getVolume(Side.Left), Side.Left);
                    }

                    if (service.getRightFitting() != null && service.getRightFitting().isReady()) {
                        replier.postSideVolumeReply(msg, service.getVolume(Side.Right), Side.Right);
                    }
                }

            } else if (12 == msg.arg1) {
                // If both devices are present and their isConnected flags match, one reply goes
                // out for Both. Otherwise each present side gets its own reply, and every reply
                // carries both flags. Example: both present, left true, right false gives two
                // replies, coded 100 and 101.
                if (service.getLeftFitting() != null && service.getRightFitting() != null && service.isConnected(Side.Left) == service.isConnected(Side.Right)) {
                    replier.postMutedStatusReply2(msg, service.isConnected(Side.Left), service.isConnected(Side.Right), Side.Both);
                } else {
                    if (service.getLeftFitting() != null) {
                        replier.postMutedStatusReply2(msg, service.isConnected(Side.Left), service.isConnected(Side.Right), Side.Left);
                    }
                    if (service.getRightFitting() != null) {
                        replier.postMutedStatusReply2(msg, service.isConnected(Side.Left), service.isConnected(Side.Right), Side.Right);
                    }
                }
            } else if (8 == msg.arg1) {

                // Code 8 answers with reply code 15 and getLeftVolume in arg2.
                replier.postVolumeStepsReply2(msg, service.getLeftVolume());
            } else if (10 == msg.arg1) {

                // Checks only that each device is present, not that it is ready. With both
                // present, code 25 carries both levels in a bundle; with one present, code 17 or
                // 18 carries its level in arg2.
                if (service.getRightFitting() != null && service.getLeftFitting() != null) {
                    replier.postBatteryLevelReply2(msg, service.getBatteryLevel(Side.Left), service.getBatteryLevel(Side.Right));
                } else if (service.getLeftFitting() != null) {
                    replier.postSideBatteryLevelReply(msg, service.getBatteryLevel(Side.Left), Side.Left);
                } else if (service.getRightFitting() != null) {
                    replier.postSideBatteryLevelReply(msg, service.getBatteryLevel(Side.Right), Side.Right);
                }
            } else if (15 == msg.arg1) {
                Finetuning finetuning = service.getConnectionState();
                // Converts the Finetuning value to an int array and answers with reply code 21.
                replier.postFinetuningReply2(msg, FinetuningUtils.toArray(finetuning));
            } else if (5 == msg.arg1) {
                int typeCode = msg.arg2;
                service.selectProgram(typeCode);
            } else if (9 == msg.arg1) {
                Bundle bundle = msg.getData();
                // Reads both volumes whatever side is named; Bundle.getInt returns 0 for a missing
                // key.
                int leftVolume = bundle.getInt("ExtraVolumeLeft");
                int rightVolume = bundle.getInt("ExtraVolumeRight");
                Side side = Side.fromName(bundle.getString("ExtraDeviceSide"));

                Logger.logDebug(TAG, "VOLUME_CHANGE_REQUEST_" + side);

                boolean volumeBeep = bundle.getBoolean("ExtraVolumeBeep");

                // A side name that does not resolve drops the whole volume request.
                if (side != null) {
                    switch (side) {
                        case Left:
                            service.applyState(Side.Left, leftVolume, volumeBeep, false);
                            break;
                        case Right:
                            service.applyState(Side.Right, rightVolume, volumeBeep, false);
                            break;
                        case Both:
                            // For Both, the last argument is true only when the two volumes match,
                            // so 5 and 5 gives true and 5 and 6 gives false. Single-side requests
                            // always pass false.
                            service.applyState(Side.Left, leftVolume, volumeBeep, leftVolume == rightVolume);
                            service.applyState(Side.Right, rightVolume, volumeBeep, leftVolume == rightVolume);
                            break;
                    }
                }

            } else if (14 == msg.arg1) {

                int[] eqValues = msg.getData().getIntArray("ExtraEqValues");
                service.setEqualizer3(eqValues);
            } else if (13 == msg.arg1) {
                // Any nonzero arg2 enables and 0 disables.
                boolean isEnabled = msg.arg2 == 0 ? false : true;
                service.setEnabled(isEnabled);
            } else if (18 == msg.arg1) {
                Logger.logDebug(TAG, "ServiceBase.SOUND_MIXER_REQUEST == msg.arg1");
                // Code 18 answers with reply code 26 and getRightVolume in arg2.
                replier.postSoundMixerReply2(msg, service.getRightVolume());
            } else if (19 == msg.arg1) {
                Logger.logDebug(TAG, "ServiceBase.SOUND_MIXER_CHANGE_REQUEST == msg.arg1" + " | percentage = " + msg.arg2);
                // arg2, logged as a percentage, goes to setMuted with true as the second argument.
                service.setMuted(msg.arg2, true);
            } else if (20 == msg.arg1) {

                // Passes arg2 and the ExtraSmartSpeakA int (0 if the key is absent). Code 22 below
                // passes the same pair to updatePersonalProgram.
                service.createPersonalProgram(msg.arg2, msg.getData().getInt("ExtraSmartSpeakA"));


            } else if (22 == msg.arg1) {
                service.updatePersonalProgram(msg.arg2, msg.getData().getInt("ExtraSmartSpeakA"));
            } else if (21 == msg.arg1) {
                service.removeProgram(msg.arg2);
            } else if (23 == msg.arg1) {
                // Code 23 answers with reply code 29 and the returned parcelable under
                // ExtraViewSettings.
                final com.dornevia.falcon.service.rssi.ProgramSettings settings = service.getDeviceInfo(msg.arg2);
                replier.postViewSettingsReply(msg, settings);
            } else if (24 == msg.arg1) {
                Side side = Side.fromName(msg.getData().getString("ExtraDeviceSide"));
                if (side != null) {
                    // Registers the request's replyTo for that side. Code 25 below unregisters it,
                    // and an unresolved side name is ignored in both cases.
                    service.registerClient(side, msg.replyTo);
                }
            } else if (25 == msg.arg1) {
                Side side = Side.fromName(msg.getData().getString("ExtraDeviceSide"));
                if (side != null) {
                    service.unregisterClient(side);
                }

            }
        }
    }

    /**
     * Each method takes a pooled Message and sets the reply code in arg1. It puts the payload in
     * arg2 or a Bundle and sends the result to the request's replyTo, logging a RemoteException
     * instead of throwing it.
     */
    protected static class ReplyWriter {

        private static final String TAG = ReplyWriter.class.getSimpleName();

        private Message obtainMessage() {

            return Message.obtain();
        }

        /**
         * Reply code 15, with the step value in arg2.
         */
        public void postVolumeStepsReply2(Message msg, int volumeStep) {
            Message reply = obtainMessage();
            reply.arg1 = 15;
            reply.arg2 = volumeStep;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postVolumeStepsReply()", ex);
            }
        }

        /**
         * Reply code 25, with both levels in the bundle and nothing in arg2.
         */
        public void postBatteryLevelReply2(Message msg, int leftLevel, int rightLevel) {
            Message reply = obtainMessage();
            reply.arg1 = 25;
            Bundle bundle = new Bundle();
            bundle.putInt("ExtraBatteryLevelLeft", leftLevel);
            bundle.putInt("ExtraBatteryLevelRight", rightLevel);
            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postBatteryLevelReply()", ex);
            }
        }

        /**
         * The code is 13 for Left, 14 for Right and 19 for any other side. Both volumes go into
         * the bundle whatever the side.
         */
        public void postVolumeReply2(Message msg, int leftValue, int rightValue, Side side) {
            Message reply = obtainMessage();
            if (reply != null) {
                reply.arg1 = side.equals(Side.Left) ?
                        13 : (side.equals(Side.Right) ?
                        14
                        : 19);
                Bundle bundle = new Bundle();
                bundle.putInt("ExtraVolumeLeft", leftValue);
                bundle.putInt("ExtraVolumeRight", rightValue);

                reply.setData(bundle);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ex) {

                    Logger.logError(TAG, "postVolumeReply()", ex);
                }
            }
        }

        public void postSideVolumeReply(Message msg, int value, Side side) {
            Message reply = obtainMessage();
            if (reply != null) {
                // Any side other than Left, Both included, gets code 14; the single volume travels
                // in arg2.
                reply.arg1 = side.equals(Side.Left) ?
                        13 : 14;
                reply.arg2 = value;
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ex) {

                    Logger.logError(TAG, "postVolumeReply()", ex);
                }
            }
        }

        /**
         * Reply code 24, with the flow state name under ExtraConnectionFlowState.
         */
        public void postConnectionFlowStateReply2(Message msg, ConnectionFlowState connectionFlowState) {
            Message reply = obtainMessage();
            if (reply != null) {
                reply.arg1 = 24;
                Bundle extras = new Bundle();
                extras.putString("ExtraConnectionFlowState", connectionFlowState.name());
                reply.setData(extras);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ex) {

                    Logger.logError(TAG, "postConnectionFlowStateReply()", ex);
                }
            }
        }

        public void postViewSettingsReply(Message msg, com.dornevia.falcon.service.rssi.ProgramSettings settings) {
            Message reply = obtainMessage();
            if (reply != null) {
                reply.arg1 = 29;
                Bundle extras = new Bundle();
                extras.putParcelable("ExtraViewSettings", settings);
                reply.setData(extras);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ex) {

                    Logger.logError(TAG, "postViewSettingsInfo()", ex);
                }
            }
        }

        /**
         * Reply code 12. It shares the ExtraProgram key with postProgramReply2, so only arg1 tells
         * the two apart.
         */
        public void postSelectedProgramReply2(Message msg, ProgramSettings selectedProgram) {
            Message reply = obtainMessage();
            reply.arg1 = 12;
            Bundle bundle = new Bundle();
            bundle.putParcelable("ExtraProgram", selectedProgram);
            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postSelectedProgramReply()", ex);
            }
        }

        /**
         * Reply code 11. The cast needs the list to be an ArrayList at runtime, or it throws
         * ClassCastException.
         */
        public void postProgramListReply2(Message msg, List<ProgramSettings> programList) {
            Message reply = obtainMessage();
            reply.arg1 = 11;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ExtraProgramList", (ArrayList<? extends Parcelable>) programList);
            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postProgramListReply()", ex);
            }
        }

        public void postMutedStatusReply2(Message msg, boolean leftStatus, boolean rightStatus, Side deviceSide) {
            Message reply = obtainMessage();
            if (reply != null) {
                // The code is 100 for Left, 101 for Right and 102 otherwise. arg2 is the chosen
                // side's flag as 1 or 0, and Both uses the right flag. The handler sends Both only
                // when the flags match, so the right flag stands for both.
                reply.arg1 = deviceSide.equals(Side.Left) ?
                        100
                        : (deviceSide.equals(Side.Right)
                        ? 101
                        : 102);

                reply.arg2 = deviceSide.equals(Side.Left) ?
                        (leftStatus ? 1 : 0)
                        : (deviceSide.equals(Side.Right)
                        ? (rightStatus ? 1 : 0)
                        : (rightStatus ? 1 : 0));
                Bundle bundle = new Bundle();
                bundle.putBoolean("ExtraLeftMutedState", leftStatus);
                bundle.putBoolean("ExtraRightMutedState", rightStatus);
                reply.setData(bundle);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ex) {

                    Logger.logError(TAG, "postMutedStatusReply()", ex);
                }
            }
        }

        /**
         * Reply code 21, with the array under ExtraEqValues.
         */
        public void postFinetuningReply2(Message msg, int[] eqValues) {
            Message reply = obtainMessage();
            reply.arg1 = 21;

            Bundle bundle = new Bundle();
            bundle.putIntArray("ExtraEqValues", eqValues);

            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postFinetuningReply()", ex);
            }
        }

        /**
         * Reply code 26, with the value in arg2.
         */
        public void postSoundMixerReply2(Message msg, int rightVolume) {
            Message reply = obtainMessage();
            reply.arg1 = 26;
            reply.arg2 = rightVolume;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postSoundMixerReply()", ex);
            }
        }

        public void postSideBatteryLevelReply(Message msg, int level, Side side) {
            Message reply = obtainMessage();
            // The code is 17 for Left and 18 for any other side; the level travels in arg2.
            reply.arg1 = (side.equals(Side.Left) ? 17 : 18);
            reply.arg2 = level;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postBatteryLevelReply()", ex);
            }
        }

        /**
         * Reply code 30, with one program under ExtraProgram.
         */
        public void postProgramReply2(Message msg, ProgramSettings programSettings) {
            Message reply = obtainMessage();
            reply.arg1 = 30;

            Bundle bundle = new Bundle();
            bundle.putParcelable("ExtraProgram", programSettings);
            reply.setData(bundle);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ex) {

                Logger.logError(TAG, "postProgramReply()", ex);
            }
        }

    }
}
