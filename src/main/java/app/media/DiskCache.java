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
        return new File(dir, DigestUtils.md5Hex(uri));
    }

    /**
     * Copies the stream under a temporary name first, so an interrupted copy is never taken for a
     * cached image.
     */
    File save(String uri, InputStream in) throws IOException {
        dir.mkdirs();
        File file = get(uri);
        File tmp = new File(dir, file.getName() + ".tmp");
        try (InputStream input = in; OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
