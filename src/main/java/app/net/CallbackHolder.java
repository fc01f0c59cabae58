/*
 * Pairs a ResultCallback with the ApiClient whose key decrypts the reply, plus a kind code that
 * picks what a failure delivers. Kind 1, set by ApiClient.post, sends a new "Unable to connect."
 * ApiResponse; kind 0 sends null. The class also serves as an ImageLoader listener and passes
 * loaded bitmaps to the callback.
 */
package app.net;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.math.ResultCallback;
import net.ImageStoreCallback;

public final class CallbackHolder implements ImageLoader.ImageListener {
    public final int kind;
    public final ResultCallback callback;
    public final ApiClient client;

    public final void notifyCallback() {
        switch (kind) {
            case 0:
                // Kind 0 reports failure as a null result.
                callback.onResult(null);
                break;
            default:
                // Every other kind reports a no-argument ApiResponse, and only when a callback is
                // set.
                if(callback != null)
                    callback.onResult(new ApiResponse());
                break;
        }
    }

    public CallbackHolder(ApiClient client, ResultCallback callback,
                          int kind) {
        this.kind = kind;
        this.client = client;
        this.callback = callback;
    }

    /**
     * Leaves both client and callback null, with kind 0.
     */
    public CallbackHolder() {
        this(null, null, 0);
    }

    // Kind 0: image listener of the business logo; the bitmap goes to the ImageStoreCallback.
    public CallbackHolder(ImageStoreCallback callback) {
        this(null, callback, 0);
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        // An immediate response without a bitmap only means the request has been queued.
        Bitmap bitmap = container.getBitmap();
        if (bitmap != null && callback != null) {
            callback.onResult(bitmap);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        notifyCallback();
    }
}
