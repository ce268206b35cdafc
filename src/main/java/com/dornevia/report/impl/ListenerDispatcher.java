/*
 * Fans each dispatched report out to every listener added so far. The listener list starts empty
 * and only grows.
 */
package com.dornevia.report.impl;

import com.dornevia.report.Report;
import com.dornevia.report.ReportDispatcher;
import com.dornevia.report.ReportListener;

import java.util.ArrayList;
import java.util.List;

public class ListenerDispatcher implements ReportDispatcher {
    public static final String TAG = ReportDispatcher.class.getSimpleName();

    private final List<ReportListener> listeners;

    public ListenerDispatcher() {
        listeners = new ArrayList<>();
    }

    @Override
    public void dispatch(Report report) {
        // Listeners run in the order they were added, on the caller's thread; an exception from
        // one stops the rest.
        for (ReportListener listener : listeners) {
            listener.onReport(report);
        }
    }

    @Override
    public boolean addListener(ReportListener listener) {
        // ArrayList.add always returns true, and duplicates are kept, so a listener added twice
        // gets each report twice.
        return listeners.add(listener);
    }
}
