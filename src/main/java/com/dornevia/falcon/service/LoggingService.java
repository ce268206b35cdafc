/*
 * Provides an abstract Android service whose lifecycle callbacks each write a debug log line
 * through Logger and otherwise behave as the platform Service does. Subclasses get the logging by
 * extending it. A subclass that overrides a callback keeps the log line only if it calls super.
 */
package com.dornevia.falcon.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.dornevia.falcon.service.logging.Logger;

/**
 * Base service that logs its lifecycle events.
 */
public abstract class LoggingService extends Service {

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than this
     * base class.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Returns null, so a subclass that must accept binds has to override this.
     */
    @Override public IBinder onBind(Intent intent) {
        Logger.logDebug(tag, "onBind()");
        return null;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug(tag, "onConfigurationChanged()");
    }

    @Override public void onCreate() {
        super.onCreate();
        Logger.logDebug(tag, "onCreate()");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(tag, "onDestroy()");
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        Logger.logDebug(tag, "onLowMemory()");
    }

    @Override public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.logDebug(tag, "onRebind()");
    }

    /**
     * Logs before calling super, because the platform's return value is passed on as this method's
     * result.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(tag, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.logDebug(tag, "onTaskRemoved()");
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.logDebug(tag, "onTrimMemory(" + level + ")");
    }

    @Override public boolean onUnbind(Intent intent) {
        Logger.logDebug(tag, "onUnbind()");
        return super.onUnbind(intent);
    }
}
