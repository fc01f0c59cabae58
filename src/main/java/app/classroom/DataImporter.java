/*
 * Turns an imported data map into in-memory classes and a stored candidate record, then saves any
 * activity and test rows to their tables. importData replaces the class list on every call and
 * persists the candidate. It queues a photo download only when the file is missing locally.
 * findClass later searches that list by content code, so it sees only the classes from the latest
 * import.
 */
package app.classroom;

import android.content.Context;

import app.imageloader.PathParser;
import app.settings.AppSettings;
import util.CommonUtils;

import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the imported classes and candidate record.
 */
public final class DataImporter {

    public static DataImporter instance;

    public ArrayList<ClassInfo> classes = new ArrayList<>();
    public CandidateTable candidate = null;
    public String selectedClass = "";

    public final void importData(Context context, Map<String, Object> data) {
        /* parse classes */
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("classes");

        // A fresh list replaces the old one, so classes from an earlier import are dropped rather
        // than merged; the "classes" key must hold a list of maps.
        this.classes = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            this.classes.add(new ClassInfo(row));
        }

        // The candidate is saved with InsertOrUpdate before the photo check, which reads its Photo
        // field.
        this.candidate = new CandidateTable((Map<String, Object>) data.get("candidate"));
        CandidateTable.InsertOrUpdate(this.candidate);

        // The photo is fetched only when it is not already in the Photo folder (AppSettings.photoFolder).
        // The URL is the base URL, then "Files/Photo/", then the photo name.
        if (this.candidate.HasPhoto()) {
            File file = new File(AppSettings.photoFolder, this.candidate.Photo);
            if (!file.exists()) {
                String baseUrl = AppSettings.buildBaseUrl(false);
                baseUrl += "Files/Photo/";
                String fileUrl = baseUrl + this.candidate.Photo;
                file.getAbsolutePath();
                // The target File goes to the PathParser callback with this importer, giving the
                // downloaded data its destination under the photo folder.
                CommonUtils.downloadFile(context, fileUrl, new PathParser(this, file, 7));
            }
        }

        // Activity and test rows are optional: each list is saved only when its key is present,
        // and all rows are converted first so one InsertOrUpdate call receives the whole batch.
        if (data.containsKey("activity_table")) {
            List<Map<String, Object>> activityRows = (List<Map<String, Object>>) data.get("activity_table");

            ArrayList<LectureActivityTable> activityTables = new ArrayList<>();
            for (Map<String, Object> row : activityRows) {
                activityTables.add(new LectureActivityTable(row));
            }
            LectureActivityTable.InsertOrUpdate(activityTables);
        }

        if (data.containsKey("test_table")) {
            List<Map<String, Object>> testRows = (List<Map<String, Object>>) data.get("test_table");

            ArrayList<LectureTestTable> testTables = new ArrayList<>();
            for (Map<String, Object> row : testRows) {
                testTables.add(new LectureTestTable(row));
            }
            LectureTestTable.InsertOrUpdate(testTables);
        }
    }

    /**
     * Matches on contentCode, not on the code field; the first match wins, and null means no class
     * has that code, as when classes is still empty.
     */
    public final ClassInfo findClass(String classCode) {
        for (ClassInfo classInfo : this.classes) {
            if (classInfo.contentCode.equals(classCode)) {
                return classInfo;
            }
        }
        return null;
    }

}
