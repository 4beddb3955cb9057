/*
 * Wraps a stream so that skip(n) keeps going until n bytes are passed or the stream ends;
 * Utility.downloadBitmap decodes through it.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullSkipInputStream extends FilterInputStream {
    public FullSkipInputStream(InputStream in) {
        super(in);
    }

    // Keeps skipping until n bytes are skipped or the stream ends
    @Override
    public final long skip(long n) throws IOException {
        long total = 0;
        long skipped;
        while (total < n) {
            long i = n - total;
            skipped = in.skip(i);
            // When the inner skip makes no progress, reading one byte separates a stall from the
            // end of the stream. Example: n=10, skips of 4 then 0, read succeeds, total 5.
            if (skipped == 0) {
                if (this.read() < 0) {
                    break;
                }
                skipped = 1;
            }
            total += skipped;
        }

        return total;
    }
}
