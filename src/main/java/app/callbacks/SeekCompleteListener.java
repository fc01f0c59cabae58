/*
 * When a seek finishes, tells the video screen to record progress with a false flag, where
 * completion sends true. The screen is read from the PreparedListener that installed this
 * listener. Kind 0 means a full-screen activity and any other kind means an embedded viewer.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.gallatec.testcentreclient.act.FullScreenVideoActivity;

import app.classroom.VideoMaterialViewer;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final MediaPlayer.OnPreparedListener listener;
    public final int kind;

    public SeekCompleteListener(MediaPlayer.OnPreparedListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        switch (this.kind) {
            case 0: {
                FullScreenVideoActivity host = (FullScreenVideoActivity) ((PreparedListener) this.listener).target;
                host.recordProgress(false);
                break;
            }
            default: {
                VideoMaterialViewer viewer = (VideoMaterialViewer) ((PreparedListener) this.listener).target;
                viewer.updateProgress(false);
                break;
            }
        }
    }

}
