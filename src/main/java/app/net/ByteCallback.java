/*
 * Receives a byte download's outcome: the raw body on success, or onError with no detail.
 */
package app.net;

public interface ByteCallback {
    void onSuccess(byte[] data);
    void onError();
}
