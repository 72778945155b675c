package app.media;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateParser {

    /**
     * Parses s with the SimpleDateFormat pattern fmt; null when s is null or does not match.
     */
    public static Date parse(String s, String fmt) {
        try {
            // A new format is made on each call because SimpleDateFormat is not thread-safe. A bad
            // pattern also gives null.
            return new SimpleDateFormat(fmt, Locale.US).parse(s);
        } catch (Exception e) {
            return null;
        }
    }
}
