/*
 * Wraps a stream so that skip keeps going until n bytes are passed or the stream ends, even when
 * an underlying skip stops short.
 */
package app.media;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullySkippingInputStream extends FilterInputStream {

    public FullySkippingInputStream(final InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long n) throws IOException {
        long totalSkipped = 0L;
        while (totalSkipped < n) {
            long skipped = in.skip(n - totalSkipped);
            if (skipped == 0L) {
                // read one byte to check for EOF
                if (read() < 0)
                    break;
                else
                    skipped = 1;
            }
            totalSkipped += skipped;
        }
        // Less than n is returned only when the stream ended; an n of zero or less returns 0.
        return totalSkipped;
    }
}
