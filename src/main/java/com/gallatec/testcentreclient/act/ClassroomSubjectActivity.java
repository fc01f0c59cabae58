/*
 * Shows the lecture materials of the selected class and records how each one is used. onCreate
 * takes the shared DataImporter, finds the class's ContentConfig and builds a LectureSession
 * navigator starting at the current learning item. It then loads or creates per-item
 * LectureActivityTable records asynchronously. openLecture makes an item current and updates the
 * toolbar, the counter and prev/next buttons, and the viewer in the LectureMaterialFragment. It
 * credits time to the item being left and saves the affected records. The options menu offers a
 * progress report, a subject filter and a topic search, and onActivityResult forwards OK results
 * to callbacks registered in resultCallbacks by request code.
 */
package com.gallatec.testcentreclient.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.ActionHandler;
import app.classroom.ActivityHolder;
import app.classroom.DataImporter;
import app.classroom.LectureFragment;
import app.classroom.LectureMaterialFragment;
import app.classroom.LectureSession;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import app.calc.PollingScheduler;
import dialogs.DialogConfig;
import dialogs.InputDialogBuilder;
import app.callbacks.InputDialogClickListener;
import app.callbacks.SubjectPickListener;
import app.callbacks.ResultHandler;
import app.callbacks.BackOrFinishListener;
import app.math.TextReplacer;
import app.math.ResultCallback;
import exam.ContentConfig;
import exam.ContentItem;
import exam.LectureItem;
import app.imageloader.ActionRunnable;
import util.CommonUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ClassroomSubjectActivity extends AppCompatActivity implements ActivityHolder
{
	/**
	 * Filled in onCreate from the activity-state holder map, keyed by the selected class.
	 */
	public ContentConfig contentConfig = null;
	public DataImporter session;
	public Toolbar toolbar;
	public LectureMaterialFragment viewerPanel;
	public LectureSession navigator;
	public LectureFragment contentFragment;
	public Menu optionsMenu;
	/**
	 * Keyed by request code; onActivityResult calls the matching entry only for RESULT_OK with
	 * non-null data, and codes with no entry are ignored.
	 */
	public final HashMap<Integer, ResultCallback> resultCallbacks = new HashMap<>();
	
	public void openLecture(ContentItem content)
	{
		LectureItem contents = navigator.selection;
		// Read before the index changes below, so this is the item being left, used later for time
		// and record updates.
		ContentItem previous = contents.current();

		// Make the opened item the current one of its parent list
		LectureItem parent = content.subject;
		int index = parent.items.indexOf(content);
		parent.currentIndex = index >= parent.items.size() ? parent.items.size() - 1 : index;

		String[] parts = content.topicPath.split(Pattern.quote(">"));
		// The title is the last ">" segment of topicPath, so "Algebra>Linear>Slopes" gives
		// "Slopes"; Pattern.quote keeps ">" literal, and a path of only separators yields no parts
		// and an empty title.
		String title = parts.length == 0 ? "" : parts[parts.length - 1];
		setTitle(title);
		toolbar.setTitle(title);

		String[] segs = content.topicPath.split(Pattern.quote(">"));
		String path = "";
		// With one segment the path stays empty; otherwise the leading segments are joined, so
		// "Algebra>Linear>Slopes" becomes "Algebra > Linear".
		if(segs.length > 1)
		{
			String[] parents = Arrays.copyOfRange(segs, 0, segs.length - 1);
			StringBuilder builder = new StringBuilder();
			if(parents.length > 0)
			{
				builder.append(parents[0]);
				for(int i = 1; i < parents.length; i++)
				{
					builder.append(" > ");
					builder.append(parents[i]);
				}
			}
			path = builder.toString();
		}

		if(path.length() > 0)
		{
			// The subtitle is the selection name, then the parent path if any: "Maths > Algebra >
			// Linear" for a selection named "Maths".
			title = contents.name + " > " + path;
		}
		else title = contents.name;

		((Toolbar)findViewById(R.id.toolbar)).setSubtitle(title);

		LectureMaterialFragment panel = viewerPanel;
		// The panel's host is cast to this activity type, and its navigator drives the button and
		// counter state below.
		ClassroomSubjectActivity host = (ClassroomSubjectActivity) panel.host;
		host.navigator.selection.current();

		// Hide the previous / next buttons at the ends of the list
		LectureSession hostSession = host.navigator;
		LectureItem hostContents = hostSession.selection;
		// Ends are judged by position in the filtered lectureItems, not in the parent list.
		// Previous is hidden on the first item and next on the last.
		panel.prevButton.setVisibility(hostSession.lectureItems.indexOf(hostContents.current()) == 0 ? View.INVISIBLE : View.VISIBLE);
		panel.nextButton.setVisibility(hostSession.lectureItems.indexOf(hostContents.current()) == hostSession.lectureItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);

		ContentItem item = host.navigator.selection.current();
		// The counter is 1-based. The third of ten items shows "3/10: ".
		String counter = (host.navigator.lectureItems.indexOf(item) + 1) + "/" + host.navigator.lectureItems.size() + ": ";
		panel.topicLabel.setText(counter + item.title);

		// The old viewer is released and cleared before a new one is chosen, even when the same
		// viewer is picked again.
		TextReplacer oldViewer = panel.currentViewer;
		if(oldViewer != null)
		{
			oldViewer.release();
			panel.currentViewer = null;
		}

		// Pick the viewer that matches the item's type
		panel.currentViewer = item.type.equalsIgnoreCase("TEST") ? panel.testViewer
				: item.fileAttribute.IsPDF() ? panel.pdfViewer
				: item.fileAttribute.IsAudio() ? panel.audioViewer
				: item.fileAttribute.IsVideo() ? panel.videoViewer
				: !item.fileAttribute.IsHTML() && !item.fileAttribute.IsImage() && !item.fileAttribute.IsText() ? panel.fileViewer : panel.webViewer;
		// Emptied first so only the newly chosen viewer's view sits in the container.
		panel.viewerContainer.removeAllViews();

		if(panel.currentViewer != null)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			TextReplacer viewer = panel.currentViewer;
			// Each viewer builds its view once, keeps it in matcher and reuses it on later opens.
			if(viewer.matcher == null)
			viewer.matcher = viewer.createView();
			panel.viewerContainer.addView((View) viewer.matcher, params);
			panel.currentViewer.show(item);
		}

		CommonUtils.currentSeconds();
		ContentItem now = navigator.selection.current();
		LectureActivityTable table = navigator.tables.get(now);
		// Time is credited to the item being left, not to the one just opened; active time only
		// while the screen is resumed.
		navigator.accumulateTimeSpent(previous);

		if(navigator.resumed)
		navigator.accumulateActiveTime(previous);

		// Every open counts, including reopening the current item. The table for now must already
		// be in tables.
		table.ViewCount++;
		// The opened item's record is always saved; the previous item's is added only when it
		// differs, so reopening the same item writes one record.
		ArrayList<LectureActivityTable> tables = new ArrayList<>();
		tables.add(table);

		if(previous != null && previous != now)
		tables.add(navigator.tables.get(previous));

		// A null callback means nothing runs once the write finishes.
		LectureActivityTable.UpdateAllAsync(tables, null);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity);

		session = DataImporter.instance;
		contentConfig = (ContentConfig) ((Map) CommonUtils.activityState().holder).get(session.selectedClass);
		// The navigator starts at the learning content's current item and carries the candidate,
		// class and class code that the activity tables use.
		navigator = new LectureSession(contentConfig, contentConfig.learnContent.currentItem(), session.candidate, session.selectedClass, session.findClass(session.selectedClass).code);

		String title = contentConfig.learnContent.currentItem().name;
		String subTitle = title + " " + getString(R.string.classroom_title);

		toolbar = findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		// Clearing the scroll flags keeps the toolbar fixed instead of scrolling with the
		// AppBarLayout.
		params.setScrollFlags(0);
		toolbar.setLayoutParams(params);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		title = title + " " + getString(R.string.classroom_title);
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		// This listener is replaced a few lines below by BackOrFinishListener(this, 0), which is
		// the one in effect.
		toolbar.setNavigationOnClickListener(new BackOrFinishListener(this, 1));

		(toolbar=findViewById(R.id.toolbar)).setSubtitle(subTitle);
			
		session.findClass(session.selectedClass).getSubjectNames();
		
		(toolbar = findViewById(R.id.toolbar)).setNavigationOnClickListener(new BackOrFinishListener(this, 0));

		LectureSession lectures = navigator;
		ActionRunnable onLoaded = new ActionRunnable(6, this);
		String regno = lectures.candidate.Regno;
		ArrayList items = lectures.selection.items;
		ResultHandler callback = new ResultHandler(1, lectures, onLoaded);
		// Fetches or creates one activity record per item of the selection; the ResultHandler gets
		// the navigator and the ActionRunnable to run when loading is done.
		LectureActivityTable.GetOrCreateAsync(lectures.classCode, regno, lectures.userId, items, callback);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Saves the navigator's state and drops the "lectures" entry from the shared scheduler so
		// it no longer holds it.
		navigator.saveState();
		PollingScheduler scheduler = PollingScheduler.getInstance();
		if(scheduler.entries.containsKey("lectures"))
		scheduler.entries.remove("lectures");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lecture_subject_menu, menu);
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.progressReportMenu)
		{
			// The progress report first saves the current item's record; the ActionHandler is
			// passed as the callback for when that write ends.
			ContentItem content = navigator.selection.current();
			ActionHandler handler = new ActionHandler(7, this, this);

			if(content == null)
			content = navigator.selection.current();
			LectureActivityTable.UpdateAllAsync(navigator.tables.get(content), handler);

		}
		else if(item.getItemId() == R.id.filterActionMenu)
		{
			ArrayList<String> list = navigator.selection.getClassroomSubjects();
			// "All" is inserted at index 0 so the dialog rows and the list given to
			// SubjectPickListener share the same indices.
			list.add(0, "All");

			AlertDialog.Builder classBox = new AlertDialog.Builder(this);
			classBox.setTitle("Select Class");
			classBox.setItems(CommonUtils.toStringArray(list), new SubjectPickListener(this, list));
			classBox.setCancelable(true);
			classBox.setNegativeButton("Cancel", null);
			classBox.show();
		}
		else if(item.getItemId() == R.id.searchNoteActionMenu)
		{
			ArrayList<String> items = new ArrayList<String>();
			HashMap<String, ContentItem> mapping = new HashMap<String, ContentItem>();

			for(ContentItem content : navigator.lectureItems)
			{
				// Tests are left out of the search, so only notes and files can be found.
				if(content.type.equalsIgnoreCase("TEST"))
				continue;

				String[] parts = content.topicPath.split(Pattern.quote(">"));
				String title = "";

				if(parts.length != 0)
				title = parts[parts.length - 1];

				title = title + ": " + content.title;
				// Keys are upper case, as "SLOPES: INTRO" for topic "Slopes" and title "Intro"; a
				// duplicate key stays twice in the suggestions but maps only to the later item.
				title = title.toUpperCase();

				items.add(title);
				mapping.put(title, content);
			}

			InputDialogBuilder dialog = new InputDialogBuilder(this);
			dialog.config.focusColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);

			int wrapperHeight = getResources().getDimensionPixelSize(R.dimen.wrapped_view_height);

			DialogConfig config = dialog.config;
			Context context = config.context;

			WrappedInputBox topicBox = new WrappedInputBox(context);
			topicBox.setFocusColor(config.focusColor);
			topicBox.setUnfocusColor(Color.DKGRAY);
			topicBox.setErrorColor(Color.RED);
			// Width is a fixed 100 px; the height comes from the wrapped_view_height dimension.
			topicBox.setLayoutParams(new LinearLayout.LayoutParams(100, wrapperHeight));

			AutoCompleteTextView topicView = new AutoCompleteTextView(context);
			topicView.setTextSize(16.0f);
			topicView.setText("");
			topicView.setBackground(null);
			topicView.setTextColor(Color.BLACK);
			// A threshold of 1 shows suggestions after the first typed character.
			topicView.setThreshold(1);
			topicView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, items));
			topicView.setSingleLine(true);

			topicBox.setText("Topic");
			topicBox.setTextSize(16.0f);

			RelativeLayout.LayoutParams topicParams = new RelativeLayout.LayoutParams(80, RelativeLayout.LayoutParams.WRAP_CONTENT);
			topicView.setLayoutParams(topicParams);
			topicBox.addView(topicView, topicParams);
			config.addView(topicBox, true);

			// The box's input view is cast to AutoCompleteTextView; the listener reads the chosen
			// text from it.
			AutoCompleteTextView inputText = (AutoCompleteTextView) topicBox.getInputBox();

			dialog.setCancelable(true);
			dialog.setNegativeButton("Cancel", null);

			dialog.setTitle("Search Lecture Notes");
			// The listener gets the title-to-item map so the entered text can be resolved to a
			// ContentItem.
			dialog.setPositiveButton("Set", new InputDialogClickListener(this, inputText, mapping, this, 0));
			dialog.show();
		}

		// Every branch still falls through to the superclass, whichever item was handled.
		return super.onOptionsItemSelected(item);
	}
	
	public void showFragment(Fragment f, String tag)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Replaces whatever fragment holds main_fragment; commit is applied asynchronously by the
		// fragment manager.
		transaction.replace(R.id.main_fragment, f, tag);
		transaction.commit();
	}

	public void selectPage(int pageNumber)
	{
		navigator.updateCompletion(pageNumber);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are dropped before any callback lookup.
		if(resultCode != RESULT_OK)
		return;


		switch(requestCode)
		{
			default:

				if(resultCallbacks.containsKey(requestCode))
				{
					if(data != null)
					{
						 data.getData();
						 resultCallbacks.get(requestCode).onResult(data);
					}
				}

		}
	}
	
	@Override
	public void onBackPressed()
	{
		// When the content fragment is showing, back asks its view holder to confirm logout
		// instead of closing the screen.
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.main_fragment);

		if(fragment != null && fragment == contentFragment)
		contentFragment.viewHolder.confirmLogout(true);
		else finish();
	}
}
