/*
 * A static fan-out point for log calls: each level method forwards the tag, message and throwable
 * to every registered sink in registration order and ignores their return values. With no sinks
 * registered, the calls do nothing.
 */
package com.dornevia.logging;

import java.util.ArrayList;
import java.util.List;

public class LogHub {

    private static List<LogSink> sinks = new ArrayList<>();

    public static void verbose(String tag, String msg)
    {
        for (LogSink sink : sinks) {
            sink.verbose(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        for (LogSink sink : sinks) {
            sink.error(tag, msg, tr);
        }
    }

    public static boolean addSink(LogSink sink) {
        // Returns true only when the sink was actually added; null, or a sink already present by
        // equals, is rejected with false.
        return null != sink && !sinks.contains(sink) && sinks.add(sink);
    }

    public static void debug(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.info(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.warn(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.error(tag, msg);
        }
    }
}
