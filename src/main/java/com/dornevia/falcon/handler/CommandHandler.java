/*
 * Forwards the percentage carried in arg2 of type-26 messages to
 * SoundMixerListener.onMixerRightChanged and ignores every other message type.
 */
package com.dornevia.falcon.handler;

import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;

public class CommandHandler extends Handler {

    private final ServiceClient.SoundMixerListener listener;

    public CommandHandler(ServiceClient.SoundMixerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (26 == msg.arg1) {
            // arg2 is passed on unchecked, so no percentage range is enforced here.
            final int percentage = msg.arg2;
            listener.onMixerRightChanged(percentage);
        }
    }
}
