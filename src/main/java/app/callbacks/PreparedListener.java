/*
 * Finishes setting up a video once its player is prepared. It anchors the media controller to the
 * video view, shows it for 3000 ms and seeks to the saved position. It then installs the
 * seek-complete and info listeners, which carry on the progress flow through this object. Kind 0
 * uses a full-screen activity and its own seek position; any other kind uses an embedded viewer
 * whose position comes from the host activity's saved page progress.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.act.FullScreenVideoActivity;

import app.classroom.PageProgress;
import app.classroom.VideoMaterialViewer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final Object target;

    public PreparedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        switch (this.kind) {
            case 0:
                FullScreenVideoActivity vActivity = (FullScreenVideoActivity) this.target;
                vActivity.mediaController.setAnchorView(vActivity.videoView);
                vActivity.mediaController.setMediaPlayer(vActivity.videoView);
                vActivity.mediaController.show(3000);
                // VideoView.seekTo takes milliseconds, so seekPosition is passed on as a
                // millisecond value.
                vActivity.videoView.seekTo(vActivity.seekPosition);
                // The new listeners keep this object so they can reach the same target later.
                mp.setOnSeekCompleteListener(new SeekCompleteListener(this, 0));
                mp.setOnInfoListener(new InfoListener(this, 0));
                break;
            default:
                VideoMaterialViewer vmView = (VideoMaterialViewer) this.target;

                vmView.mediaController.setAnchorView(vmView.videoView);
                vmView.mediaController.setMediaPlayer(vmView.videoView);
                vmView.mediaController.show(3000);

                ClassroomSubjectActivity host = (ClassroomSubjectActivity) vmView.source;
                PageProgress pageProgress = host.navigator.loadActivity();
                // videoTime is stored in seconds, so 12.5 becomes seekTo(12500); the cast drops
                // any fraction of a millisecond.
                vmView.videoView.seekTo((int) (pageProgress.videoTime * 1000.0));
                mp.setOnSeekCompleteListener(new SeekCompleteListener(this, 1));
                mp.setOnInfoListener(new InfoListener(this, 1));
                break;
        }
    }
}
