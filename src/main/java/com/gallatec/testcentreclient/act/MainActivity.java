/*
 * Runs the client's main screen: a fixed toolbar used as the action bar, one fragment slot that
 * shows home or another screen, a settings dialog for server address and seat number, and the
 * startup permission request. onCreate builds the toolbar, posts a delayed handler, creates the
 * four fragments once for reuse, registers a PermissionRequest, asks for camera and notification
 * permissions, and then runs startupTask. The PollingScheduler singleton follows the activity's
 * lifecycle: onResume sets its checkCallback to startupTask, onPause clears it, and onDestroy
 * disables its timer and drops the singleton. Back returns to home first and finishes only from
 * home.
 */
package com.gallatec.testcentreclient.act;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;

import app.settings.AppSettings;
import app.callbacks.ActionHandler;
import app.tasks.TaskRunner;
import app.imageloader.ActionRunnable;
import callbacks.ActivityCallbacks;
import callbacks.InteractionListener;
import app.callbacks.HomeListener;
import app.callbacks.ActivityListener;
import app.callbacks.InputDialogClickListener;
import app.callbacks.HomeFragment;
import app.math.PermissionRequest;
import app.calc.PollingScheduler;
import app.math.DelayedRunner;
import com.google.android.material.appbar.AppBarLayout;
import app.classroom.RegnoFragment;
import bottomsheet.NavigationClickListener;
import ui.registration.RegNoFragment;
import ui.registration.CentreIdFragment;
import dialogs.InputDialogBuilder;

import java.util.ArrayList;

/**
 * Implements four callback interfaces so it can pass itself to the helper listeners and tasks
 * created in onCreate.
 */
public class MainActivity extends AppCompatActivity implements ActivityCallbacks, HomeListener, InteractionListener, ActivityListener {
    public static final int DEFAULT_VALUE = 0;

    public Toolbar toolbar;

    public HomeFragment homeFragment;
    public RegNoFragment localTestFragment;
    public CentreIdFragment onlineTestFragment;
    public RegnoFragment virtualClassFragment;

    public PermissionRequest permissionRequester;

    /**
     * Stays null until onCreateOptionsMenu runs, so any code that reads it before the menu is
     * inflated sees null.
     */
    public MenuItem connectionStatusItem = null;

    /**
     * Created in onCreate, run once there, and then handed to PollingScheduler as its check
     * callback each time the activity resumes.
     */
    public ActionRunnable startupTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        // The cast needs the toolbar's parent to be an AppBarLayout, or it throws
        // ClassCastException; scroll flags of 0 keep the toolbar fixed instead of scrolling away
        // with the content.
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(0);
        toolbar.setLayoutParams(toolbarLayoutParams);

        //toolbar is now the actionbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(AppSettings.APP_NAME);
        toolbar.setTitle(AppSettings.APP_NAME);

        // Clicks on the navigation icon go to NavigationClickListener with code 7 and this
        // activity.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(7, this));

        startupTask = new ActionRunnable(8, this);

        Handler startupHandler = new Handler(this.getMainLooper());
        // Runs 200 ms later on the main looper, so it runs after onCreate has returned, by which
        // time the fragments and permission request below are set up.
        startupHandler.postDelayed(new ActionHandler(8, this, this), 200L);

        // Each fragment is created once per activity instance and reused by showFragment, and
        // onBackPressed depends on homeFragment staying the same object.
        homeFragment = new HomeFragment();
        localTestFragment = new RegNoFragment();
        onlineTestFragment = new CentreIdFragment();
        virtualClassFragment = new RegnoFragment();

        // Must come after the toolbar and homeFragment are assigned, because showHomeFragment uses
        // both.
        showHomeFragment();

        String[] permissions = { "android.permission.CAMERA", "android.permission.POST_NOTIFICATIONS" };

        permissionRequester = new PermissionRequest(this, permissions,
                new TaskRunner(8, this));

        // Register the requester and ask for the permissions; 721 is the request code
        // checked again in onRequestPermissionsResult.
        PermissionRequest.requesters.add(permissionRequester);
        // The context passed here is this activity, and the system delivers the answer later to
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions((Activity)permissionRequester.context,
                permissionRequester.permissions, 721);

