/*
 * Holds the metadata of one cached response (key, etag, dates, TTLs and headers) and moves it
 * between Volley's Cache.Entry and a binary header written to a stream through CacheStreams.
 * writeTo and readHeader use the same field order behind the same leading marker, so a change to
 * one must be made to the other. toCacheEntry rebuilds a Cache.Entry around body bytes that the
 * caller supplies separately.
 */
package app.imageloader;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.VolleyLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CacheEntry
{
    public final String key;
    public final String etag;
    public final long serverDate;
    public final long lastModified;
    public final long ttl;
    public final long softTtl;
    public final List responseHeaders;
    public long size;

    /**
     * Prefers the full header list. Without it, the list is built from the name-to-value map,
     * which holds one value per name. An empty etag is stored as null.
     */
    public CacheEntry(String key, final Cache.Entry cacheHeaders) {
        final String etag = cacheHeaders.etag;
        final long serverDate = cacheHeaders.serverDate;
        final long lastModified = cacheHeaders.lastModified;
        final long ttl = cacheHeaders.ttl;
        final long softTtl = cacheHeaders.softTtl;
        List<Header> headerList = cacheHeaders.allResponseHeaders;
        if (headerList == null) {
            final Map<String, String> headerMap = cacheHeaders.responseHeaders;
            headerList = new ArrayList<Header>(headerMap.size());
            for (Map.Entry entry : headerMap.entrySet()) {
                headerList.add(new Header((String)entry.getKey(), (String)entry.getValue()));
            }
        }
        this.key = key;
        this.etag = "".equals(etag) ? null : etag;
        this.serverDate = serverDate;
        this.lastModified = lastModified;
        this.ttl = ttl;
        this.softTtl = softTtl;
        this.responseHeaders = headerList;
    }

    /**
     * Reads the fields in exactly the order writeTo writes them. Any mismatch or short read
     * surfaces as an IOException from the stream or from the checks below.
     */
    public static CacheEntry readHeader(final CountingInputStream countingInputStream) throws IOException {
        // The stream must start with the same marker that writeTo writes first; anything else is
        // rejected.
        if (CacheStreams.readInt(countingInputStream) != 538247942) {
            throw new IOException();
        }
        final String key = CacheStreams.readString(countingInputStream);
        final String etag = CacheStreams.readString(countingInputStream);
        final long serverDate = CacheStreams.readLong(countingInputStream);
        final long lastModified = CacheStreams.readLong(countingInputStream);
        final long ttl = CacheStreams.readLong(countingInputStream);
        final long softTtl = CacheStreams.readLong(countingInputStream);
        final int count = CacheStreams.readInt(countingInputStream);
        // A negative count can only come from bad or foreign data, so it is rejected before any
        // list is sized from it.
        if (count < 0) {
            throw new IOException("readHeaderList size=" + count);
        }
        List<Header> headerList;
        // A count of 0 gives the shared empty list, and the loop below then adds nothing to it.
        if (count == 0) {
            headerList = Collections.<Header>emptyList();
        }
        else {
            headerList = new ArrayList<Header>();
        }
        String name;
        String value;
        for (int i = 0; i < count; ++i) {
            // Interning lets entries that repeat header names and values share one string instance
            // each.
            name = CacheStreams.readString(countingInputStream).intern();
            value = CacheStreams.readString(countingInputStream).intern();
            headerList.add(new Header(name, value));
        }
        return new CacheEntry(key, etag, serverDate, lastModified, ttl, softTtl, headerList);
    }

    /**
     * Copies the metadata into a new Volley entry that carries the given body bytes.
     */
    public final Cache.Entry toCacheEntry(final byte[] data) {
        final Cache.Entry cacheEntry = new Cache.Entry();
        cacheEntry.data = data;
        cacheEntry.etag = this.etag;
        cacheEntry.serverDate = this.serverDate;
        cacheEntry.lastModified = this.lastModified;
        cacheEntry.ttl = this.ttl;
        cacheEntry.softTtl = this.softTtl;
        // The header map ignores case in names. When a name repeats, the last value wins, so the
        // full list is kept as well in allResponseHeaders.
        final TreeMap<String, String> headerMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        final List<Header> responseHeaders = this.responseHeaders;
        for (Header header : responseHeaders) {
            headerMap.put(header.getName(), header.getValue());
        }
        cacheEntry.responseHeaders = headerMap;
        cacheEntry.allResponseHeaders = Collections.unmodifiableList(responseHeaders);
        return cacheEntry;
    }

    /**
     * Returns true once every field is written and flushed. Returns false after logging an
     * IOException, and a partial header may then already be in the stream.
     */
    public final boolean writeTo(final BufferedOutputStream bufferedOutputStream) {
        try {
            CacheStreams.writeInt(bufferedOutputStream, 538247942);
            CacheStreams.writeString(this.key, bufferedOutputStream);
            final String s = this.etag;
            String string;
            // A null etag is written as an empty string, and both constructors turn that back into
            // null, so the value survives a round trip.
            if (s == null) {
                string = "";
            }
            else {
                string = s;
            }
            CacheStreams.writeString(string, bufferedOutputStream);
            CacheStreams.writeLong(bufferedOutputStream, this.serverDate);
            CacheStreams.writeLong(bufferedOutputStream, this.lastModified);
            CacheStreams.writeLong(bufferedOutputStream, this.ttl);
            CacheStreams.writeLong(bufferedOutputStream, this.softTtl);
            final List<Header> responseHeaders = this.responseHeaders;
            // Null headers are written as a count of 0, which readHeader reads back as an empty
            // list.
            if (responseHeaders != null) {
                CacheStreams.writeInt(bufferedOutputStream, responseHeaders.size());
                String name;
                String value;
                for (final Header header : responseHeaders) {
                    name = header.getName();
                    value = header.getValue();
                    CacheStreams.writeString(name, bufferedOutputStream);
                    CacheStreams.writeString(value, bufferedOutputStream);
                }
            }
            else {
                CacheStreams.writeInt(bufferedOutputStream, 0);
            }
            // The flush pushes the buffered bytes to the underlying stream before success is
            // reported.
            bufferedOutputStream.flush();
            return true;
        }
        catch (IOException ex) {
            VolleyLog.d("%s", ex.toString());
            return false;
        }
    }

    /**
     * Used by readHeader; the etag rule is the same as in the other constructor.
     */
    public CacheEntry(final String key, final String etag, final long serverDate, final long lastModified, final long ttl, final long softTtl, final List responseHeaders) {
        this.key = key;
        this.etag = (("".equals(etag)) ? null : etag);
        this.serverDate = serverDate;
        this.lastModified = lastModified;
        this.ttl = ttl;
        this.softTtl = softTtl;
        this.responseHeaders = responseHeaders;
    }
}
