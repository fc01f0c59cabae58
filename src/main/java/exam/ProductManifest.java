/*
 * Reads a product's manifest from the season folder's "res" directory, decrypts it with a fixed
 * key and parses it as JSON. It then builds one ContentConfig for each entry of the list stored as
 * a JSON string under "data". Each entry is handed over as the descriptor JSON with the "res"
 * directory as product root, so package paths are relative to that directory.
 */
package exam;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.calc.FileUtil;
import app.db.ops.DialogHelper;
import util.CommonUtils;

public final class ProductManifest {
    /**
     * Holds the ContentConfig objects in manifest order; it is assigned only inside the try, so
     * any failure aborts construction instead of leaving a partial list.
     */
    public ArrayList contentList;

    public ProductManifest(String contentsFolderPath, String seasonFolder) {
        String resourceDir = CommonUtils.joinPath(contentsFolderPath, seasonFolder, "res");
        String encrypted = FileUtil.readTextOrBase64(CommonUtils.joinPath(resourceDir, "mconf.tdl"), true);
        // Any failure, before the loop or in one entry, is thrown on to the caller with its cause.
        try {
            String json = DialogHelper.decrypt(encrypted, "CHANGEME", "CHANGEME");
            Gson gson = new Gson();
            Map jsonS = new LinkedHashMap();
            jsonS = (Map) gson.fromJson(json, jsonS.getClass());
            String contentsJson = (String) jsonS.get("data");
            if (jsonS.containsKey("ProductName")) {
                String productName = (String) jsonS.get("ProductName");
            }
            if (jsonS.containsKey("ProductShortName")) {
                String productShort = (String) jsonS.get("ProductShortName");
            }
            if (jsonS.containsKey("ProductVersion")) {
                String productVersion = (String) jsonS.get("ProductVersion");
            }
            if (jsonS.containsKey("AuthorID")) {
                String authorId = (String) jsonS.get("AuthorID");
            }
            if (jsonS.containsKey("Password")) {
                String decryptionKey = (String) jsonS.get("Password");
            }
            if (jsonS.containsKey("LicensedServer")) {
                String server = ((String) jsonS.get("LicensedServer")).replace(" ", "");
            }
            if (jsonS.containsKey("Syllabus")) {
                String syllabusName = (String) jsonS.get("Syllabus");
            }
            // "data" must be a string holding a JSON array of strings, because the value is cast
            // to String and each element is cast to String again before ContentConfig parses it.
            List contentsFileNames = (List) gson.fromJson(contentsJson, new ArrayList().getClass());
            this.contentList = new ArrayList();
            Iterator fileIt = contentsFileNames.iterator();
            while (fileIt.hasNext()) {
                String fileName = (String) fileIt.next();
                ContentConfig pkg = new ContentConfig(fileName, resourceDir);
                this.contentList.add(pkg);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
