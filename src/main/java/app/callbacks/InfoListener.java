/*
 * Waits for the first rendered video frame, then schedules a delayed progress task on the screen
 * that owns the player. That screen is reached through the PreparedListener this listener was
 * built with. Kind 0 targets a full-screen activity with a 5000 ms delay; any other kind targets
 * an embedded viewer with a 10000 ms delay.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.gallatec.testcentreclient.act.FullScreenVideoActivity;

import app.classroom.VideoMaterialViewer;

public final class InfoListener implements MediaPlayer.OnInfoListener {
    public final MediaPlayer.OnPreparedListener listener;
    public final int kind;

    public InfoListener(MediaPlayer.OnPreparedListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (this.kind) {
            case 0:{
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The stored listener must be a PreparedListener, as it is when
                    // PreparedListener installs this object, or this cast throws.
                    FullScreenVideoActivity instance = (FullScreenVideoActivity) ((PreparedListener) this.listener).target;
                    instance.mainHandler.postDelayed(instance.progressTask, 5000);
                    return true;
                }
                break;
            }
            default:
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    VideoMaterialViewer instance = (VideoMaterialViewer) ((PreparedListener) this.listener).target;
                    instance.handler.postDelayed(instance.progressUpdater, 10000);
                    return true;
                }
                break;
        }
        // Every other info code returns false, which reports the event to the player as not
        // handled.
        return false;
    }


}
