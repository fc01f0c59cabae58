/*
 * A Volley POST request that sends a string body as UTF-8 text/plain with the caller's headers. It
 * decodes the reply using the charset from the response headers and passes the text to a
 * ResponseListener. ApiClient.post builds it with the encrypted payload and the Authorization
 * header. Errors go to the error listener handed to the Request superclass.
 */
package app.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TextRequest extends Request {
    public final Map headers;
    public final Response.Listener listener;
    /**
     * Guards the read of listener in deliverResponse.
     */
    public final Object lock = new Object();
    public final String body;
    
    public TextRequest(String url, ResponseListener listener, ResponseListener errorListener,
                       String body, HashMap<String, String> headers) {
        super(Request.Method.POST, url, errorListener);
        this.body = body;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object str) {
        Response.Listener listener;
        // The listener is read under the lock, then called outside it, so its work does not run
        // while the lock is held.
        synchronized (lock) {
            listener = this.listener;
        }
        
        if (listener != null)
            listener.onResponse((String) str);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset falls back to Volley's default when Content-Type names no charset.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fallback to the default charset
            parsed = new String(response.data);
        }

        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(parsed, cacheEntry);
    }

    @Override
    public final String getBodyContentType() {
        return "text/plain";
    }

    @Override
    public final Map getHeaders() {
        // Returns a fresh copy; null headers give an empty map.
        HashMap<String, String> map = new HashMap<>();
        if(this.headers != null)
            map.putAll(this.headers);

        return map;
    }

    @Override
    public final byte[] getBody() {
        // A null body means no body is sent.
        if (this.body == null)
            return null;

        try {
            // UTF-8 matches the text/plain content type declared above.
            return this.body.getBytes(StandardCharsets.UTF_8);

        } catch (Exception e) {
            return null;
        }
    }
}
