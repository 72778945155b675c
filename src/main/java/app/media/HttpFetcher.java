package app.media;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the search engines. java.net goes through the JVM's http.proxyHost and
 * http.proxyPort when they are set.
 */
public final class HttpFetcher {
    public static final String TAG = HttpFetcher.class.getSimpleName();

    /**
     * The body of a 2xx answer, or null when the request fails.
     */
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Only 2xx answers succeed; 3xx, 4xx and 5xx answers are logged and give null.
            if (code / 100 == 2) {
                return connection.getInputStream();
            }
            AppLog.log(TAG, "HTTP " + code + " for " + url);
            // Only failed answers disconnect here. On success, closing the returned stream ends
            // the exchange.
            connection.disconnect();
        } catch (Exception e) {
            // Network errors also give null, so callers cannot tell them apart from a bad status.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The body of a 2xx answer as UTF-8 text, or null when the request fails.
     */
    public static String fetch(String url) {
        InputStream in = openStream(url);
        return in != null ? read(in) : null;
    }

    /**
     * Reads the stream as UTF-8 text and closes it; null when reading fails.
     */
    static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after the whole body is read, so a multibyte character
            // split across reads stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on both success and failure, and a close error is ignored.
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
