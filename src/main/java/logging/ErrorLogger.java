package logging;

import android.util.Log;

/**
 * The app's log. Messages go to the Android log under one tag; a message is formatted with
 * String.format only when arguments are given, so a lone message may hold a '%'.
 */
public class ErrorLogger {
    private static final String TAG = "Airtime";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warning(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
