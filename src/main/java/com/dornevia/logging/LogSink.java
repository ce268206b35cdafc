package com.dornevia.logging;

/**
 * Interface for objects that "sink" logging and log-related events.
 */
public interface LogSink {
    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    int verbose(String tag, String msg);

    /**
     * Send an {@link android.util.Log#ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    int error(String tag, String msg, Throwable tr);

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    int debug(String tag, String msg);

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    int info(String tag, String msg);

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    int warn(String tag, String msg);

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    int error(String tag, String msg);
}
