/*
 * Plays a video material in a VideoView with a media controller and records viewing progress in
 * the activity. getView builds the view, its listeners, a main-thread Handler and a progress
 * runnable, so it must run before bind. bind sets the video path, reset stops playback and cancels
 * the runnable, and updateProgress writes the position and percentage.
 */
package app.classroom;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import java.io.File;

import app.math.TextReplacer;
import app.callbacks.PreparedListener;
import app.callbacks.CompletionListener;
import app.callbacks.TargetResultCallback;
import app.imageloader.ActionRunnable;
import bottomsheet.NavigationClickListener;
import exam.ContentItem;

public final class VideoMaterialViewer extends TextReplacer {

    public VideoMaterialViewer(ActivityHolder source) {
        super(source);
    }

    @Override
    public View getView() {
        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
        View v = LayoutInflater.from(activity).inflate(R.layout.lecture_video_material_viewer, null);
        videoView = v.findViewById(R.id.videoView);
        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new PreparedListener(1, this));
        videoView.setOnCompletionListener(new CompletionListener(1, this));
        Looper mainLooper = activity.getMainLooper();
        handler = new Handler(mainLooper);
        progressUpdater = new ActionRunnable(15, this);
        RoundButton fullScreen = v.findViewById(R.id.full_screen_button);
        fullScreen.setOnClickListener(new NavigationClickListener(13, this));
        TargetResultCallback callback = new TargetResultCallback(10, this);
        activity.resultCallbacks.put(37, callback);
        return v;
    }


    public ContentItem material;
    public MediaController mediaController;
    public VideoView videoView;
    public Handler handler;
    public ActionRunnable progressUpdater;

    @Override
    public void reset() {
        // Null checks let reset run before getView has created the view and handler.
        if(videoView != null)
            videoView.stopPlayback();

        if(handler != null)
            handler.removeCallbacks(progressUpdater);
    }
    @Override
    public void bind(ContentItem material) {
        this.material = material;
        File file = material.getFile();
        videoView.setVideoPath( file.getAbsolutePath() );
    }


    public void updateProgress(boolean permanentUpdate) {
        // Outside playback nothing is recorded unless permanentUpdate forces it.
        if(videoView.isPlaying() || permanentUpdate) {
            int currentPosition = videoView.getCurrentPosition();
            // Integer percent of position over duration: 59,500 of 60,000 ms gives 99, which is
            // raised to 100. A zero duration would throw ArithmeticException.
            int percent = (currentPosition * 100) / videoView.getDuration();
            if( percent >= 99 )
                percent = 100;

            ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
            PageProgress data = activity.navigator.loadActivity();
            // At 100 the saved position goes back to 0; otherwise it is stored in seconds, so
            // 30,000 ms becomes 30.0.
            data.videoTime = percent == 100 ? 0 : currentPosition / 1000f;
            activity.selectPage(percent);
            // Each recorded call adds a fixed 10,000 ms of watch time, whatever time has really
            // passed.
            data.watchTime += 10 * 1000;
            activity.navigator.saveActivity(data);
        }
    }

}
