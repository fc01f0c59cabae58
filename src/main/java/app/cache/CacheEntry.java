package app.cache;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value kept as text under a key, in the file <folder>/<key>.txt of a folder's file store
 * (TaskRunner kind 10). The text is the JSON object {"key": key, "expiry": expiry, "value": value};
 * an expiry of 0 or less never expires.
 */
public class CacheEntry {
    public final String key;
    public final String name;
    public Object value;
    public long expiry;

    public CacheEntry(Object value, String key) {
        this.value = value;
        this.key = key;
        this.name = key;
    }

    public final String serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("key", key);
        map.put("expiry", expiry);
        map.put("value", value);
        return new Gson().toJson(map);
    }

    public final String toJson() { return serialize(); }

    public final String toText() { return serialize(); }

    /**
     * Reads value and expiry back from text written by serialize. Text that is not such an object
     * throws.
     */
    public final void parse(String text) {
        Map map = new Gson().fromJson(text, Map.class);
        value = map.get("value");
        expiry = ((Number) map.get("expiry")).longValue();
    }
}
