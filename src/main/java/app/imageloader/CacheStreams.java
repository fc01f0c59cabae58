package app.imageloader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the disk cache header (Volley DiskBasedCache's, which are not public): ints and
 * longs little-endian, strings as their UTF-8 length (a long) followed by the bytes.
 */
public final class CacheStreams {

    public static int read(InputStream is) throws IOException {
        int b = is.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    public static void writeInt(OutputStream os, int n) throws IOException {
        os.write(n & 0xff);
        os.write((n >> 8) & 0xff);
        os.write((n >> 16) & 0xff);
        os.write((n >> 24) & 0xff);
    }

    public static int readInt(InputStream is) throws IOException {
        return read(is) | (read(is) << 8) | (read(is) << 16) | (read(is) << 24);
    }

    public static void writeLong(OutputStream os, long n) throws IOException {
        for (int shift = 0; shift < 64; shift += 8) {
            os.write((byte) (n >>> shift));
        }
    }

    public static long readLong(InputStream is) throws IOException {
        long n = 0;
        for (int shift = 0; shift < 64; shift += 8) {
            n |= (read(is) & 0xFFL) << shift;
        }
        return n;
    }

    public static void writeString(String s, OutputStream os) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        writeLong(os, b.length);
        os.write(b, 0, b.length);
    }

    // A length beyond the bytes left in the stream means corrupt data.
    public static String readString(CountingInputStream cis) throws IOException {
        long length = readLong(cis);
        long maxLength = cis.limit - cis.bytesRead;
        if (length < 0 || length > maxLength || (int) length != length) {
            throw new IOException("streamToBytes length=" + length + ", maxLength=" + maxLength);
        }
        byte[] bytes = new byte[(int) length];
        new DataInputStream(cis).readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
