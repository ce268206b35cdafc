/*
 * Builds one "ActionProgramChanged" broadcast for the device's active program: program key and
 * settings, volumes, per-side muted flags, finetuning values, an optional program list and the
 * sound mixer percentage. When the other device is ready and the connection state is TwoOfTwo,
 * volumes and muted flags are reported for both sides; otherwise only for this device's side. When
 * a debouncer reports a change, its pending value is sent in place of the device's live one.
 * setProgramList and setSendProgram must be called before send() to affect that broadcast.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.debounce.LegacySideDebouncer;
import com.dornevia.falcon.service.debounce.SideDebouncer;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.mixer.ProgramPosition;

import java.util.ArrayList;

public class ProgramBroadcaster extends BroadcasterBase {

    /**
     * One Intent is reused for every send, so extras from an earlier send stay unless overwritten.
     * For example, with sendProgram false, the program key, settings and volumes from the last
     * full send go out again.
     */
    final Intent intent;
    final DeviceData programs;
    final HaDevice otherDevice;
    private SideDebouncer muteState;
    private ConnectionState sideMode;
    private LegacySideDebouncer volumeLimit;
    /**
     * Defaults to true. When false, send() skips the program key, settings and volumes but still
     * adds muted flags, finetuning, the list and the mixer extras.
     */
    private boolean sendProgram = true;

    private ArrayList<ProgramSettings> programList;

    public ProgramBroadcaster(Context context, HaDevice device, HaDevice otherDevice, DeviceData programs, SideDebouncer muteState, LegacySideDebouncer volumeLimit, ConnectionState sideMode) {
        super(context, device);
        intent = new Intent("ActionProgramChanged");
        this.programs = programs;
        this.otherDevice = otherDevice;
        this.muteState = muteState;
        this.volumeLimit = volumeLimit;
        this.sideMode = sideMode;
    }

    /**
     * In the two-device branch both side keys are written; otherwise only this device's side key
     * is. In either branch a side other than Left or Right writes no muted key.
     */
    private void sendMutedStates() {
        if (getOtherDevice() != null && getOtherDevice().isReady() && sideMode.equals(ConnectionState.TwoOfTwo)) {
            // This device's flag is taken from the other device when that one is ready and has an
            // adjustable program, the same rule MutedStateBroadcaster uses.
            boolean mutedState = getDevice().canUseCurrentProgram();
            if (otherDevice != null && otherDevice.isReady() && otherDevice.hasAdjustableProgram()) {
                mutedState = otherDevice.canUseCurrentProgram();
            }

            if (getDevice().getSide() == Side.Left) {
                // While the debouncer reports a change for the current volume level, its pending
                // level replaces both flags: any non-zero pending level gives true, and a pending
                // 0 gives false on both sides.
                if (!muteState.hasChanged(getDevice(), getDevice().getVolumeLevel())) {
                    intent.putExtra("ExtraLeftMutedState", mutedState);
                    // The opposite side reads the other device's own value, not the possibly
                    // substituted mutedState.
                    intent.putExtra("ExtraRightMutedState", getOtherDevice().canUseCurrentProgram());
                } else {
                    int mutedLevel = muteState.getPendingValue(getDevice());
                    intent.putExtra("ExtraLeftMutedState", mutedLevel != 0);
                    intent.putExtra("ExtraRightMutedState", mutedLevel != 0);
                }
            } else if (getDevice().getSide() == Side.Right) {
                if (!muteState.hasChanged(getDevice(), getDevice().getVolumeLevel())) {
                    intent.putExtra("ExtraLeftMutedState", getOtherDevice().canUseCurrentProgram());
                    intent.putExtra("ExtraRightMutedState", mutedState);
                } else {
                    int mutedLevel = muteState.getPendingValue(getDevice());
                    intent.putExtra("ExtraLeftMutedState", mutedLevel != 0);
                    intent.putExtra("ExtraRightMutedState", mutedLevel != 0);
                }
            }

        } else {
            // With one device, the same debouncer check chooses between the live value and the
            // pending level, for this side only.
            if (!muteState.hasChanged(getDevice(), getDevice().getVolumeLevel())) {
                if (getDevice().getSide() == Side.Left) {
                    intent.putExtra("ExtraLeftMutedState", getDevice().canUseCurrentProgram());
                } else if (getDevice().getSide() == Side.Right) {
                    intent.putExtra("ExtraRightMutedState", getDevice().canUseCurrentProgram());
                }
            } else {
                int mutedLevel = muteState.getPendingValue(getDevice());
                if (getDevice().getSide() == Side.Left) {
                    intent.putExtra("ExtraLeftMutedState", mutedLevel != 0);
                } else if (getDevice().getSide() == Side.Right) {
                    intent.putExtra("ExtraRightMutedState", mutedLevel != 0);
                }
            }
        }
    }

    private void sendVolumes() {
        // Volume is the program's gain, except for long-key programs, where it is the per-channel
        // volume for the program's vcMode.
        ProgramSettings programSettings = getDevice().getProgramById(programs.getProgramKey());
        int volume = programSettings.getGain();
        if (programSettings.isLongKeyProgram()) {
            volume = programSettings.getVolumeByChannel(programSettings.getVcMode());
        }

        // Both devices' settings are looked up by the same program key from programs. Only this
        // device's volume is debounced; the other device's volume is sent as read.
        if (getOtherDevice() != null && getOtherDevice().isReady() && sideMode.equals(ConnectionState.TwoOfTwo)) {
            int volume1 = volume;
            ProgramSettings otherProgram = getOtherDevice().getProgramById(programs.getProgramKey());
            int volumeB = otherProgram.getGain();
            if (otherProgram.isLongKeyProgram()) {
                volumeB = otherProgram.getVolumeByChannel(otherProgram.getVcMode());
            }
            // volumeLimit must be non-null here; only the single-device branch below accepts null.
            if (volumeLimit.hasChanged(getDevice(), volume1)) {
                volume1 = volumeLimit.getPendingValue(getDevice());
            }
            // Side is reported as Both, and this device's volume goes under its own side's key.
            // For example, a Right device with volume1 5 and volumeB 7 puts left 7, right 5 and
            // main 5; any other side puts only the main volume.
            intent.putExtra("ExtraDeviceSide", Side.Both.name());
            switch (getDevice().getSide()) {
                case Left:
                    intent.putExtra("ExtraVolumeLeft", volume1);
                    intent.putExtra("ExtraVolumeRight", volumeB);
                    break;
                case Right:
                    intent.putExtra("ExtraVolumeLeft", volumeB);
                    intent.putExtra("ExtraVolumeRight", volume1);
                    break;
                default:
                    break;
            }
            intent.putExtra("ExtraMainVolume", volume1);

        } else {
            int volumeL;
            if (volumeLimit != null) {
                if (volumeLimit.hasChanged(getDevice(), volume)) {
                    volumeL = volumeLimit.getPendingValue(getDevice());
                } else {
                    volumeL = volume;
                }
            } else {
                volumeL = volume;
            }
            intent.putExtra("ExtraDeviceSide", getDevice().getSide().name());
            intent.putExtra("ExtraMainVolume", volumeL);

        }
    }

    public void send() {
        // Nothing is broadcast when this device has no current program.
        DeviceProgram deviceProgram = getDevice().getCurrentProgram();
        if (getOtherDevice() != null && getOtherDevice().isReady()) {
            getOtherDevice().getCurrentProgram();
        }
        if (deviceProgram != null) {
            // Settings default to this device's program for the key held in programs. They switch
            // to the other device's copy only when it is ready and adjustable and both devices'
            // volume settings report the same program key.
            ProgramSettings settings = getDevice().getProgramById(programs.getProgramKey());
            if (otherDevice != null && otherDevice.isReady() && otherDevice.hasAdjustableProgram()) {
                if (getDevice().getVolumeSettings().getProgramKey() == otherDevice.getVolumeSettings().getProgramKey()) {
                    settings = otherDevice.getProgramById(programs.getProgramKey());
                }
            }

            if (sendProgram) {
                intent.putExtra("ExtraProgramKey", getDevice().getVolumeSettings().getProgramKey());
                intent.putExtra("ExtraProgram", settings);
                sendVolumes();
            }
            sendMutedStates();
            // Long-key programs take finetuning from the device's current program, all others from
            // programs; either way low, mid and high map to first, second and third.
            if (settings.isLongKeyProgram()) {
                Finetuning finetuning = new Finetuning();
                finetuning.third = deviceProgram.getFinetuningHigh();
                finetuning.second = deviceProgram.getFinetuningMid();
                finetuning.first = deviceProgram.getFinetuningLow();
                intent.putExtra("ExtraEqValues", FinetuningUtils.toArray(finetuning));
            } else {
                Finetuning finetuning = new Finetuning();
                finetuning.first = programs.getFinetuningLow();
                finetuning.second = programs.getFinetuningMid();
                finetuning.third = programs.getFinetuningHigh();
                intent.putExtra("ExtraEqValues", FinetuningUtils.toArray(finetuning));
            }
            // The list extra is added only after setProgramList has supplied a non-null list, and
            // once added it stays on the reused intent.
            if (programList != null) {
                intent.putParcelableArrayListExtra("ExtraProgramList", programList);
            }
            // The mixer percentage is computed from this device on every send, as in
            // SoundMixerBroadcaster.
            ProgramPosition position = new ProgramPosition(getDevice());
            int percent = position.getPercent();
            intent.putExtra("ExtraSoundMixerPercentage", percent);

            context.sendBroadcast(intent);
        }
    }

    public void setProgramList(ArrayList<ProgramSettings> programList) {
        this.programList = programList;
    }

    public void setSendProgram(boolean sendProgram) {
        this.sendProgram = sendProgram;
    }

    public DeviceData getPrograms() {
        return programs;
    }

    public HaDevice getOtherDevice() {
        return otherDevice;
    }

}
