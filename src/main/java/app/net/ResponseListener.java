/*
 * Handles the text reply of a TextRequest. It decrypts the text with the key on the holder's
 * ApiClient, parses the JSON into a map with Gson, wraps it in ApiResponse and passes it to the
 * holder's callback. A failure to decrypt or parse becomes an ApiResponse carrying an error
 * message. Network errors go through CallbackHolder.notifyCallback.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;

public final class ResponseListener implements Response.Listener, Response.ErrorListener {
    public final CallbackHolder holder;

    public ResponseListener(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onResponse(Object o) {
        String str = (String) o;
        CallbackHolder holder = this.holder;
        // Without a holder there is neither a callback nor a key.
        if (holder == null)
            return;

        ResultCallback callback = holder.callback;

        // A null body becomes success true with status false and an explanatory message.
        if (str == null) {
            ApiResponse result = new ApiResponse("No response from server. Please try again.");
            if (callback != null)
                callback.onResult(result);
            return;
        }

        ApiResponse result;
        Gson gson = new Gson();

        try {
            // The key is read at reply time, so another send on the same client before the reply
            // arrives would change it.
            String data = DialogHelper.decrypt(str, (String) holder.client.key);
            LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
            // map.getClass() is LinkedTreeMap, so Gson builds one. If fromJson returns null,
            // ApiResponse's map constructor catches the failure and reports an invalid response.
            map = gson.fromJson(data, map.getClass());
            result = new ApiResponse(map);

        } catch (Exception e) {
            result = new ApiResponse("Invalid response from server. Please try again.");
        }

        if (callback != null)
            callback.onResult(result);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        CallbackHolder holder = this.holder;
        if (holder != null) {
            error.getMessage();
            // The holder's kind decides what the callback receives.
            holder.notifyCallback();
        }
    }
}
