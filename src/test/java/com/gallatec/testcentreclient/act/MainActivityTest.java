/*
 * Builds MainActivity under Robolectric, runs its pending main-looper work, and checks that the
 * texts collected from the window include all three home tile captions.
 */
package com.gallatec.testcentreclient.act;

import static org.junit.Assert.assertTrue;

import com.gallatec.testcentreclient.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeShowsTheThreeTiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = Harness.texts(activity.getWindow().getDecorView());
        // Only this first assertion passes the full text list as its message, so a failure here
        // shows every text that was found.
        assertTrue(texts.toString(), texts.contains("Local Test"));
        assertTrue(texts.contains("Online Test"));
        assertTrue(texts.contains("Virtual Class"));
    }
}
