/*
 * Decides whether the app is in the foreground by remembering the last started activity and
 * clearing it when that same activity stops. The first start after a stretch in the background
 * tracks an app-opened event, records the start time and notifies listeners. The matching stop
 * tracks the session length and notifies them again. Each destroyed activity also stores a
 * timestamp that DorneviaBeyondApp reads at the next startup to report inactive time.
 */
package com.dornevia.falcon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of application status (from activity status) and emits events to {@link SessionListener}-s.
 */
public class AppSession implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = AppSession.class.getSimpleName();

    private List<SessionListener> listeners = new ArrayList<>();
    private Activity currentActivity;
    private long startTime;

    private void logLifecycle(String msg, Activity activity) {
        Logger.logVerbose(TAG, msg + ": " + activity.getClass().getSimpleName());
    }

    public boolean isInBackground() {
        return currentActivity == null;
    }

    private void notifyActive() {
        // Iterates over a snapshot, so a listener that changes the list during its callback
        // doesn't break the loop.
        for (SessionListener l : new ArrayList<>(listeners)) {
            l.onBecameActive();
        }
    }

    private void notifyInactive() {
        for (SessionListener l : new ArrayList<>(listeners)) {
            l.onBecameInactive();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle("onActivityCreated", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onActivityDestroyed", activity);

        if (DorneviaBeyondApp.getInstance() != null) {
            if (DorneviaBeyondApp.getInstance().getFalconState() != null) {
                DorneviaBeyondApp.getInstance().getFalconState().putLong2("activity_destroyed_timestamp", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onActivityPaused", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onActivityResumed", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle("onActivityStarted", activity);

        // Read before currentActivity is replaced; only a start from the background counts as
        // becoming active.
        boolean becameActive = isInBackground();
        currentActivity = activity;

        if (becameActive) {
            // send tracking event
            FalconEvent.appOpened()
                    .track();

            // and save current app session start time to calculate total app session duration
            startTime = System.currentTimeMillis();

            notifyActive();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle("onActivityStopped", activity);

        // A stop from an activity that is no longer current is ignored. Moving from one activity
        // to the next, where the new one starts before the old one stops, therefore keeps the
        // session open.
        if (currentActivity == activity) {
            // calculate total app session duration
            long endTime = System.currentTimeMillis();
            // Whole seconds, truncated: started at 10,000 ms and stopped at 12,500 ms gives 2,
            // while a session under one second gives 0 and sends no event.
            long appTotalSeconds = (endTime - startTime) / 1000L;

            if (appTotalSeconds > 0L) {
                // tracking event
                FalconEvent.activeApp(appTotalSeconds).track();
            }

            // null current activity
            currentActivity = null;
            notifyInactive();
        }
    }

    public interface SessionListener {

        /**
         * Called when the application becomes visible to the user.
         */
        void onBecameActive();

        /**
         * Called when the application stops being visible to the user.
         */
        void onBecameInactive();
    }
}
