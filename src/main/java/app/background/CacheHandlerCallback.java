/*
 * Handles messages for an AsyncLoadTask: code 0 is consumed after briefly taking the task's
 * payload lock, and any other code is left unhandled.
 */
package app.background;

import android.os.Handler;
import android.os.Message;

public final class CacheHandlerCallback implements Handler.Callback {
    public final AsyncLoadTask owner;

    public CacheHandlerCallback( AsyncLoadTask task ) {
        owner = task;
    }

    @Override
    public boolean handleMessage( Message message ) {
        if( message.what != 0 ) return false;
        AsyncLoadTask task = owner;
        synchronized( task.payload ) {
            return true;
        }
    }
}
