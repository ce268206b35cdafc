// Stand-in for the obfuscated name of HockeySDK's MetricsManager; hands on to the real net.hockeyapp.android.metrics.MetricsManager 5.1.0.
package net.hockeyapp.android.c;

import android.app.Application;

import net.hockeyapp.android.metrics.MetricsManager;

import java.util.Map;

public class d {

    /** register */
    public static void a(Application application, String appIdentifier) {
        MetricsManager.register(application, appIdentifier);
    }

    /** trackEvent */
    public static void a(String eventName, Map<String, String> properties, Map<String, Double> measurements) {
        MetricsManager.trackEvent(eventName, properties, measurements);
    }
}
