package com.dornevia.common.util.log;

/**
 * Short-named logging calls for the shared utilities; forwards to {@link AppLog}.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        AppLog.error(tag, msg, tr);
    }
}
