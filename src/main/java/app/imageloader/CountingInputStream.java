/*
 * Wraps a buffered stream and adds to bytesRead every byte returned by its single-byte and array
 * reads. Callers can use the count to tell how far into a stream they are. The end-of-stream
 * result of -1 adds nothing, and limit is only stored here.
 */
package app.imageloader;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class CountingInputStream extends FilterInputStream
{
    public final long limit;
    public long bytesRead;

    public CountingInputStream(final BufferedInputStream bufferedInputStream, final long limit) {
        super(bufferedInputStream);
        this.limit = limit;
    }

    @Override
    public final int read() throws IOException {
        final int read = super.read();
        if (read != -1) {
            ++this.bytesRead;
        }
        return read;
    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        final int read = super.read(b, off, len);
        if (read != -1) {
            this.bytesRead += read;
        }
        return read;
    }
}
