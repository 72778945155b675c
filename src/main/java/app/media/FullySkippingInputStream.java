package app.media;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullySkippingInputStream extends FilterInputStream {

    public FullySkippingInputStream(final InputStream in) {
        super(in);
    }

    /**
     * Returns less than n only at end of stream. When the wrapped skip returns zero, a single read
     * probes for the end.
     */
    @Override
    public final long skip(long n) throws IOException {
        long m = 0L;
        while (m < n) {
            long _m = in.skip(n - m);
            if (_m == 0L) {
                // read one byte to check for EOF
                if (read() < 0)
                    break;
                else
                    _m = 1;
            }
            m += _m;
        }
        return m;
    }
}
