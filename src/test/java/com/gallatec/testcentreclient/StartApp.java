package com.gallatec.testcentreclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gallatec.testcentreclient.act.MainActivity;

import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the stand-in servers, points the app at them through its
 * Server IP setting, launches the app's MainActivity under Robolectric, the app's host, waits for
 * the business logo and name from the LAN stand-in, and writes a PNG of the screen to the path it
 * prints (system property start.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Harness.useStandIns();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up settings/update is posted 200 ms after onCreate
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Volley's ImageLoader hands a fetched image over 100 ms later (its batch delay)
        Harness.await(100, () -> AppSettings.logoLoaded && activity.homeFragment.logoView.getDrawable() != null
                && activity.homeFragment.nameView.getText().toString().equals(AppSettings.businessName)
                && activity.connectionStatusItem != null && "Connected".equals(activity.connectionStatusItem.getTitle().toString()));
        File png = new File(System.getProperty("start.png", "target/start/home.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
