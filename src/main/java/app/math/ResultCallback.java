package app.math;

/**
 * Receives the result of an asynchronous step (a server reply, a database read, a dialog choice).
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
