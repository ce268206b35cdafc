/*
 * Turns two message types into HearingAidsListener.onHearingAidChanged calls for Side.Left or
 * Side.Right; every other type is ignored.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;

public class VolumeHandler extends Handler {

    private final ServiceClient.HearingAidsListener listener;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so handleMessage
     * runs on that thread, which must have a Looper.
     */
    public VolumeHandler(ServiceClient.HearingAidsListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 22 and 23 carry the left and right value in arg2
        if (22 == msg.arg1) {
            // The value is passed on unchanged, with no range check.
            int volume = msg.arg2;
            listener.onHearingAidChanged(Side.Left, volume);
        } else if (23 == msg.arg1) {
            int volume = msg.arg2;
            listener.onHearingAidChanged(Side.Right, volume);
        }
    }
}
