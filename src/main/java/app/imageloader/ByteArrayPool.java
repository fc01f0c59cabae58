/*
 * Keeps returned byte arrays for reuse, up to 4096 bytes in total. Each pooled array sits in two
 * lists: recentBuffers in the order arrays were returned, which trim empties from the front, and
 * sizeSorted in ascending length, which getBuffer scans for the smallest fit. currentSize is the
 * sum of the lengths of the arrays in the pool. Every method is synchronized on the pool, so both
 * lists and the sum change together.
 */
package app.imageloader;

import java.util.ArrayList;
import java.util.Collections;

public final class ByteArrayPool
{
    public static final ByteArrayComparator sizeComparator;
    public final ArrayList recentBuffers;
    public final int sizeLimit;
    public final ArrayList sizeSorted;
    public int currentSize;

    static {
        sizeComparator = new ByteArrayComparator(0);
    }

    public ByteArrayPool() {
        this.recentBuffers = new ArrayList();
        this.sizeSorted = new ArrayList(64);
        this.currentSize = 0;
        this.sizeLimit = 4096;
    }

    /**
     * Hands out the smallest pooled array of at least input bytes and removes it from both lists.
     * With no fit, a new array of exactly input bytes is made, so a caller may get an array longer
     * than it asked for.
     */
    public final synchronized byte[] getBuffer(final int input) {
        for (int i = 0; i < this.sizeSorted.size(); ++i) {
            final byte[] buffer = (byte[]) this.sizeSorted.get(i);
            if (buffer.length >= input) {
                this.currentSize -= buffer.length;
                this.sizeSorted.remove(i);
                this.recentBuffers.remove(buffer);
                return buffer;
            }
        }
        return new byte[input];
    }

    public final synchronized void returnBuffer(final byte[] array) {
        if (array != null) {
            // An array longer than 4096 bytes is dropped rather than pooled.
            if (array.length <= this.sizeLimit) {
                this.recentBuffers.add(array);
                int binarySearch = Collections.binarySearch(this.sizeSorted, array, sizeComparator);
                // With no equal length, binarySearch returns minus the insertion point minus one.
                // For example, -3 gives index 2, which keeps sizeSorted in ascending order.
                if (binarySearch < 0) {
                    binarySearch = -binarySearch - 1;
                }
                this.sizeSorted.add(binarySearch, array);
                this.currentSize += array.length;
                this.trim();
            }
        }
    }

    // Drops the oldest buffers until the pool fits its size limit again.
    public final synchronized void trim() {
        while (this.currentSize > this.sizeLimit) {
            final byte[] array = (byte[]) this.recentBuffers.remove(0);
            this.sizeSorted.remove(array);
            this.currentSize -= array.length;
        }
    }
}
