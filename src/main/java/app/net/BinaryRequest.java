/*
 * A Volley GET request that passes the raw response bytes unchanged to a ByteResponseListener. The
 * same listener type serves as the error listener, so both outcomes end at a ByteCallback.
 */
package app.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

public final class BinaryRequest extends Request {
    public final Response.Listener listener;

    public BinaryRequest(String url, ByteResponseListener listener, ByteResponseListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object bytes) {
        listener.onResponse((byte[])bytes);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        // The body bytes go through unchanged, with a cache entry built from the response headers.
        return Response.success(response.data, cacheEntry);
    }

    @Override
    public final Map getHeaders() {
        // Sends no extra headers.
        return Collections.emptyMap();
    }

}
