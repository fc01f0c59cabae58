/*
 * Shows the subjects of the currently selected class, taken from the shared DataImporter.instance,
 * in a RecyclerView under a toolbar. onCreate sets the toolbar title and back navigation and
 * builds the subtitle from the class content name and the candidate's name. It then starts a
 * TaskRunner with a Worker bound to this activity. The options menu offers an upload, behind a
 * confirmation dialog, and two delete choices. onResume refilters the adapter only when
 * uploadPending is set; onCreate assigns neither adapter nor classroomInfo, so both must be
 * non-null by then.
 */
package com.gallatec.testcentreclient.act;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.testcentreclient.R;

import app.classroom.DataImporter;
import app.classroom.SubjectAdapter;
import app.classroom.ClassInfo;

import app.db.ops.DialogHelper;

import app.callbacks.DialogClickListener;

import app.imageloader.Worker;

import app.net.StatusMessage;

import bottomsheet.NavigationClickListener;

import exam.ContentConfig;

import app.tasks.TaskRunner;

import java.util.ArrayList;

import com.google.android.material.appbar.AppBarLayout;

public class ClassroomActivity extends AppCompatActivity  {

    public DataImporter currentCourse = null;
    public ClassInfo classroomInfo = null;
    public SubjectAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList selectedItems = new ArrayList<>();
    public ContentConfig contentConfig = null;
    public boolean uploadPending = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);

        // DataImporter.instance must already be set; if it is null, the next call throws.
        currentCourse = DataImporter.instance;

        // findClass must return a class for selectedClass, because classInfo is dereferenced for the
        // subtitle without a check.
        ClassInfo classInfo = currentCourse.findClass(currentCourse.selectedClass);
        String title = getString(R.string.virtual_class);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The cast requires the toolbar's params to be AppBarLayout.LayoutParams. Zeroing scrollFlags
        // clears any scroll behaviour on the toolbar.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Toolbar back navigation goes through NavigationClickListener, while the system back
        // button is handled by onBackPressed.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(5, this));
        String subtitle = classInfo.contentName + " | " + currentCourse.candidate.Name;
        ((Toolbar) findViewById(R.id.toolbar)).setSubtitle(subtitle);
        recyclerView = findViewById(R.id.recyclerView);
        // A one-element array handed to the Worker, so whatever is stored in its slot can be seen
        // through this same reference.
        final StatusMessage[] status = new StatusMessage[1];

        // Reset at creation so the onResume that immediately follows onCreate skips the refilter.
        uploadPending = false;
        new TaskRunner(2, new Worker(this, status, this, 1)).start();

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.classroom_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.uploadMenu) {
            // The upload action is passed as DialogRunnable beside the "Proceed" label; "Cancel"
            // has no action attached.
            DialogHelper.showConfirmDialog(this, "You are about to upload your progress to a local server you are connected to.", "Upload Progress", "Proceed", new androidx.camera.core.impl.DialogRunnable(5, this), "Cancel");
        } else if (item.getItemId() == R.id.deleteMenu) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Index 0 in this list means delete progress only and index 1 means delete both; the
            // choice is delivered to DialogClickListener.
            builder.setItems(new String[]{"Delete Progress Only","Delete Both Progress And Content"} , new DialogClickListener(0, this));
            builder.setTitle(R.string.delete_progress);
            builder.setCancelable(true);
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton("Cancel",null);
            builder.show();
        }
        // Every item, handled or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Needs adapter and classroomInfo to be set whenever uploadPending is true, or this line
        // throws.
        if(uploadPending) adapter.filterSubjects(classroomInfo.code,selectedItems);
    }

    @Override
    public final void onBackPressed() {
        // Finishes directly, without calling the superclass handler.
        finish();
    }
}
