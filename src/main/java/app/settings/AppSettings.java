/*
 * Holds the client's configuration in mutable static fields shared across the app, and turns them
 * into server URLs, request parameters and saved preferences. applySettings takes values from a
 * server-sent map, stores them in the fields and calls saveSettings, which copies them into
 * settingsMap and the private shared preferences. buildRequestParams and buildBaseUrl read the
 * same fields, so later requests see whatever was last written. loadBusinessLogo fetches an image
 * through the app-wide Volley queue and image loader, creating them on first use.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import app.callbacks.BitmapCache;
import app.callbacks.TargetResultCallback;
import app.db.ops.DialogHelper;
import app.net.CallbackHolder;
import net.ImageStoreCallback;

import com.gallatec.testcentreclient.act.AppController;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import util.CommonUtils;

public abstract class AppSettings {
	//client parameters
	public static String APP_NAME = "TestCentre";
	/**
	 * Raw mirror of the saved settings, filled by saveSettings under the keys seat_number,
	 * refresh_interval, business_name, business_address and ip; nothing in this class reads it
	 * back.
	 */
	public static HashMap settingsMap = new HashMap();
	public static String deviceCode = "";
	public static String deviceName = "";
	public static String uniqueName = "";
	public static String seatNumber = "";
	public static String deviceIp = "";
	/**
	 * Overwritten by applySettings from the server's refresh_interval and stored as an int
	 * preference; 30 applies until then.
	 */
	public static int refreshInterval = 30;
	public static String businessName = "";
	public static String businessAddress = "";
	public static String serverIp = "";
	public static boolean connected = false;
	public static boolean ongoingExam = false;
	/**
	 * When true, loadBusinessLogo reports TRUE to its callback at once and sends no request;
	 * nothing in this class sets it.
	 */
	public static boolean logoLoaded = false;
	public static String lectureFolder = "";
	public static String testFolder = "";
	public static String contentFolder ="";
	public static String photoFolder = "";
	public static String correctionFolder = "";
	
	/**
	 * Must run on the main thread: the Looper check throws IllegalStateException, but only after
	 * the shared request queue and image loader may already have been created on AppController.
	 */
	public static void loadBusinessLogo(TargetResultCallback callback){
		if(logoLoaded) { if(callback != null) callback.onResult(Boolean.TRUE); return; }

		String logoURL = buildBaseUrl(false) + "simages/business_logo.png";
		CallbackHolder holder = new CallbackHolder();
		TargetResultCallback wrappedCallback = new TargetResultCallback(11, callback);
		ImageStoreCallback imageStoreCallback = new ImageStoreCallback(holder, wrappedCallback, 0);
		AppController controller = AppController.getInstance();
		// The queue and loader are created on first use and stored on the AppController singleton,
		// so later callers reuse the same instances and bitmap cache.
		if (controller.requestQueue == null) {
			controller.requestQueue = DialogHelper.createRequestQueue(controller.getApplicationContext());
		}
		RequestQueue queue = controller.requestQueue;
		if (controller.imageLoader == null) {
			controller.imageLoader = new ImageLoader(queue, new BitmapCache());
		}
		ImageLoader loader = controller.imageLoader;
		CallbackHolder listener = new CallbackHolder(imageStoreCallback);
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be invoked from the main thread.");
		}
		// ImageLoader.get serves the logo from its memory cache (key "#W0#H0#S7" + URL) when it is
		// there; otherwise it joins a pending request for the same key or queues a new RGB_565
		// ImageRequest. Either way the listener receives the result.
		loader.get(logoURL, listener, 0, 0, scaleType);
	}
	
	/**
	 * Each value is stored twice, in settingsMap and in the private preferences, under different
	 * keys (seat_number versus _seat_no_, for example). Each commit writes synchronously on the
	 * calling thread. Only seat number, refresh interval, business name, business address and
	 * server IP are kept, not the device fields.
	 */
	public static void saveSettings() {
		settingsMap.put("seat_number", seatNumber);
		settingsMap.put("refresh_interval", refreshInterval);
		settingsMap.put("business_name", businessName);
		settingsMap.put("business_address", businessAddress);
		settingsMap.put("ip", serverIp);
		SharedPreferences preferences = AppController.getInstance().getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString("_seat_no_", seatNumber);
		editor.commit();
		editor.putInt("_refresh_interval_", refreshInterval);
		editor.commit();
		editor.putString("_business_name_", businessName);
		editor.commit();
		editor.putString("_business_address_", businessAddress);
		editor.commit();
		editor.putString("_ip_address_", serverIp);
		editor.commit();
	}
	
	public static String getWifiIp() {
		String ip = "";
		int int_ip;
		WifiManager wifiManager = (WifiManager) AppController.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int_ip = wifiInfo.getIpAddress();
			// getIpAddress holds the first octet in the lowest byte, so masking from the low end
			// outward gives dotted order; for example 0x0101A8C0 becomes 192.168.1.1.
			ip = String.format("%d.%d.%d.%d", (int_ip & 0xff), (int_ip >> 8 & 0xff), (int_ip >> 16 & 0xff), (int_ip >> 24 & 0xff));
		}
		return ip;
	}
	
	public static String buildBaseUrl(boolean includeClientSuffix) {
		//build the base url here
		
		String CLIENT_REQUEST_PATH = "client/";
		
		String serverIp = AppSettings.serverIp;
		if(serverIp == null || serverIp.length() == 0){
			serverIp = "testcentre-pc";
		}else{
			serverIp = AppSettings.serverIp;
		}
		
		String PREVIEW_PORT = "93";
		String BASE_URL = "http://" + serverIp + ":" + PREVIEW_PORT + "/";
		if(includeClientSuffix){
			BASE_URL = BASE_URL + CLIENT_REQUEST_PATH;
		}
		return BASE_URL;
	}

	public static HashMap buildRequestParams(){
		// Replaces deviceIp with the Wi-Fi address when it is empty or holds "0.0.0.0", what
		// getWifiIp gives without Wi-Fi. This changes the static field, not only the returned map.
		if(CommonUtils.isEmpty(AppSettings.deviceIp) || AppSettings.deviceIp.equals("0.0.0.0")){
			AppSettings.deviceIp = getWifiIp();
		}
		HashMap paramsMap = new HashMap();
		paramsMap.put("seat_number", AppSettings.seatNumber);
		paramsMap.put("code", AppSettings.deviceCode);
		paramsMap.put("name", AppSettings.deviceName);
		paramsMap.put("unique_name", AppSettings.uniqueName);
		paramsMap.put("ip", AppSettings.deviceIp);
		// The exam flag goes out as 1 or 0 rather than a boolean, and category is the same fixed
		// value on every request.
		paramsMap.put("ongoing_exam", AppSettings.ongoingExam?1:0);
		paramsMap.put("category", "ANDROID");
		return paramsMap;
	}

	/**
	 * Only keys present in dataMap overwrite fields, so a partial map keeps earlier values; a
	 * present key mapped to null throws NullPointerException at toString. saveSettings then stores
	 * all five settings, including the unchanged seat number and server IP.
	 */
	public static void applySettings(final Map dataMap) {
		if(dataMap.containsKey("client_version")){
			dataMap.get("client_version").toString();
		}

		if(dataMap.containsKey("id")){
			CommonUtils.toInt(dataMap.get("id"));
		}
		
		if(dataMap.containsKey("business_name")){
			businessName = dataMap.get("business_name").toString();
		}
		
		if(dataMap.containsKey("business_address")){
			businessAddress = dataMap.get("business_address").toString();
		}

		if(dataMap.containsKey("refresh_interval")){
			refreshInterval = CommonUtils.toInt(dataMap.get("refresh_interval"));
		}

		saveSettings();
	}
}
