package app.records;

import app.cache.CacheEntry;

/**
 * The saved answers of a lecture test (Worker kind 4), in the cache-entry text format, so that
 * AsyncLoadTask kind 3 reads them back as a CacheEntry.
 */
public final class ResultRecord extends CacheEntry {
    public ResultRecord(Object value, String name) {
        super(value, name);
    }
}
