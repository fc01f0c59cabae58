package http;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;

/**
 * Turns CBT text into its map: the text is decrypted with the 32-character key digest(key) (key
 * is the test code) and parsed as JSON. result stays null when either step fails; callback, when
 * given, is told the result.
 */
public final class HttpResponseProcessor {
    public final ResultCallback callback;
    public final String key;
    public Map result = null;

    public HttpResponseProcessor(ResultCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    public final void process(String text) {
        try {
            String json = DialogHelper.decrypt(text, DialogHelper.digest(key));
            result = new Gson().fromJson(json, LinkedTreeMap.class);
        } catch (Exception e) {
            result = null;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
