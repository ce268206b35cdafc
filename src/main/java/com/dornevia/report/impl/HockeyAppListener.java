package com.dornevia.report.impl;

import android.app.Application;
import android.content.Context;

import com.dornevia.report.Report;
import com.dornevia.report.ReportListener;

import net.hockeyapp.android.b_2;
import net.hockeyapp.android.c.d;

/**
 * Forwards each report to HockeyApp as a named event with its attributes and metrics.
 */
public class HockeyAppListener implements ReportListener {

    public HockeyAppListener(Context context, String appId) {
        // The cast assumes getApplicationContext() returns an Application.
        Application app = (Application) context.getApplicationContext();
        // register the application with both HockeyApp managers
        b_2.a(app, appId);
        // This manager must be registered here before onReport can send events through it.
        d.a(app, appId);
    }

    @Override
    public void onReport(Report report) {
        d.a(report.getName(), report.getAttributes(), report.getMetrics());
    }
}
