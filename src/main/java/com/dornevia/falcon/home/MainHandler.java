/*
 * Gives a main-thread Handler: the static instance when one is set, otherwise a new main-looper
 * Handler on every call.
 */
package com.dornevia.falcon.home;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    public static Handler instance = null;
    public static Handler get() {
        return instance != null ? instance : new Handler(Looper.getMainLooper());
    }
}
