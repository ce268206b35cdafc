/*
 * Counts log calls per level without writing the messages anywhere. Every hundredth call across
 * all levels emits the running total to logcat at debug level. Each level method increments its
 * own counter and then runs the periodic check, so the total is always the sum of the five
 * counters.
 */
package com.dornevia.logging;

import android.util.Log;

public class LogCounter implements LogSink {

    public static final String TAG = LogCounter.class.getSimpleName();

    private int verboseCount;
    private int debugCount;
    private int infoCount;
    private int warnCount;
    private int errorCount;

    /**
     * This runs after the counter is incremented, so the first report comes on the 100th message,
     * then the 200th, and so on.
     */
    private void logCountPeriodically() {
        int count = getTotalCount();
        if (count % 100 == 0) {
            Log.d(TAG, "Current log count: " + count);
        }
    }

    public int getTotalCount() {
        return verboseCount + debugCount + infoCount + warnCount + errorCount;
    }

    @Override
    public int verbose(String tag, String msg) {
        verboseCount++;
        logCountPeriodically();
        return 0;
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        errorCount++;
        logCountPeriodically();
        return 0;
    }

    @Override
    public int debug(String tag, String msg) {
        debugCount++;
        logCountPeriodically();
        return 0;
    }

    @Override
    public int info(String tag, String msg) {
        infoCount++;
        logCountPeriodically();
        return 0;
    }

    @Override
    public int warn(String tag, String msg) {
        warnCount++;
        logCountPeriodically();
        return 0;
    }

    @Override
    public int error(String tag, String msg) {
        errorCount++;
        logCountPeriodically();
        return 0;
    }
}
