/*
 * Holds one candidate's test sitting, built from a map with info, cbt and config sections, and
 * sends it to the server. submit clears AppSettings.ongoingExam, then branches on online. Offline
 * sends the full exam map signed to test/submit, with the reply handled by TestActionCallback kind
 * 0. Online saves a local cache file and then uploads progress through upload, whose reply goes to
 * UploadResultCallback. attachCapture adds a scaled camera frame to either payload when the
 * settings ask for candidate snapshots.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import app.db.ops.DialogHelper;
import app.exam.TestSettings;
import app.math.CameraController;
import app.math.ResultCallback;
import app.net.ApiClient;
import app.settings.AppSettings;
import app.cache.CacheEntry;
import exam.ExamSession;
import util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TestSession
{
    public static TestSession instance;

    public boolean online = false;

    public CandidateInfo info = null;

    public ExamSession cbtData = null;

    public TestSettings config = null;

    public String centreId = "";

    public String testType = "";

    public int mode = 0;

    public final void submit(Context context,ResultCallback callback)
    {
        AppSettings.ongoingExam = false;

        if(!online)
        {
            LinkedHashMap cbtObj = cbtData.toMap();

            // Embed the test code within the test data
            cbtObj.put("test_code", info.testCode);

            // Here the capture goes into cbtObj, so it travels inside test_data rather than at the
            // payload's top level.
            attachCapture(cbtObj);

            ApiClient apiClient = new ApiClient();

            HashMap payload = new HashMap<>();
            payload.put("test_code",info.testCode);
            payload.put("test_data",cbtObj);

            apiClient.sendSigned("test/submit", payload, new TestActionCallback(this,context,callback,0));
        }
        else
        {
            Map progress = cbtData.toProgressMap();

            // Embed the test code within the test data
            progress.put("test_code", info.testCode);

            PollingScheduler scheduler = PollingScheduler.getInstance();

            HashMap cache = scheduler.cache;

            //----- Save a local copy -----
            if(cache.containsKey("online_test"))
            {
                cache.remove("online_test");
            }

            saveLocalCopy();

            // silent true gives no progress dialog, and on success the callback receives true; a
            // failure shows UploadResultCallback's retry dialog instead.
            upload(context,()->
            {
                if(callback != null)
                {
                    callback.onResult(true);
                }
            },true);
        }
    }

    /**
     * Study sessions are never cached. The file is named from the CacheEntry name plus ".txt" in
     * AppSettings.testFolder, and a file of the same name is overwritten. Any failure while
     * writing is swallowed. UploadResultCallback later deletes testType plus ".txt" from this same
     * folder.
     */
    public final void saveLocalCopy()
    {
        if(cbtData.isStudy())
        {
            return;
        }

        String subfolder = AppSettings.testFolder;

        //----- Create a cache file -----
        HashMap data = new HashMap<>();

        // The info, config and cbt section names match those the constructor reads back.
        data.put("info", info.toMap());

        HashMap configMap = new HashMap<>();
        configMap.put("test_include_user_column", config.includeUserColumn);
        configMap.put("test_allow_logout", config.allowLogout);
        configMap.put("test_calculator", config.calculator);
        configMap.put("test_quick_view", config.quickView);
        configMap.put("test_full_screen", config.fullScreen);
        configMap.put("test_mode", config.mode);
        configMap.put("test_obtainable_mark", config.obtainableMark);
        configMap.put("test_obtainable_mark_type", config.obtainableMarkType);
        configMap.put("test_negative_mark", config.negativeMark);
        configMap.put("test_min_time_to_submit", config.minTimeToSubmit);
        configMap.put("test_snap_candidate", config.snapCandidate);

        data.put("config",configMap);

        data.put("cbt",cbtData.toMap());

        data.put("date",CommonUtils.currentDate());

        CacheEntry entry = new CacheEntry(data, testType);

        try
        {
            String cacheFileName = entry.name;

            String json = entry.toJson();

            String f = CommonUtils.joinPath(subfolder,cacheFileName + ".txt");

            File cacheFile = new File(f);

            try(FileOutputStream fos = new FileOutputStream(cacheFile))
            {
                // getBytes encodes with the platform default charset.
                byte[] buffer = json.getBytes();

                fos.write(buffer);
            }
        }
        catch(Exception consumed)
        {
        }
    }

    /**
     * silent true means no progress dialog. It is also passed as keepDialog, so the callback
     * does not dismiss anything.
     */
    public final void upload(Context context,Runnable onDone,boolean silent)
    {
        // Stays null when silent; UploadResultCallback checks for null before dismissing.
        AlertDialog dialog = null;

        if(!silent)
        {
            dialog = DialogHelper.showProgress(context);
        }

        ApiClient apiClient = new ApiClient();

        Map progress = cbtData.toProgressMap();

        // The test code goes under both test_code and code, and regno appears inside test_data and
        // again at the top level.
        progress.put("test_code",info.testCode);
        progress.put("code",info.testCode);
        progress.put("regno",info.regno);

        HashMap payload = new HashMap<>();
        payload.put("test_data", progress);
        payload.put("regno",info.regno);
        payload.put("test_code",info.testCode);

        // attachCapture may rewrite regno and test_code with the same values, and it runs before
        // centre_id is added.
        attachCapture(payload);

        payload.put("centre_id",centreId);

        String endpoint = "https://www.examhost.example/restapi/testcentre/test_submit";

        apiClient.sendWithChecksum(endpoint,payload,new UploadResultCallback(this,silent,dialog,context,onDone));
    }

    /**
     * Does nothing unless snapCandidate is set, a CameraController instance exists and it holds a
     * last frame.
     */
    public final void attachCapture(Map map)
    {
        if(config.snapCandidate)
        {
            CameraController camera = CameraController.instance;

            if(camera != null)
            {
                Bitmap bmp = camera.lastFrame;

                if(bmp != null)
                {
                    int originalWidth = bmp.getWidth();
                    int originalHeight = bmp.getHeight();

                    int maxDimension = 512;

                    // Scales so the longer side becomes 512 while keeping the aspect ratio. A
                    // 1280x720 frame gives ratio min(0.4, 0.711) = 0.4, so 512x288. Smaller frames
                    // are enlarged: 320x240 gives ratio 1.6, so 512x384.
                    float ratio = Math.min((float) maxDimension / originalWidth,(float) maxDimension / originalHeight);

                    // Math.max keeps each side at least 1 pixel for very thin frames, where the
                    // product would truncate to 0.
                    int targetWidth = Math.max(1,(int) (originalWidth * ratio));
                    int targetHeight = Math.max(1,(int) (originalHeight * ratio));

                    Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth,targetHeight,Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(scaledBitmap);

                    Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
                    Rect destRect = new Rect(0,0,targetWidth,targetHeight);

                    canvas.drawBitmap(bmp,srcRect,destRect,null);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality value of 100 has no effect.
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG,100,baos);

                    byte[] byteArray = baos.toByteArray();

                    map.put("capture",Base64.encodeToString(byteArray,Base64.DEFAULT));
                    map.put("regno",info.regno);
                    map.put("test_code",info.testCode);
                }
            }
        }
    }

    /**
     * Each section must be present; a missing info section makes fromMap throw.
     */
    public TestSession(Map map, boolean online)
    {
        Map infoMap = (Map)map.get("info");
        Map cbtMap = (Map)map.get("cbt");
        Map configMap = (Map)map.get("config");

        this.online = online;

        info = new CandidateInfo();
        info.fromMap(infoMap);

        cbtData = new ExamSession(cbtMap);
        config = new TestSettings(configMap);
    }
}
