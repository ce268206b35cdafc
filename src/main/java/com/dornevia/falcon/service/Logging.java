package com.dornevia.falcon.service;

/**
 * Older name of the service logger: Logging.Logger is {@link com.dornevia.falcon.service.logging.Logger}.
 */
public class Logging {

    public static class Logger extends com.dornevia.falcon.service.logging.Logger {
    }

    public static void logDebug(String tag, String message) {
        Logger.logDebug(tag, message);
    }
}
