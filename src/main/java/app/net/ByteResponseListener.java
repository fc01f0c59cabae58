/*
 * Adapts Volley's success and error listeners to one ByteCallback, casting the response to byte[]
 * and dropping the VolleyError.
 */
package app.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ByteResponseListener implements Response.Listener, Response.ErrorListener {
    public final ByteCallback callback;
    
    public ByteResponseListener(ByteCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(Object o) {
        // The cast relies on delivery from a request that yields byte[], such as BinaryRequest.
        this.callback.onSuccess((byte[])o);
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        this.callback.onError();
    }
}
