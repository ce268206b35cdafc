/*
 * The process-wide application object: at process start it wires up logging, activity lifecycle
 * tracking, fonts, device labels and the location service, and it exposes shared state to the rest
 * of the app. It keeps itself in a static field so other code, such as AppSession, can reach it
 * without a context. It builds the preferences store and the crash reporter lazily on first
 * request, under one shared lock. At startup it also reports how long the app was gone, using a
 * timestamp that AppSession wrote when an activity was destroyed.
 */
package com.dornevia.falcon;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dornevia.report.ReportDispatcher;
import com.dornevia.report.impl.HockeyAppListener;
import com.dornevia.logging.LogCounter;
import com.dornevia.logging.LogHub;
import com.dornevia.logging.LogcatSink;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.analytics.FalconEventTags;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.service.device.HaRegistry;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.storage.BeyondPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application for Dornevia Beyond
 */
public class DorneviaBeyondApp extends Application {

    public static final String TAG = DorneviaBeyondApp.class.getSimpleName();
    private static DorneviaBeyondApp instance;
    private static final Object LOCK = new Object();

    private BeyondPreferences falconState;
    private AppSession activityTracker;
    private boolean active = false;
    private volatile ReportDispatcher crashReporter;

    /**
     * Returns null until onCreate has run.
     */
    public static DorneviaBeyondApp getInstance() {
        return instance;
    }

    /**
     * HaRegistry.leftDevice and rightDevice both receive the same company name and private-label
     * integer from resources.
     */
    private void configureLabels() {
        String companyLabel = getResources().getString(R.string.company_name);
        HaRegistry.leftDevice.setManufacturer(companyLabel);
        HaRegistry.rightDevice.setManufacturer(companyLabel);

        int privateLabelInt = getResources().getInteger(R.integer.private_label_int);

        HaRegistry.leftDevice.setPrivateLabel(privateLabelInt);
        HaRegistry.rightDevice.setPrivateLabel(privateLabelInt);
    }

    private void registerLoggers() {
        // Only warn and error reach logcat through this sink, while the counter sees every level.
        LogHub.addSink(new LogcatSink(Log.WARN));
        LogHub.addSink(new LogCounter());
    }

    /**
     * Set up Calligraphy library
     */
    private void setupFonts() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/open_sans_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
    }

    /**
     * Initialization hook; currently empty.
     */
    private void initHook() {

    }

    private void sendInactiveTracking() {
        if (getFalconState() != null) {
            // A stored 0 skips the event. Otherwise the gap is turned into whole seconds; for
            // example, stored 1,000,000 ms and now 1,090,500 ms gives 90 s after truncating
            // division.
            if (!getFalconState().getLong2("activity_destroyed_timestamp").equals(0L)) {
                long currentTimestamp = System.currentTimeMillis();
                long previousTimeStamp = getFalconState().getLong2("activity_destroyed_timestamp");
                long inactiveAppDuration = (currentTimestamp - previousTimeStamp) / 1000L;
                FalconEvent.inactiveApp(inactiveAppDuration).track();
                Logger.logDebug(TAG, "sendAppInactiveTrackingEvent() | inactiveAppDuration = " + inactiveAppDuration + "s");
            } else {
                Logger.logDebug(TAG, "sendAppInactiveTrackingEvent() | inactiveAppDuration is 0L");
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the activity tracker
     */
    public AppSession getActivityTracker() {
        return activityTracker;
    }

    public ReportDispatcher getCrashReporter() {
        // The field is checked again inside the lock so that two threads racing on the first call
        // build only one dispatcher. A FalconEventTags instance serves as the ReportDispatcher and
        // gets a HockeyAppListener keyed by a resource string.
        if (null == crashReporter) {
            synchronized (LOCK) {
                if (null == crashReporter) {

                    ReportDispatcher dispatcher = new FalconEventTags();

                    dispatcher.addListener(new HockeyAppListener(this, getResources().getString(R.string.hockey_app_id)));
                    crashReporter = dispatcher;
                }
            }
        }
        return crashReporter;
    }

    public BeyondPreferences getFalconState() {
        if (null == falconState) {
            synchronized (LOCK) {
                if (null == falconState) {
                    falconState = new BeyondPreferences(this);
                }
            }
        }
        return falconState;
    }

    /**
     * The settings the screens record into; the same store as getFalconState.
     */
    public BeyondPreferences getSettings() {
        return getFalconState();
    }

    public BeyondPreferences getPreferences() {
        return getFalconState();
    }

    /**
     * The crash reporter, which is built as the FalconEventTags that analytics events go through.
     */
    public FalconEventTags getFalconEventTags() {
        return (FalconEventTags) getCrashReporter();
    }

    /**
     * True once the connection screen has started in this process; screens started without it,
     * such as after the process was restored, send the user back to it.
     */
    public boolean isActive() {
        return active;
    }

    @Override
    public void onCreate() {
        // Set before anything else so that lifecycle callbacks and later startup steps can already
        // use getInstance.
        instance = this;

        // Init logging
        registerLoggers();

        super.onCreate();

        // Register our tracker
        activityTracker = new AppSession();
        registerActivityLifecycleCallbacks(activityTracker);

        setupFonts();

        // Without Bluetooth LE, the build type is forced to DEV for the rest of the process,
        // overriding whatever was configured.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Fall back to the DEV build type when BLE is not available on this platform.
            AppConfig.buildType = AppConfig.BuildType.DEV;
        }

        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
        }

        configureLabels();

        FalconLocationService.startService(this);

        initHook();

        // track how long the app has been inactive
        sendInactiveTracking();
    }


}
