/*
 * Plays the video from the "video_url" extra full screen in landscape with a MediaController, and
 * finishes at once when the extra is absent. A "seek_to" extra is read into seekPosition, and
 * prepare and completion listeners plus an ActionRunnable progress task are bound to this
 * activity. recordProgress updates the percentage, resume position and watch time. On back these
 * go to the caller as "seek_to", "watch_time" and "progress".
 */
package com.gallatec.testcentreclient.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallatec.testcentreclient.R;

import app.callbacks.CompletionListener;
import app.callbacks.PreparedListener;
import app.imageloader.ActionRunnable;

public class FullScreenVideoActivity extends AppCompatActivity
{
	public static final int DEFAULT_SEEK = 0;
	public VideoView videoView;
	public Handler mainHandler;
	public String videoUrl = "";
	/**
	 * watchTime grows by 5000 on each counted recordProgress call; progress is a whole percentage.
	 */
	public int seekPosition = 0, watchTime=0, progress = 0;
	public ActionRunnable progressTask;
	public MediaController mediaController;
	
	/**
	 * Counts only while playing or when finished; integer division of position by duration gives
	 * the percentage, so 59400 of 60000 ms gives 99, which counts as 100 and resets the seek to
	 * DEFAULT_SEEK.
	 */
	public void recordProgress(boolean finished)
	{
		if(videoView.isPlaying() || finished)
		{
			int position = videoView.getCurrentPosition();
			int duration = videoView.getDuration();
			progress = position * 100/ duration;

			if(progress >= 99)
			progress = 100;

			seekPosition = (progress == 100) ? DEFAULT_SEEK : position;
			// Adds a fixed 5000 per call, whatever time actually passed since the last one.
			watchTime = watchTime +5000;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The result is set before finish(), which is when it is handed to the caller.
		Intent intent = new Intent();
		
		// The returned seek is the live position, or the start (seekPosition) once the video has
		// been watched to 100 %, as in VideoMaterialViewer.
		intent.putExtra("seek_to", progress == 100 ? seekPosition : videoView.getCurrentPosition());
		intent.putExtra("watch_time", watchTime);
		intent.putExtra("progress", progress);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		setContentView(R.layout.video_full_screen_layout);

		// Without a "video_url" extra the activity finishes; "seek_to" defaults to 0 when absent.
		if(getIntent() != null && getIntent().hasExtra("video_url"))
		{
			videoUrl = getIntent().getStringExtra("video_url");
			
			if(getIntent().hasExtra("seek_to"))
			seekPosition = getIntent().getIntExtra("seek_to", 0);

			videoView = findViewById(R.id.videoView);
			
			// Create media controller
			mediaController = new MediaController(this);
		    
			mediaController.setAnchorView(videoView);
			
			// set the media controller in the VideoView
			videoView.setMediaController(mediaController);
			
			videoView.setOnPreparedListener(new PreparedListener(0, this));
			videoView.setOnCompletionListener(new CompletionListener(0, this));
			
			mainHandler = new Handler(getMainLooper());
		
			// onDestroy removes this task from mainHandler so it cannot run after the screen is
			// gone.
			progressTask = new ActionRunnable(7, this);
			
			// Change to landscape mode for video
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			videoView.setVideoPath(videoUrl);
			return;
		}
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		// Both null checks cover the case where onCreate finished early without creating the view
		// or handler.
		if(videoView != null)
		videoView.stopPlayback();
		
		if(mainHandler != null)
		mainHandler.removeCallbacks(progressTask);
		
		super.onDestroy();
	}
}
