// Stand-in for play-services-base's GoogleApiClient (obfuscated e; a = Builder, b = ConnectionCallbacks, c = OnConnectionFailedListener): connects at once, as the stand-in services need no host.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final Context context;
    private final List<b> connectionCallbacks;
    private final List<c> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private e(Context context, List<b> connectionCallbacks, List<c> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /** isConnected */
    public boolean e() {
        return connected;
    }

    /** isConnecting */
    public boolean f() {
        return connecting;
    }

    /** connect: the callbacks hear onConnected on the main thread. */
    public void b() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        // The library's client binds to Google Play services and can report failure to
        // OnConnectionFailedListener. Here connect only posts onConnected, and failedListeners are
        // never called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (b callback : new ArrayList<>(connectionCallbacks)) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    /** disconnect */
    public void c() {
        connecting = false;
        connected = false;
    }

    /** reconnect */
    public void d() {
        c();
        b();
    }

    /** unregisterConnectionCallbacks */
    public void a(b callback) {
        connectionCallbacks.remove(callback);
    }

    /** unregisterConnectionFailedListener */
    public void b(c listener) {
        failedListeners.remove(listener);
    }

    /** ConnectionCallbacks: a(Bundle) = onConnected, a(int) = onConnectionSuspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder */
    public static final class a {

        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<>();
        private final List<c> failedListeners = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        /** addOnConnectionFailedListener */
        public a a(c listener) {
            failedListeners.add(listener);
            return this;
        }

        /** addConnectionCallbacks */
        public a a(b callback) {
            connectionCallbacks.add(callback);
            return this;
        }

        /** addApi: every API is served by the stand-ins, so none needs setting up. */
        public a a(Api api) {
            // The Api argument is ignored.
            return this;
        }

        /** build */
        public e b() {
            // The library's build throws IllegalArgumentException when no API was added; this stub
            // builds regardless.
            return new e(context, connectionCallbacks, failedListeners);
        }
    }
}
