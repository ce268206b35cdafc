/*
 * Five static logging helpers, each forwarding its tag and message to the AppLog method of the
 * same level: verbose, error, debug, info and warn.
 */
package com.dornevia.falcon.service.logging;

import com.dornevia.common.util.log.AppLog;

public class Logger {

    public static void logVerbose(String tag, String message) {
        AppLog.verbose(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        AppLog.error(tag, message);
    }

    public static void logDebug(String tag, String message) {
        AppLog.debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        AppLog.info(tag, message);
    }

    public static void logWarning(String tag, String message) {
        AppLog.warn(tag, message);
    }
}
