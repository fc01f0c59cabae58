package net;

import app.callbacks.TargetResultCallback;
import app.math.ResultCallback;
import app.net.CallbackHolder;

/**
 * Receives the business logo from the image listener (CallbackHolder kind 0): the bitmap, or null
 * when loading failed, is handed to resultCallback.
 */
public final class ImageStoreCallback implements ResultCallback {
    public final CallbackHolder holder;
    public final TargetResultCallback resultCallback;
    public final int kind;

    public ImageStoreCallback(CallbackHolder holder, TargetResultCallback resultCallback, int kind) {
        this.holder = holder;
        this.resultCallback = resultCallback;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object bitmap) {
        resultCallback.onResult(bitmap);
    }
}
