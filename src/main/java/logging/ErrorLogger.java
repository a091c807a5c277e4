package logging;

import android.util.Log;

/**
 * String building and error logging helpers. The log forms append the error's message to the
 * given text and write it to logcat under tag.
 */
public final class ErrorLogger {
    public static void logError(Throwable e, StringBuilder text, String tag) {
        text.append(e.getMessage());
        Log.e(tag, text.toString());
    }

    public static void log(Throwable e, StringBuilder text, String tag) {
        logError(e, text, tag);
    }

    public static void logException(Throwable e, StringBuilder text, String tag) {
        logError(e, text, tag);
    }

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String join(String a, Object b) {
        return a + b;
    }

    public static String concat(StringBuilder text, String a, String b) {
        return text.append(a).append(b).toString();
    }

    public static String concatAll(StringBuilder text, String a, String b) {
        return concat(text, a, b);
    }

    public static String appendAndBuild(StringBuilder text, String a, String b) {
        return concat(text, a, b);
    }

    public static String append(StringBuilder text, String a, String b) {
        return concat(text, a, b);
    }
}
