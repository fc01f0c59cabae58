/*
 * Drives MainActivity under Robolectric with Harness.useStandIns in place, checking the home logo
 * and name, tile navigation and Back, the Client Settings dialog, and the polling heartbeat. setUp
 * clears static state before each test, because statics survive from one test to the next in the
 * same JVM. start builds the activity and advances the main looper so the delayed start-up work
 * runs. openClientSettings and save drive the settings dialog, and heartbeat reads recorded beats
 * back through Harness.state. Tests wait for asynchronous results with Harness.await, then inspect
 * shared preferences, toasts, dialogs and the toolbar.
 */
package com.gallatec.testcentreclient.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;

import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;

import app.calc.PollingScheduler;
import app.math.DataSupplier;
import app.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.MainScreen;

/** The main screen's jobs against the LAN stand-in: logo, home tiles, Client Settings, polling. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        // A new process starts with these unset; the JVM keeps them between tests.
        AppSettings.logoLoaded = false;
        // The PollingScheduler singleton is nulled for the same reason, so entries and timer state
        // put in by an earlier test do not carry over.
        PollingScheduler.instance = null;
        Harness.useStandIns();
    }

    /**
     * Shared entry point of the tests here. setup() creates, starts and resumes MainActivity, and
     * the looper is then run for tasks due within the next 200 ms.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up settings/update is posted 200 ms after onCreate
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void homeShowsTheLogoAndBusinessNameFromTheServer() throws Exception {
        MainActivity activity = start();
        // Volley's ImageLoader hands a fetched image over 100 ms later (its batch delay)
        Harness.await(100, () -> activity.homeFragment.logoView.getDrawable() != null
                && activity.homeFragment.nameView.getText().toString().equals("Harbour View Test Centre"));
        // The fetched logo must also be written to biz_logo.png in the cache directory, with
        // non-zero length, and logoLoaded, which setUp cleared, must now be true.
        assertTrue(new File(activity.getCacheDir(), "biz_logo.png").length() > 0);
        assertTrue(AppSettings.logoLoaded);
    }

    /**
     * Walks the three tiles in order and clicks the parent of each caption text. After each return
     * it checks for the home fragment, the app-name title and a cleared navigation icon.
     */
    @Test
    public void tilesShowTheirScreensAndBackReturnsHome() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        String[] tiles = { "Local Test", "Online Test", "Virtual Class" };
        // fragments[i] is paired with tiles[i], so this array order must match the caption order
        // above.
        Object[] fragments = { activity.localTestFragment, activity.onlineTestFragment, activity.virtualClassFragment };
        for (int i = 0; i < 3; i++) {
            ((View) Harness.find(root, tiles[i]).getParent()).performClick();
            ShadowLooper.idleMainLooper();
            assertSame(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
            assertEquals(tiles[i], activity.toolbar.getTitle().toString());
            ImageButton arrow = navigationButton(activity);
            // the toolbar's arrow for the first two, the system Back for the last
            if (i < 2) arrow.performClick(); else activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertSame(activity.homeFragment, activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
            assertEquals(AppSettings.APP_NAME, activity.toolbar.getTitle().toString());
            assertNull(activity.toolbar.getNavigationIcon());
        }
        // With home already showing, one more Back finishes the activity instead of navigating.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets seat 7 in the dialog, saves, and waits for the confirmation toast. The preferences must
     * then hold the entered seat and IP plus the business address and refresh interval from the
     * server. The server's device record must also show seat 7 under this device's code.
     */
    @Test
    public void clientSettingsAreSavedSentAndTheServersSettingsApplied() throws Exception {
        MainActivity activity = start();
        List<EditText> boxes = openClientSettings(activity);
        assertEquals("127.0.0.1", boxes.get(0).getText().toString());
        boxes.get(1).setText("7");
        save();
        Harness.await(() -> "Settings saved for seat 7.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        assertEquals("7", preferences.getString("_seat_no_", null));
        assertEquals("127.0.0.1", preferences.getString("_ip_address_", null));
        assertEquals("12 Quay Street, Port Ellis", preferences.getString("_business_address_", null));
        // 15 is the server's refresh interval, the same 15 s that the heartbeat test waits for on
        // the second tick.
        assertEquals(15, preferences.getInt("_refresh_interval_", 0));
        assertEquals("Harbour View Test Centre", activity.homeFragment.nameView.getText().toString());
        // The anonymous TypeToken carries the nested generic type to Gson, so the record reads as
        // a map from device code to a field map.
        Map<String, Map<String, Object>> devices = Harness.state(MainScreen.SETTINGS, new TypeToken<Map<String, Map<String, Object>>>() { });
        assertEquals("7", devices.get(AppSettings.deviceCode).get("seat_number"));
    }

    /**
     * Registers a DataSupplier under test_data and lets the first interval pass, then finds the
     * heartbeat carrying this run's marker. A second marker then proves that a later tick came
     * after the server's interval.
     */
    @Test
    public void heartbeatCarriesTheEntriesEveryRefreshInterval() throws Exception {
        MainActivity activity = start();
        // Waiting for Connected first ensures that the status menu item exists and that the first
        // contact succeeded before the scheduler is touched.
        Harness.await(() -> activity.connectionStatusItem != null && "Connected".equals(activity.connectionStatusItem.getTitle().toString()));
        PollingScheduler scheduler = PollingScheduler.getInstance();
        Map<String, Object> progress = new HashMap<>();
        // The nanoTime string makes the marker unique to this run, so heartbeat() cannot match a
        // record left by an earlier test.
        progress.put("run", String.valueOf(System.nanoTime()));
        scheduler.entries.put("test_data", (DataSupplier) () -> progress);
        // the first tick comes after the interval saved before start (30 s)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // timer.enabled must be true as well, so the next tick is armed before the clock is
        // advanced again.
        Harness.await(() -> heartbeat(progress.get("run")) != null && scheduler.timer.enabled);
        assertEquals(AppSettings.deviceCode, heartbeat(progress.get("run")).get("device"));
        // the reply re-arms the timer with the server's refresh_interval (15 s)
        progress.put("run", "second " + progress.get("run"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Harness.await(() -> heartbeat(progress.get("run")) != null);
        assertEquals("Connected", activity.connectionStatusItem.getTitle().toString());
    }

    /**
     * Points the client at an address with no listener and saves. It expects the Updating Settings
     * alert saying Unable to connect. and a Disconnected status, and later a toast once the Local
     * Test screen is open and a tick has passed.
     */
    @Test
    public void unreachableServerShowsDisconnected() throws Exception {
        MainActivity activity = start();
        Harness.await(() -> activity.connectionStatusItem != null && "Connected".equals(activity.connectionStatusItem.getTitle().toString()));
        // nothing listens on 127.0.0.9
        openClientSettings(activity).get(0).setText("127.0.0.9");
        save();
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Updating Settings".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Unable to connect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Disconnected", activity.connectionStatusItem.getTitle().toString());
        // the Local Test screen asks the heartbeat to report a lost server
        ((View) Harness.find(activity.getWindow().getDecorView(), "Local Test").getParent()).performClick();
        // 30 s matches the interval before the first tick in the heartbeat test.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Harness.await(() -> "Check Server Connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Saving an empty IP stores the empty string, yet the base URL falls back to testcentre-pc on
     * port 93, and reopening the dialog shows that host name.
     */
    @Test
    public void emptyServerIpFallsBackToTestcentrePc() throws Exception {
        MainActivity activity = start();
        openClientSettings(activity).get(0).setText("");
        save();
        assertEquals("", activity.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("_ip_address_", null));
        assertEquals("http://testcentre-pc:93/client/", AppSettings.buildBaseUrl(true));
        assertEquals("testcentre-pc", openClientSettings(activity).get(0).getText().toString());
    }

    /**
     * Clicks the settings menu item, takes the newest dialog and confirms its Client Settings
     * text. It returns the two EditTexts in view-tree order, index 0 for server IP and index 1 for
     * seat, each checked by the label of its WrappedInputBox parent.
     */
    private static List<EditText> openClientSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = Harness.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Client Settings"));
        List<EditText> boxes = new ArrayList<>();
        collectInputs(dialog.getWindow().getDecorView(), boxes);
        assertEquals(2, boxes.size());
        assertEquals("Server IP Address", ((WrappedInputBox) boxes.get(0).getParent()).getText());
        assertEquals("Seat Number", ((WrappedInputBox) boxes.get(1).getParent()).getText());
        return boxes;
    }

    /**
     * Depth-first walk in child order, so the list follows the dialog's layout order. EditText is
     * not a ViewGroup, so each box is a leaf.
     */
    private static void collectInputs(View view, List<EditText> boxes) {
        if (view instanceof EditText) boxes.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectInputs(((ViewGroup) view).getChildAt(i), boxes);
    }

    /**
     * Clicks the positive button of the newest dialog, so it must be called while the settings
     * dialog is the latest one, then runs the looper's pending tasks.
     */
    private static void save() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in's record of the heartbeat whose test_data entry carried run. */
    private static Map<String, Object> heartbeat(Object run) {
        // Any failure while reading or casting is caught and gives null. This covers a record that
        // does not exist yet and a beat without an entries map.
        try {
            // Each recorded beat is searched for a test_data map whose run equals the marker, and
            // the first match is returned.
            for (Map<String, Object> beat : Harness.state(MainScreen.HEARTBEATS, new TypeToken<List<Map<String, Object>>>() { })) {
                Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) beat.get("entries")).get("test_data");
                if (data != null && run.equals(data.get("run"))) return beat;
            }
        } catch (Exception e) {
            // not written yet
        }
        return null;
    }

    /**
     * Returns the toolbar's first ImageButton child, which the test uses as the navigation arrow,
     * and fails the test if there is none.
     */
    private static ImageButton navigationButton(MainActivity activity) {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++)
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) activity.toolbar.getChildAt(i);
        throw new AssertionError("no back arrow");
    }
}