        // Runs synchronously at the end of onCreate, while the permission dialog is still pending,
        // so it cannot rely on the result of the request.
        startupTask.run();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept so other code can change the connection status item later; it is null if the
        // inflated menu has no item with that id.
        connectionStatusItem = menu.findItem(R.id.action_connection_status);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // getDimension returns pixels as a float, and the cast truncates any fraction.
            int fieldHeight = (int)(AppController.getInstance().getApplicationContext()
                    .getResources().getDimension(R.dimen.wrapped_view_height));

            InputDialogBuilder dialogBuilder = new InputDialogBuilder(this);

            dialogBuilder.config.focusColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);

            // A null or empty saved address pre-fills the field with "testcentre-pc"; otherwise
            // the saved address is shown.
            String currentIp = (AppSettings.serverIp == null || AppSettings.serverIp.length() == 0)
                    ? "testcentre-pc" : AppSettings.serverIp;

            WrappedInputBox serverBox = dialogBuilder.addInput("Server IP Address", fieldHeight, currentIp);
            WrappedInputBox seatBox = dialogBuilder.addInput("Seat Number", fieldHeight, AppSettings.seatNumber);

            dialogBuilder.setTitle("Client Settings");

            // No listener is passed for Cancel, so this button only closes the dialog.
            dialogBuilder.setNegativeButton("Cancel", null);

            // Save hands both input boxes to InputDialogClickListener with code 1, which reads and
            // applies the values.
            dialogBuilder.setPositiveButton("Save", new InputDialogClickListener(this,
                    serverBox, seatBox, this, 1));

            dialogBuilder.show();

            return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        PollingScheduler scheduler = PollingScheduler.getInstance();

        DelayedRunner runner = scheduler.timer;

        // Disables the timer before dropping it, and clears the static instance so a later
        // getInstance does not reuse this activity's scheduler or its callback.
        if (runner != null) {
            runner.setEnabled(false);
            scheduler.timer = null;
        }

        scheduler.checkCallback = null;
        PollingScheduler.instance = null;

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        PollingScheduler scheduler = PollingScheduler.getInstance();

        // Keeps the scheduler from calling startupTask while the activity is in the background;
        // onResume sets the callback again.
        scheduler.checkCallback = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionRequest requester = permissionRequester;

        // Only the code sent from onCreate is handled here; any other code gets only the default
        // handling.
        if (requestCode == 721) {
            // If the results are empty, the loop is skipped, but the listener is still called
            // below.
            if (grantResults.length > 0) {
                // Each granted result records the permission at the same index.
                for (int result = 0; result < grantResults.length; result++) {
                    if (grantResults[result] == PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[result];
                        // Duplicates are skipped, so each permission appears at most once; for
                        // example, CAMERA granted and POST_NOTIFICATIONS denied adds only CAMERA.
                        ArrayList<String> granted = requester.grantedPermissions;

                        if (!granted.contains(permission)) {
                            granted.add(permission);
                        }
                    }
                }
            }
            // Called whenever the code matches, even when nothing was granted, so the listener
            // must check grantedPermissions itself.
            requester.listener.onPermissionResult(requester);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        PollingScheduler scheduler = PollingScheduler.getInstance();

        scheduler.checkCallback = startupTask;
    }

    /**
     * Screens other than home show a back icon, and showHomeFragment removes it again.
     */
    public final void setActionBarTitle(String title) {
        toolbar.setNavigationIcon(R.drawable.ic_back);

        setTitle(title);
        toolbar.setTitle(title);
    }

    public final void showFragment(Fragment mainFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        boolean isHome = tag.equals("home_frag");

        // Sets the same slide animations for entering, leaving and popping.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        // Replaces whatever is in main_fragment; no back stack entry is added, so onBackPressed
        // handles going back.
        fragmentTransaction.replace(R.id.main_fragment, mainFragment, tag);

        // The commit runs asynchronously, and committing after the activity state is saved throws
        // IllegalStateException.
        fragmentTransaction.commit();
    }

    public final void showHomeFragment() {
        // A null icon hides the navigation button on the home screen.
        toolbar.setNavigationIcon(null);

        setTitle(AppSettings.APP_NAME);
        toolbar.setTitle(AppSettings.APP_NAME);

        showFragment(homeFragment, "home_frag");
    }

    @Override
    public final void onBackPressed() {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        // Compares references, which works only because the same homeFragment instance is always
        // the one shown for home.
        if (mainFragment != homeFragment) {
            showHomeFragment();
        }
        else {
            this.finish();
        }
    }
}
