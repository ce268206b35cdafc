/*
 * Contract for handing a report to registered listeners and for registering them.
 */
package com.dornevia.report;

public interface ReportDispatcher {
    void dispatch(Report report);

    boolean addListener(ReportListener listener);
}
