package app.net;

import http.CacheHeaders;
import http.NetworkResponse;
import http.Request;
import http.Response;
import http.SuccessListener;

import app.imageloader.HttpHeaderUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TextRequest extends Request {
    public final Map params;
    public final SuccessListener listener;
    public final Object lock = new Object();
    public final String body;
    
    public TextRequest(String url, ResponseListener listener, ResponseListener errorListener,
                       String body, HashMap<String, String> params) {
        super(1, url, errorListener);
        this.body = body;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object str) {
        SuccessListener listener;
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
            parsed = new String(response.data,
                    HttpHeaderUtils.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fallback to the default charset
            parsed = new String(response.data);
        }

        CacheHeaders cacheEntry = HttpHeaderUtils.parseCacheHeaders(response);
        return new Response(parsed, cacheEntry);
    }

    @Override
    public final String getBodyContentType() {
        return "text/plain";
    }

    @Override
    public final Map getParams() {
        HashMap<String, String> map = new HashMap<>();
        if(this.params != null)
            map.putAll(this.params);

        return map;
    }

    @Override
    public final byte[] getBody() {
        if (this.body == null)
            return null;

        try {
            return this.body.getBytes(StandardCharsets.UTF_8);

        } catch (Exception e) {
            return null;
        }
    }
}
