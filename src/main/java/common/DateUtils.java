package common;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the API takes them: ISO 8601 in UTC with milliseconds, e.g. 2024-05-01T09:30:00.000Z.
 */
public final class DateUtils {
    public static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    // Reads a time written by format back, from index start of text; text that is not one throws.
    public static Date parse(String text, int start) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(timeZone);
        ParsePosition position = new ParsePosition(start);
        Date date = format.parse(text, position);
        if (date == null) {
            throw new ParseException("Unparseable date: " + text, position.getErrorIndex());
        }
        return date;
    }
}
