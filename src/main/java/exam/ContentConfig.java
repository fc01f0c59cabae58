/*
 * Builds one content package's configuration from a JSON descriptor string. It resolves the
 * package folder under the product root, derives a short key from the descriptor's "mergeinfo"
 * value, then decrypts the package's settings file with that key and parses the result as JSON.
 * Non-empty "objective" and "theory" strings in those settings become question banks that are
 * given this object, so basePath and decryptionKey are both assigned before either bank is built.
 * A lecture-notes object is added only when the settings hold a "learn" key, with a separate key
 * derived from the same "mergeinfo" value.
 */
package exam;

import com.google.gson.Gson;
import com.gallatec.testcentreclient.act.AppController;

import java.util.LinkedHashMap;
import java.util.Map;

import app.calc.FileUtil;
import app.db.ops.DialogHelper;
import util.CommonUtils;

public final class ContentConfig {
    /**
     * Product root joined with the descriptor's "path", whose backslashes are turned into forward
     * slashes first.
     */
    public final String basePath;
    /**
     * First 8 characters of the digest of the character-code string built from "mergeinfo"; it is
     * passed as both the key and the second argument when decrypting the settings file, and
     * sections read it through their bank.
     */
    public final String decryptionKey;
    public QuestionBank theoryPart = null;
    public QuestionBank objectivePart = null;
    public LectureNotes learnContent = null;

    public ContentConfig(String jsonData, String productRoot) {
        AppController.getInstance().getApplicationContext();
        Map cfg = new LinkedHashMap();
        Gson gson = new Gson();
        cfg = (Map) gson.fromJson(jsonData, cfg.getClass());
        if (cfg.containsKey("icon") && cfg.get("icon") != "") {
            FileUtil.loadBitmap(CommonUtils.joinPath(productRoot, "misc", (String) cfg.get("icon")));
        }
        Integer.valueOf((String) cfg.get("questioncount")).intValue();
        Integer.valueOf((String) cfg.get("objective_questioncount")).intValue();
        Integer.valueOf((String) cfg.get("theory_questioncount")).intValue();
        String rawPath = ((String) cfg.get("path")).replace("\\", "/");
        this.basePath = CommonUtils.joinPath(productRoot, rawPath);
        String settingFile = CommonUtils.joinPath(this.basePath, "ssetting.tds");
        String deviceId = (String) cfg.get("mergeinfo");
        String accessKey = deviceId;
        // Odd positions append the character code, even positions prepend it
        for (int k = 0; k < deviceId.length(); k++) {
            char ch = deviceId.charAt(k);
            // For "ab": k=0 prepends 97, giving "97ab", then k=1 appends 98, giving "97ab98", so
            // the original text stays in the middle.
            if (k % 2 == 1) {
                accessKey = accessKey + (int) ch;
            } else {
                accessKey = ((int) ch) + accessKey;
            }
        }
        this.decryptionKey = DialogHelper.digest(accessKey).substring(0, 8);
        String encrypted = FileUtil.readTextOrBase64(settingFile, true);
        String settingJson = "";
        try {
            // If decryption fails, the failure is thrown on with its cause.
            settingJson = DialogHelper.decrypt(encrypted, this.decryptionKey, this.decryptionKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map settings = (Map) gson.fromJson(settingJson, cfg.getClass());
        String contentName = (String) settings.get("contentname");
        String pkgVersion = (String) settings.get("contentversion");
        String contentId = (String) settings.get("contentid");
        String company = (String) settings.get("companyname");
        String author = (String) settings.get("authorid");
        String revision = (String) settings.get("revision");
        // Boolean.valueOf gives true only for "true" in any letter case, and a missing key gives
        // null and so false.
        Boolean examModeEnabled = Boolean.valueOf((String) settings.get("enableexammode")).booleanValue();
        Boolean examTimeEnabled = Boolean.valueOf((String) settings.get("enableexamtime")).booleanValue();
        Boolean shuffleQuestionEnabled = Boolean.valueOf((String) settings.get("enableshufflequestion")).booleanValue();
        Boolean shuffleOptionEnabled = Boolean.valueOf((String) settings.get("enableshuffleoption")).booleanValue();
        String mode = (String) settings.get("defaultexammode");
        String time = (String) settings.get("defaultexamtime");
        Boolean shufQues = Boolean.valueOf((String) settings.get("defaultshufflequestion")).booleanValue();
        Boolean shufOpt = Boolean.valueOf((String) settings.get("defaultshuffleoption")).booleanValue();
        String user = (String) settings.get("defaultexampleusername");
        if (settings.containsKey("seasonname")) {
            String season = (String) settings.get("seasonname");
        }
        String objectiveJson = (String) settings.get("objective");
        String theoryJson = (String) settings.get("theory");
        // Both "objective" and "theory" must be present, since a null value would throw on
        // length(); an empty string skips that bank and leaves its field null.
        if (objectiveJson.length() > 0) {
            this.objectivePart = new QuestionBank(objectiveJson, this.basePath, this, true);
        }
        if (theoryJson.length() > 0) {
            this.theoryPart = new QuestionBank(theoryJson, this.basePath, this, false);
        }
        if (settings.containsKey("learn")) {
            // The lessons key is the first 32 characters of the digest of "mergeinfo" followed by
            // its upper-case form, so it differs from decryptionKey.
            String lessonKey = DialogHelper.digest(deviceId + deviceId.toUpperCase()).substring(0, 32);
            this.learnContent = new LectureNotes(this.basePath, lessonKey);
        }
    }
}
