/*
 * Byte output stream whose backing array is borrowed from a ByteArrayPool and handed back when it
 * grows, closes or is finalized, so writes reuse pooled arrays.
 */
package app.imageloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    public final ByteArrayPool pool;

    @Override
    public final synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int length) {
        ensureCapacity(length);
        super.write(buffer, offset, length);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool byteArrayPool, int size) {
        this.pool = byteArrayPool;
        // Starts at 256 bytes or more, even when a smaller size is asked for.
        this.buf = byteArrayPool.getBuffer(Math.max(size, 256));
    }

    /**
     * Swaps in a larger pooled buffer when the pending bytes do not fit.
     */
    public final void ensureCapacity(int length) {
        if (this.count + length > this.buf.length) {
            ByteArrayPool byteArrayPool = this.pool;
            // Doubles the needed size: 300 bytes held in a 320-byte buffer plus 100 more asks the
            // pool for 800, copies the 300 and returns the old array.
            byte[] buffer = byteArrayPool.getBuffer((this.count + length) * 2);
            System.arraycopy(this.buf, 0, buffer, 0, this.count);
            byteArrayPool.returnBuffer(this.buf);
            this.buf = buffer;
        }
    }

    @Override
    public final void close() throws IOException {
        this.pool.returnBuffer(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        this.pool.returnBuffer(this.buf);
    }
}
