/*
 * Forwards each report to HockeyApp as a tracked event. The constructor registers the application
 * with the crash and metrics managers, so construction must come before any onReport call.
 */
package com.dornevia.report.impl;

import android.app.Application;
import android.content.Context;

import com.dornevia.report.Report;
import com.dornevia.report.ReportListener;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

public class HockeyAppListener implements ReportListener {

    public HockeyAppListener(Context context, String appId) {
        // Registration needs the Application, which is taken from the context so that any Context
        // can be passed.
        Application app = (Application) context.getApplicationContext();
        // register the application with both HockeyApp managers
        CrashManager.register(app, appId);
        MetricsManager.register(app, appId);
    }

    @Override
    public void onReport(Report report) {
        // Name, attributes and metrics are passed through as they are; a report built with only a
        // name passes null maps.
        MetricsManager.trackEvent(report.getName(), report.getAttributes(), report.getMetrics());
    }
}
