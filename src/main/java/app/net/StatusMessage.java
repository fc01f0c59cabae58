/*
 * Holds a message text with a success flag, both set once by the constructor.
 */
package app.net;

public final class StatusMessage {
    public boolean success = false;
    public String message = "";

    public StatusMessage(String str, boolean success) {
        this.success = success;
        this.message = str;
    }
}
