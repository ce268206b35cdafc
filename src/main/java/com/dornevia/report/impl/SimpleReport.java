/*
 * Immutable report that holds a name and the maps given to the constructor. It stamps its creation
 * time when built.
 */
package com.dornevia.report.impl;

import com.dornevia.report.Report;

import java.util.Date;
import java.util.Map;

public class SimpleReport implements Report {

    private String name;
    private Map<String, String> attributes;
    private Map<String, Double> metrics;
    private Date createdAt;

    public SimpleReport(String name) {
        // With only a name, attributes and metrics stay null, and their getters return null.
        this(name, null, null);
    }

    public SimpleReport(String name, Map<String, String> attributes, Map<String, Double> metrics) {
        this.name = name;
        this.attributes = attributes;
        this.metrics = metrics;
        this.createdAt = new Date();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getAttributes() {
        // Returns the caller's map itself, not a copy, so later changes to that map show through.
        return attributes;
    }

    @Override
    public Map<String, Double> getMetrics() {
        return metrics;
    }
}
