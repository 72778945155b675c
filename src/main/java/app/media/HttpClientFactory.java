package app.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens image URLs over HTTP. java.net follows the JVM's http.proxyHost and http.proxyPort.
 */
public class HttpClientFactory {

    /**
     * Throws for an error status, as for a URL that cannot be reached.
     */
    InputStream openStream(String url) throws IOException {
        // The caller owns the stream and must close it; DiskCache.save does this.
        return new URL(url).openStream();
    }
}
