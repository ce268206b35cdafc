package com.dornevia.common.util.log;

import com.dornevia.logging.LogHub;

/**
 * The app's log entry point: hands every call to the sinks registered with {@link LogHub}.
 */
public class AppLog {

    public static void verbose(String tag, String msg) {
        LogHub.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogHub.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogHub.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogHub.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHub.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogHub.error(tag, msg, tr);
    }
}
