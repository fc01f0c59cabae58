/*
 * Opens MainActivity under Robolectric after Harness.useStandIns, taps the Local Test entry, and
 * drives the RegNoFragment it shows. The first test types numbers into regnoBox and reads the
 * container's error flag, message, redraw and enabled state. The second test proceeds with an
 * unregistered number and waits for the server's refusal dialog.
 */
package ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.MainActivity;

import app.calc.PollingScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Local Test screen's registration number: its rules as the user types, and a refused login. */
@RunWith(RobolectricTestRunner.class)
public class RegNoFragmentTest {
    private MainActivity main;
    private RegNoFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The static scheduler instance is cleared so that the activity built below starts without
        // one.
        PollingScheduler.instance = null;
        Harness.useStandIns();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during start-up, so the "Local Test" view exists; the click
        // goes to that text view's parent.
        ShadowLooper.idleMainLooper();
        ((View) Harness.find(main.getWindow().getDecorView(), "Local Test").getParent()).performClick();
        // The click's work is posted too, so it must run before localTestFragment is read.
        ShadowLooper.idleMainLooper();
        fragment = main.localTestFragment;
    }

    @Test
    public void numberIsCheckedAsTheUserTypes() {
        String length = "Registration Number must be 4 to 20 characters long.";
        String characters = "Registration Number contains characters that are not allowed.";
        // Each pair holds an input and its expected message, where an empty message means valid.
        // "abc" has 3 characters and the long number has 21, both outside 4 to 20. A space or
        // underscore is refused, while slashes and hyphens pass.
        String[][] cases = {
                { "LT/24/0001", "" }, { "ab-1", "" }, { "abc", length }, { "LT/24/0001/ABCDEFGHIJ", length },
                { "LT 24 0001", characters }, { "LT_24", characters }, { "", length } };
        for (String[] c : cases) {
            fragment.regnoBox.setText(c[0]);
            // The input is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], !c[1].isEmpty(), fragment.regnoContainer.inputError);
            assertEquals(c[0], c[1], fragment.regnoContainer.feedbackText);
        }
        // a new message for a number still wrong is drawn
        shadowOf(fragment.regnoContainer).clearWasInvalidated();
        fragment.regnoBox.setText("LT_24");
        assertTrue(shadowOf(fragment.regnoContainer).wasInvalidated());
        fragment.regnoBox.requestFocus();
        assertTrue(fragment.regnoContainer.focused);
        // Proceed with a bad number sends nothing
        fragment.regnoBox.setText("abc");
        // With "abc" invalid, Proceed opens no dialog and leaves the container enabled.
        fragment.getView().findViewById(R.id.proceed_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(fragment.regnoContainer.isEnabled());
    }

    @Test
    public void unknownNumberShowsTheServersMessage() throws Exception {
        // This number is well formed, so it passes the local checks and is sent.
        fragment.regnoBox.setText("LT/99/9999");
        fragment.getView().findViewById(R.id.proceed_button).performClick();
        // The container is disabled while the request is in flight.
        assertFalse(fragment.regnoContainer.isEnabled());
        // Waiting for the "Proceed Test" title skips any other dialog that may appear first.
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Proceed Test".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No candidate is registered with the number LT/99/9999.", shadowOf(refused).getMessage().toString());
        assertTrue(fragment.regnoContainer.isEnabled());
        // no preview opens (MainActivity's own permission request is all it started)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
