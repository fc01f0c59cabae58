package app.net;

import http.CacheHeaders;
import http.NetworkResponse;
import http.Request;
import http.Response;
import http.SuccessListener;

import app.imageloader.HttpHeaderUtils;

import java.util.Collections;
import java.util.Map;

public final class BinaryRequest extends Request {
    public final SuccessListener listener;

    public BinaryRequest(String url, ByteResponseListener listener, ByteResponseListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object bytes) {
        listener.onResponse((byte[])bytes);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        CacheHeaders cacheEntry = HttpHeaderUtils.parseCacheHeaders(response);
        return new Response(response.data, cacheEntry);
    }

    @Override
    public final Map getParams() {
        return Collections.emptyMap();
    }

}
