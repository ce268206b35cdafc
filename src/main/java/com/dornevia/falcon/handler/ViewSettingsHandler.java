/*
 * On type-29 messages, forwards the ProgramSettings from the service.rssi package, read from the
 * bundle under "ExtraViewSettings", to FinetuningListener.onFinetuning; other types are ignored.
 */
package com.dornevia.falcon.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.service.rssi.ProgramSettings;

public class ViewSettingsHandler extends Handler {

    private final ServiceClient.FinetuningListener listener;

    public ViewSettingsHandler(ServiceClient.FinetuningListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);

        if (29 == message.arg1) {
            final Bundle data = message.getData();
            ProgramSettings viewSettings = data.getParcelable("ExtraViewSettings");
            // A missing parcel reads as null and produces no callback.
            if (null != viewSettings) {
                listener.onFinetuning(viewSettings);
                return;
            }
        }

    }
}
