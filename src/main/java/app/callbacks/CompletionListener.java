/*
 * Passes the end of video playback to one of two video screens, chosen by kind. Kind 0 casts the
 * target to a full-screen video activity and any other kind to an embedded viewer; either one is
 * told to record progress with a true flag.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.gallatec.testcentreclient.act.FullScreenVideoActivity;

import app.classroom.VideoMaterialViewer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int kind;

    /**
     * Nothing here checks that kind and target agree, so a mismatched pair fails with a cast error
     * when playback ends.
     */
    public CompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        switch (this.kind) {
            case 0: {
                FullScreenVideoActivity instance = (FullScreenVideoActivity) this.target;
                instance.recordProgress(true);
                break;
            }
            default:
                ((VideoMaterialViewer) this.target).updateProgress(true);
                break;
        }
    }
}
