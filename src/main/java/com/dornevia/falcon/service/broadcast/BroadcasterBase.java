/*
 * Holds the Context used to send broadcasts and the HaDevice whose state subclasses read. Both are
 * fixed at construction and exposed through getters.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;

import com.dornevia.falcon.service.device.HaDevice;

public class BroadcasterBase {

    final Context context;
    private HaDevice device;

    public BroadcasterBase(Context context, HaDevice device) {
        this.context = context;
        this.device = device;
    }

    public Context getContext() {
        return context;
    }

    public HaDevice getDevice() {
        return device;
    }

}
