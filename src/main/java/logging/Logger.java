package logging;

import android.util.Log;

/**
 * WorkManager's logger: tags carry the "WM-" prefix and messages go to logcat at debug level.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    // Log tags are limited to 23 characters, so at most 20 follow the prefix
    public static String tagFor(String tag) {
        if (tag.length() > 20) {
            return "WM-" + tag.substring(0, 20);
        }
        return "WM-" + tag;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
