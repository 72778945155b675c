package app.media;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloaded images as files in one directory, each named by the MD5 of its URL.
 */
final class DiskCache {

    private final File dir;

    DiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * The URL's file; it is cached only if the file exists.
     */
    File get(String uri) {
        // The same URL always maps to the same name. The file may not exist yet.
        return new File(dir, DigestUtils.md5Hex(uri));
    }

    /**
     * Copies the stream into the URL's file and closes both.
     */
    File save(String uri, InputStream in) throws IOException {
        // Creates the directory on the first save.
        dir.mkdirs();
        File file = get(uri);
        // Any existing file for this URL is truncated and overwritten.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when the copy fails part way, which can leave a partial
            // file.
            out.close();
            in.close();
        }
        return file;
    }
}
