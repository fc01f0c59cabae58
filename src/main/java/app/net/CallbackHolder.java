package app.net;

import app.math.ResultCallback;

public final class CallbackHolder {
    public final int kind;
    public final ResultCallback callback;
    public final ApiClient client;

    public final void notifyCallback() {
        switch (kind) {
            case 0:
                callback.onResult(null);
                break;
            default:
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
}
