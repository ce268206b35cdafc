/*
 * Callback that receives each report a dispatcher passes on.
 */
package com.dornevia.report;

public interface ReportListener {
    void onReport(Report report);
}
