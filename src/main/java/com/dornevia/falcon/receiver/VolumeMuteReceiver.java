/*
 * Reports mute and volume broadcasts to a VolumeListener. Nothing is reported for either action
 * unless "ExtraDeviceSide" resolves to a side. Mute intents prefer a single Both call when both
 * flags agree, and Both volume intents read separate left and right values.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class VolumeMuteReceiver extends BroadcastReceiver {

    private final ServiceClient.VolumeListener listener;

    public VolumeMuteReceiver(ServiceClient.VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Side side = null;
        if (intent.hasExtra("ExtraDeviceSide")) {
            side = Side.fromValue(intent.getStringExtra("ExtraDeviceSide"));
        }

        if (side != null) {
            switch (intent.getAction()) {
                case "ActionMutedStateChanged":

                    // One Both call needs side Both and both flags present and equal; the return
                    // keeps the per-side calls below from also firing.
                    if (Side.Both.equals(side) && intent.hasExtra("ExtraRightMutedState") && intent
                            .hasExtra("ExtraLeftMutedState")) {

                        if (intent.getBooleanExtra("ExtraLeftMutedState", false) == intent.getBooleanExtra
                                ("ExtraRightMutedState", false)) {
                            boolean muted = intent.getBooleanExtra("ExtraLeftMutedState", false);
                            listener.onMuteChanged(Side.Both, muted);
                            return;
                        }
                    }

                    // Reached for single-side intents and for Both when the flags differ or one is
                    // missing. Each flag present is reported for its own side whatever the side
                    // extra says, so side Left carrying only the right flag yields a Right call.
                    if (intent.hasExtra("ExtraLeftMutedState")) {
                        boolean mutedLeft = intent.getBooleanExtra("ExtraLeftMutedState", false);
                        listener.onMuteChanged(Side.Left, mutedLeft);
                    }

                    if (intent.hasExtra("ExtraRightMutedState")) {
                        boolean mutedRight = intent.getBooleanExtra("ExtraRightMutedState", false);
                        listener.onMuteChanged(Side.Right, mutedRight);
                    }

                    break;

                case "ActionVolumeChanged":

                    // Reads ExtraMainVolumeLeft and ExtraMainVolumeRight, each 0 if absent, and
                    // returns before ExtraMainVolume is considered.
                    if (Side.Both.equals(side)) {
                        int volumeLeft = intent.getIntExtra("ExtraMainVolumeLeft", 0);
                        int volumeRight = intent.getIntExtra("ExtraMainVolumeRight", 0);
                        listener.onVolumeChanged(Side.Both, volumeLeft, volumeRight);
                        return;
                    }

                    if (intent.hasExtra("ExtraMainVolume")) {
                        int volume = intent.getIntExtra("ExtraMainVolume", 0);
                        // The value fills the named side's slot and -1 the other, for example Left
                        // with 5 gives onVolumeChanged(Left, 5, -1).
                        switch (side) {
                            case Left:
                                listener.onVolumeChanged(side, volume, -1);
                                break;
                            case Right:
                                listener.onVolumeChanged(side, -1, volume);
                                break;
                            case Both:
                                listener.onVolumeChanged(side, volume, volume);
                                break;
                        }
                    }

                    break;
            }
        }
    }
}
