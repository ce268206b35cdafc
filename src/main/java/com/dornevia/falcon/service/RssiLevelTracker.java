/*
 * Turns raw RSSI readings into a signal level from 0 (strongest) to 6 (weakest), smoothed over the
 * new reading and the five kept before it. update limits how fast a reading may rise and takes the
 * strongest value in that window. It maps that value to a level and returns it with a flag that is
 * 1 when the level is lower than the previous call's level.
 */
package com.dornevia.falcon.service;

import com.dornevia.falcon.service.rssi.Point2;

public class RssiLevelTracker {
    private int latestRssi;
    private int maxLevel;
    private int maxStep = 1;
    private int rssi2;
    private int rssi3;
    private int rssi4;
    private int rssi5;

    public RssiLevelTracker() {
        this.maxLevel = 6;
        this.resetHistory();
    }

    private int isLessThan(int value1, int value2) {
        if (value1 < value2) {
            value1 = 1;
        } else {
            value1 = 0;
        }

        return value1;
    }

    /**
     * Seeds all five history slots with -90 and the previous level with 6, so the first update is
     * measured against a weak history.
     */
    private void resetHistory() {
        this.rssi5 = -90;
        this.rssi4 = -90;
        this.rssi3 = -90;
        this.rssi2 = -90;
        this.latestRssi = this.rssi5;
        this.maxLevel = 6;
    }

    private int rssiToLevel(int rssi) {
        if (rssi > -65) {
            return 0;
        } else if (rssi > -70) {
            return 1;
        } else if (rssi > -80) {
            return 2;
        } else if (rssi > -90) {
            return 3;
        } else if (rssi > -95) {
            return 4;
        } else {
            return rssi > -100 ? 5 : 6;
        }
    }

    private void pushSample(int rssi, int level) {
        this.rssi5 = this.rssi4;
        this.rssi4 = this.rssi3;
        this.rssi3 = this.rssi2;
        this.rssi2 = this.latestRssi;
        this.latestRssi = rssi;
        this.maxLevel = level;
    }

    public Point2 update(int rssi) {
        // Readings of 0 or above are treated as -120, which falls in the weakest band.
        if (rssi >= 0) {
            rssi = -120;
        }

        // A new sample may rise at most maxStep above the recent maximum.
        int maxRecent = Math.max(this.latestRssi, Math.max(this.rssi2, Math.max(this.rssi3, Math.max(this.rssi4, this.rssi5))));
        // Example: with the history all at -90, a reading of -60 is cut to -89. That maps to level
        // 3, and since the previous level was 6, improved is 1.
        if (rssi - maxRecent > this.maxStep) {
            rssi = maxRecent + this.maxStep;
        }

        // The level uses the strongest of six values, so a single weak reading lowers the level
        // only after the stronger ones leave the window.
        int level = this.rssiToLevel(Math.max(rssi, Math.max(this.latestRssi, Math.max(this.rssi2, Math.max(this.rssi3, Math.max(this.rssi4, this.rssi5))))));
        int improved = this.isLessThan(level, this.maxLevel);

        this.pushSample(rssi, level);
        return new Point2(level, improved);
    }
}
