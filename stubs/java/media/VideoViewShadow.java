/*
 * Stand-in for the platform's video player (android.widget.VideoView with its MediaPlayer and
 * decoders) under Robolectric (the app's host), whose own VideoView shadow only records calls and
 * never prepares, plays or completes. This one plays a file the way VideoView does, on a
 * MediaPlayer run by Robolectric's ShadowMediaPlayer (the main looper's clock): setVideoPath gives
 * the player the file's real length, read from the MP4's movie header (moov/mvhd), and prepares it;
 * once prepared the view's OnPreparedListener gets the player, a seek or start asked for before
 * then is applied, and the first start after it reports the first video frame
 * (MEDIA_INFO_VIDEO_RENDERING_START) to the player's OnInfoListener; at the end of the file the
 * view's OnCompletionListener gets the player. No picture is drawn. Registered in
 * src/test/resources/robolectric.properties.
 */
package media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(VideoView.class)
public class VideoViewShadow extends ShadowVideoView {
    private MediaPlayer player;
    private boolean prepared, started, startWhenPrepared;
    private int seekWhenPrepared;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;

    @Implementation
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
        onPrepared = listener;
    }

    @Implementation
    protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
        onCompletion = listener;
    }

    @Implementation
    protected void setVideoPath(String path) {
        stopPlayback();
        super.setVideoPath(path);
        DataSource source = DataSource.toDataSource(path);
        try {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(mp4Length(Files.readAllBytes(Paths.get(path))), 0));
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(mp);
                if (seekWhenPrepared != 0) mp.seekTo(seekWhenPrepared);
                if (startWhenPrepared) start();
            });
            player.setOnCompletionListener(mp -> {
                if (onCompletion != null) onCompletion.onCompletion(mp);
            });
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            player = null;
        }
    }

    /** The movie header's duration in ms (version 0: 32-bit fields, version 1: 64-bit); 0 if none. */
    private static int mp4Length(byte[] mp4) {
        ByteBuffer b = ByteBuffer.wrap(mp4);
        for (int at = 4; at + 28 <= mp4.length; at++)
            if (mp4[at] == 'm' && mp4[at + 1] == 'v' && mp4[at + 2] == 'h' && mp4[at + 3] == 'd') {
                boolean wide = mp4[at + 4] == 1;
                long scale = b.getInt(at + (wide ? 24 : 16)) & 0xffffffffL;
                long length = wide ? b.getLong(at + 28) : b.getInt(at + 20) & 0xffffffffL;
                return scale == 0 ? 0 : (int) (length * 1000 / scale);
            }
        return 0;
    }

    @Implementation
    protected void start() {
        super.start();
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        if (!started) {
            started = true;
            MediaPlayer first = player;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (first == player) ((ShadowMediaPlayer) Shadow.extract(first)).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    @Implementation
    protected void pause() {
        super.pause();
        if (prepared && player.isPlaying()) player.pause();
        startWhenPrepared = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Implementation
    protected void seekTo(int msec) {
        super.seekTo(msec);
        if (prepared) player.seekTo(msec);
        else seekWhenPrepared = msec;
    }

    @Implementation
    protected int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    protected int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Implementation
    protected void stopPlayback() {
        super.stopPlayback();
        if (player != null) {
            if (prepared) player.stop();
            player.release();
        }
        player = null;
        prepared = started = startWhenPrepared = false;
        seekWhenPrepared = 0;
    }
}
