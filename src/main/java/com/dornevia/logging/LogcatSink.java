/*
 * Writes log calls to Android logcat, dropping any whose level is below the minimum given at
 * construction, which defaults to verbose so everything passes. Every public level method goes
 * through one log routine. It filters by level, splits long messages into numbered chunks and
 * sends each piece to the matching android.util.Log call.
 */
package com.dornevia.logging;

import android.util.Log;

/**
 * LogSink that uses {@link android.util.Log} to log
 */
public class LogcatSink implements LogSink {

    private static final int MAX_LENGTH = 4000;
    private final int minLevel;

    public LogcatSink() {
        this(Log.VERBOSE);
    }

    public LogcatSink(int minLevel) {

        this.minLevel = minLevel;
    }

    private int log(int level, String tag, String msg) {
        return log(level, tag, msg, null);
    }

    private int log(int level, String tag, String msg, Throwable throwable) {

        int result = 0;

        // Levels compare numerically with the android.util.Log constants, so a sink built with
        // Log.WARN passes only warn and error; filtered calls return 0.
        if (level >= minLevel) {
            // The lock is on the class rather than the instance, so the chunks of one message are
            // written without output from another call on any LogcatSink instance falling between
            // them.
            synchronized (LogcatSink.class) {
                // msg must not be null, because its length is read before anything else.
                if (msg.length() > MAX_LENGTH) {
                    // Worked example: 9000 characters gives chunkQty 2, so three chunks cover
                    // 0-4000, 4000-8000 and 8000-9000, labelled [chunk 0/2] through [chunk 2/2].
                    int chunkQty = (msg.length() - 1) / MAX_LENGTH;
                    for (int j = 0; j <= chunkQty; j++) {
                        int max = MAX_LENGTH * (j + 1);
                        if (max >= msg.length()) {
                            max = msg.length();
                        }
                        String chunk = String.format("[chunk %s/%s] %s", j, chunkQty, msg.substring(MAX_LENGTH * j, max));
                        // sums up the results of all chunks; the throwable goes with the last one
                        if ((j == chunkQty) && (null != throwable)) {
                            result += logNative(level, tag, chunk, throwable);
                        } else {
                            result += logNative(level, tag, chunk);
                        }
                    }
                } else {
                    if (null != throwable) {
                        result = logNative(level, tag, msg, throwable);
                    } else {
                        result = logNative(level, tag, msg);
                    }
                }
            }
        }
        return result;
    }

    private int logNative(int level, String tag, String msg) {
        switch (level) {
            case Log.DEBUG:
                return Log.d(tag, msg);
            case Log.INFO:
                return Log.i(tag, msg);
            case Log.VERBOSE:
                return Log.v(tag, msg);
            case Log.WARN:
                return Log.w(tag, msg);
            case Log.ERROR:
                return Log.e(tag, msg);
            // Levels other than the five handled, such as Log.ASSERT, are not written and yield 0.
            default:
                return 0;
        }
    }

    private int logNative(int level, String tag, String msg, Throwable throwable) {
        switch (level) {
            case Log.DEBUG:
                return Log.d(tag, msg, throwable);
            case Log.INFO:
                return Log.i(tag, msg, throwable);
            case Log.VERBOSE:
                return Log.v(tag, msg, throwable);
            case Log.WARN:
                return Log.w(tag, msg, throwable);
            case Log.ERROR:
                return Log.e(tag, msg, throwable);
            default:
                return 0;
        }
    }

    @Override
    public int verbose(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg);
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr);
    }

    @Override
    public int debug(String tag, String msg) {
        return log(Log.DEBUG, tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return log(Log.INFO, tag, msg);
    }

    @Override
    public int warn(String tag, String msg) {
        return log(Log.WARN, tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return log(Log.ERROR, tag, msg);
    }
}
