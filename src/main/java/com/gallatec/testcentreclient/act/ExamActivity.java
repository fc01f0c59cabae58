/*
 * Runs one test for the shared TestSession.instance and closes at once when there is none. As the
 * ExamHost it gives the ExamHandler layout the session's settings, state, a candidate photo and
 * close and save actions. When the session is not online, onCreate registers an upload supplier
 * with the polling scheduler and sends "test/start"; onDestroy removes it and sends "test/logout"
 * with the session data. When online, a local-copy task is cached, the clock is advanced by the
 * time that has passed, and onDestroy saves a local copy. AppSettings.ongoingExam is true while
 * the screen lives.
 */
package com.gallatec.testcentreclient.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.impl.DialogRunnable;

import com.gallatec.testcentreclient.R;

import app.calc.CandidateInfo;
import app.calc.PollingScheduler;
import app.calc.TestSession;
import app.exam.ExamHandler;
import app.exam.ExamHost;
import app.exam.TestSettings;
import app.db.ops.DialogHelper;
import app.callbacks.ActionHandler;
import app.callbacks.TargetResultCallback;
import app.callbacks.UploadDataSupplier;
import app.math.CameraController;
import exam.ExamSummary;
import exam.ExamSession;
import bottomsheet.NavigationClickListener;
import app.net.ApiClient;
import app.settings.AppSettings;
import app.imageloader.ActionRunnable;
import util.CommonUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;
import java.util.Map;

public class ExamActivity extends AppCompatActivity implements ExamHost 
{
	/**
	 * Taken from TestSession.instance; stays null only when onCreate found no session, which
	 * onDestroy checks.
	 */
	public TestSession testSession;
	
	public ExamHandler examLayout;

	@Override
	public TestSettings getSettings()
	{
		return testSession.config;
	}
	
	@Override
	public ExamSession getTestState()
	{
		return testSession.cbtData;
	}	
	
	@Override
	public void refreshView(){}
	
	// Called once the candidate has logged out of the exam: the screen closes.
	@Override
	public void closeExam()
	{
		finish();
	}
	
	@Override
	public AppCompatActivity getHostActivity()
	{
		return this;
	}
	
	@Override
	public void saveResult(ExamSummary question)
	{
		// Submits the whole session through testSession.submit, with a TargetResultCallback bound
		// to this activity.
		testSession.submit(this, new TargetResultCallback(0, this));
	}
	
	@Override
	public Bitmap getSnapshot()
	{
		Bitmap bitmap;
		
		// With no stored photo a default avatar is drawn on the primary dark colour; otherwise the
		// Base64 photo is decoded, and decodeByteArray returns null for bytes that are not an
		// image.
		if(CommonUtils.isBlank(testSession.info.photo))
		{
			int bgColor = getResources().getColor(R.color.colorPrimaryDark);
			int iconRes = R.drawable.user;
			bitmap = DialogHelper.createDefaultAvatar(this, iconRes, bgColor);
		}
		else
		{
			byte[] imageBytes = Base64.decode(testSession.info.photo, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}
		return bitmap;
	}
	
	@Override
	public void onCreate(Bundle state)
	{
        super.onCreate(state);
		
		setContentView(R.layout.activity_exam);
		
		testSession = TestSession.instance;
		
		if(testSession == null)
		{
			// Finishing here skips all setup; onDestroy then sees a null session and only calls
			// super.
			finish();
			return;
		}
		
		testSession = TestSession.instance;
		
		if(testSession.config.snapCandidate)
		CameraController.instance = new CameraController(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		params.setScrollFlags(0);
		toolbar.setLayoutParams(params);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new NavigationClickListener(6, this));
		
		CandidateInfo candidate = this.testSession.info;
		String title = candidate.candidateName;
		
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setSubtitle(candidate.examTitle);

		AppSettings.ongoingExam = true;

		LinearLayout view = findViewById(R.id.container);

		examLayout = new ExamHandler(this, LayoutInflater.from(this), view);

		ExamSession examSession = this.testSession.cbtData;
		
		examSession.userName = candidate.candidateName;
		examSession.examName = candidate.examTitle;
		
		AppSettings.ongoingExam = true;
		AppSettings.ongoingExam = true;
		
		if(!testSession.online)
		{
			// Upload data is queued only for a test that is neither done nor in study mode.
			if(!examSession.done && !examSession.isStudy())
			{
				PollingScheduler scheduler = PollingScheduler.getInstance();
				UploadDataSupplier supplier = new UploadDataSupplier(1, this.testSession);
				scheduler.entries.put("test_data", supplier);
				
			}
			ApiClient client = new ApiClient();
			String testCode = candidate.testCode;
			ActionHandler callback = new ActionHandler(1);
			HashMap request = new HashMap<>();
			request.put("test_code", testCode);
			// The start call is signed and carries only the test code; ActionHandler(1) handles
			// the reply.
			client.sendSigned("test/start", request, callback);
		}
		else if(testSession.online)
		{
			PollingScheduler scheduler = PollingScheduler.getInstance();
			DialogRunnable localCopySaver = new DialogRunnable(7, this.testSession);
			// The online task goes into the scheduler's cache map, not its entries.
			scheduler.cache.put("online_test", localCopySaver);
			
			// Catch up on the time that passed since the test was started
			if(testSession.mode > 0 && !examSession.isStudy() && examSession.usedTime > 0)
			{
				int now = (int) CommonUtils.currentSeconds();
				// With mode holding the start time in seconds, starting at 900 and now 1000 gives
				// 100 s; with totalTime 3600 and usedTime 3550 only 50 remain, so 50 ticks run.
				int curTime = now - testSession.mode;
				int remTime = examSession.totalTime - examSession.usedTime;
				curTime = Math.min(curTime, remTime);
				
				for(int x = 0; x < curTime; x++)
					examSession.tick();
			}
			if(testSession.config.snapCandidate)
			{
				(new Handler(getMainLooper())).postDelayed(new ActionRunnable(10, this.testSession), 2000);
			}
		}
		
		LinearLayout.LayoutParams oldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The exam layout is attached only after the session is set up, then resumed.
		view.addView(examLayout.root, oldParams);
		examLayout.resume();
	}
	
	@Override
	public void onDestroy()
	{
		// Cleared first so the flag is reset even when no session was found.
		AppSettings.ongoingExam = false;
		
		if(testSession == null)
		{
			super.onDestroy();
			return;
		}
		
		if(!testSession.online)
		{
			PollingScheduler.getInstance().entries.remove("test_data");
			
			// The session map gains the test code and is sent nested under "test_data" with the
			// logout call.
			Map data = testSession.cbtData.toMap();
			CandidateInfo candidate = testSession.info;
			data.put("test_code", candidate.testCode);
			ApiClient client = new ApiClient();
			String testCode = candidate.testCode;
			ActionHandler callback = new ActionHandler(2);
			HashMap request = new HashMap<>();
			request.put("test_code", testCode);
			request.put("test_data", data);
			client.sendSigned("test/logout", request, callback);
		}
		else if(testSession.online)
		{
			PollingScheduler.getInstance().cache.remove("online_test");
			testSession.saveLocalCopy();
		}
		
		if(CameraController.instance != null)
		CameraController.instance = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back never closes directly; the exam layout asks to confirm logout, and closeExam then
		// finishes.
		examLayout.confirmLogout(true);
	}
}
