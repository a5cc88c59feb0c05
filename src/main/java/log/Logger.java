/*
 * debug, info and error each build a Throwable to find their caller, so every such call pays for a
 * stack trace. log takes its tag as given and skips that cost. Messages go to the matching Log
 * level: debug and log at d, info at i, error at e.
 */
package log;

import android.util.Log;

/**
 * Writes to android.util.Log under the calling class's simple name, prefixed with the calling method.
 */
public abstract class Logger {

    public static void debug(String msg) {
        StackTraceElement caller = caller();
        Log.d(tag(caller), "[" + caller.getMethodName() + "] " + msg);
    }

    public static void info(String msg) {
        StackTraceElement caller = caller();
        Log.i(tag(caller), "[" + caller.getMethodName() + "] " + msg);
    }

    public static void error(String msg) {
        StackTraceElement caller = caller();
        Log.e(tag(caller), "[" + caller.getMethodName() + "] " + msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    // A Throwable's trace starts at the method that makes it, on the JVM and on Android alike:
    // [0] caller(), [1] debug/info/error, [2] the class that logs.
    private static StackTraceElement caller() {
        // Index 2 holds only when debug, info or error call this directly. A helper wrapping them
        // would be reported instead of its own caller.
        return new Throwable().getStackTrace()[2];
    }

    private static String tag(StackTraceElement caller) {
        String className = caller.getClassName();
        // Cuts after the last dot, so "a.b.Outer$Inner" gives "Outer$Inner". A name with no dot is
        // kept whole, since lastIndexOf returns -1 and substring starts at 0.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
