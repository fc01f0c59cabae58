package app.background;

import android.os.Handler;
import android.os.Message;

import androidx.activity.result.b;

public final class CacheHandlerCallback implements Handler.Callback {
    public final AsyncLoadTask owner;

    public CacheHandlerCallback( AsyncLoadTask task ) {
        owner = task;
    }

    @Override
    public boolean handleMessage( Message message ) {
        // Returning false for other codes passes the message on to the Handler's own handling.
        if( message.what != 0 ) return false;
        AsyncLoadTask task = owner;
        b.w( message.obj );
        synchronized( task.payload ) {
            b.w( task.callback );
            return true;
        }
    }
}
