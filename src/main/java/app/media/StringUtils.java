/*
 * Small string helpers: an emptiness test that treats null and "" alike, and UTF-8 form encoding
 * for query text placed in urls.
 */
package app.media;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Form-encodes a query for a URL, so spaces become "+".
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
