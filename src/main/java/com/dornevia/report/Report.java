/*
 * A named event carrying string attributes and numeric metrics.
 */
package com.dornevia.report;

import java.util.Map;

public interface Report {
    String getName();

    Map<String, String> getAttributes();

    Map<String, Double> getMetrics();
}
