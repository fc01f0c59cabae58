/*
 * Runs once when the app process starts, recording this Application in a static field and then
 * filling the static fields of AppSettings that other code reads. It sets the app name, then the
 * device identifiers, then the user settings saved in SharedPreferences (with defaults when
 * unset), then the folder paths from FileUtil, and finally the Wi-Fi address and business logo.
 * getInstance returns null until onCreate has assigned instance.
 */
package com.gallatec.testcentreclient.act;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.gallatec.testcentreclient.R;

import app.calc.FileUtil;

import app.db.ops.DialogHelper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import app.settings.AppSettings;

import java.util.HashMap;

public class AppController extends Application {

    public static AppController instance;
    public ImageLoader imageLoader;
    public RequestQueue requestQueue;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Must come first: getInstance() is called on the following lines and would return null
        // before this assignment.
        instance = this;
        Context context = getInstance();
        AppSettings.APP_NAME = getString(R.string.app_name);
        context.getString(R.string.app_version);
        // A null manufacturer or build ID becomes an empty string; for example "samsung" and
        // "ABC1" give "SAMSUNG-ABC1".
        AppSettings.deviceName = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toUpperCase() + "-" + (Build.ID == null ? "" : Build.ID);
        AppSettings.uniqueName = Build.ID == null ? "" : Build.ID;
        // The ANDROID_ID is hashed and cut to its first 20 characters; substring throws
        // StringIndexOutOfBoundsException if the hash is shorter than 20.
        AppSettings.deviceCode = DialogHelper.hash(Settings.Secure.getString(getInstance().getContentResolver(),Settings.Secure.ANDROID_ID)).substring(0,20);
        SharedPreferences preferences = getInstance().getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each setting is read twice with the same default, once into this map under a plain key
        // and once into its own AppSettings field, so both start with equal values.
        HashMap<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("seat_number" , preferences.getString("_seat_no_",""));
        // A refresh interval that was never saved defaults to 30.
        settingsMap.put("refresh_interval" , preferences.getInt("_refresh_interval_",30));
        settingsMap.put("business_name" , preferences.getString("_business_name_","Example Company Ltd"));
        settingsMap.put("business_address" , preferences.getString("_business_address_","1 Example Road, Sample City"));
        settingsMap.put("ip" , preferences.getString("_ip_address_","testcentre-pc"));
        AppSettings.settingsMap = settingsMap;
        AppSettings.seatNumber = preferences.getString("_seat_no_","");
        AppSettings.refreshInterval = preferences.getInt("_refresh_interval_",30);
        AppSettings.businessName = preferences.getString("_business_name_","Example Company Ltd");
        AppSettings.businessAddress = preferences.getString("_business_address_","1 Example Road, Sample City");
        AppSettings.serverIp = preferences.getString("_ip_address_","testcentre-pc");
        String defaultFolder = getCacheDir().getAbsolutePath();
        AppSettings.lectureFolder = FileUtil.getFilesFolder("Lecture").getAbsolutePath();
        AppSettings.testFolder = FileUtil.getCacheFolder("Test",true).getAbsolutePath();
        AppSettings.contentFolder = FileUtil.getFilesFolder("Content").getAbsolutePath();
        AppSettings.photoFolder = FileUtil.getFilesFolder("Photo").getAbsolutePath();
        AppSettings.correctionFolder = FileUtil.getFilesFolder("Correction").getAbsolutePath();
        String localPicFolder = FileUtil.getCacheFolder("Camera/Local",true).getAbsolutePath();
        String onlinePicFolder = FileUtil.getCacheFolder("Camera/Online",true).getAbsolutePath();
        AppSettings.deviceIp = AppSettings.getWifiIp();
        AppSettings.loadBusinessLogo(null);
    }

    /**
     * Callers get null if they run before onCreate.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public final void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks cb) {
        super.registerActivityLifecycleCallbacks(cb);
    }
}
