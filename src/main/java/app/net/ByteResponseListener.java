package app.net;

import http.ConfigHolder;
import http.ErrorListener;
import http.SuccessListener;

public final class ByteResponseListener implements SuccessListener, ErrorListener {
    public final ByteCallback callback;
    
    public ByteResponseListener(ByteCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(Object o) {
        this.callback.onSuccess((byte[])o);
    }
    
    @Override
    public final void onErrorResponse(ConfigHolder error) {
        this.callback.onError();
    }
}
