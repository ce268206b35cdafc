/*
 * Maps mute and volume messages onto VolumeListener calls, selecting by arg1. Types 100 and 101
 * carry mute and types 13 and 14 carry volume for a single side in arg2. Types 19 and 102 read
 * both sides from the bundle, and unlisted types pass through the switch with no effect.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class MuteVolumeHandler extends Handler {

    private final ServiceClient.VolumeListener listener;

    public MuteVolumeHandler(ServiceClient.VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // single-side values arrive in arg2, both-side values in the bundle
        switch (msg.arg1) {
            case 100:
                // Any non-zero arg2 counts as muted, and 0 as unmuted.
                boolean mutedLeft = (msg.arg2 != 0);
                listener.onMuteReceived(Side.Left, mutedLeft);
                break;
            case 101:
                boolean mutedRight = (msg.arg2 != 0);
                listener.onMuteReceived(Side.Right, mutedRight);
                break;
            case 13:
                // -1 fills the slot of the side that was not reported.
                listener.onVolumeReceived(Side.Left, msg.arg2, -1);
                break;
            case 14:
                listener.onVolumeReceived(Side.Right, -1, msg.arg2);
                break;
            case 19:
                // Missing bundle keys read as 0.
                int volumeLeft = msg.getData().getInt("ExtraVolumeLeft");
                int volumeRight = msg.getData().getInt("ExtraVolumeRight");
                listener.onVolumeReceived(Side.Both, volumeLeft, volumeRight);
                break;
            case 102:
                boolean mutedLeftBoth = msg.getData().getBoolean("ExtraLeftMutedState");
                boolean mutedRightBoth = msg.getData().getBoolean("ExtraRightMutedState");

                // Equal states collapse into one Both call; for example, left true and right false
                // instead gives Left true followed by Right false.
                if (mutedLeftBoth == mutedRightBoth) {
                    listener.onMuteReceived(Side.Both, mutedLeftBoth);
                } else {
                    listener.onMuteReceived(Side.Left, mutedLeftBoth);
                    listener.onMuteReceived(Side.Right, mutedRightBoth);
                }

                break;
        }
    }
}
