package logging;

import android.util.Log;

/**
 * A log sink with its own tag. Subclasses override log(priority, tag, message, t) to filter or
 * change lines before they reach the Android log.
 */
public class LogTree {
    private final String tag;

    public LogTree(String tag) {
        this.tag = tag;
    }

    public void log(int priority, String message) {
        log(priority, tag, message, null);
    }

    protected void log(int priority, String tag, String message, Throwable t) {
        if (t != null) {
            message = message + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }
}
