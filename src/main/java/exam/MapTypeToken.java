/*
 * Gson type token for a map from string keys to arbitrary values.
 */
package exam;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class MapTypeToken extends TypeToken<Map<String, Object>> {
}
