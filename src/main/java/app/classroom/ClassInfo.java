/*
 * Builds one enrolled class from a map row and turns its "lectures" list into lecture records. The
 * four string fields are read with toString, so each key must be present and non-null.
 * getSubjectNames then lists the subjects of those records in order.
 */
package app.classroom;

import com.gallatec.testcentreclient.db.LectureTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class the candidate is enrolled in, with its lectures.
 */
public final class ClassInfo {
    public String contentCode = "";
    public String contentName = "";
    public String regNo = "";
    /**
     * lectures in this class
     */
    public ArrayList<LectureTable> lectures = new ArrayList<>();
    public String code = "";

    public ClassInfo(Map<String, Object> tab) {
        regNo = tab.get("regno").toString();
        contentCode = tab.get("content_code").toString();

        contentName = tab.get("content_name").toString();
        code = tab.get("code").toString();

        ArrayList<LectureTable> courses = new ArrayList<>();
        List<Map<String, Object>> rows = (List<
                Map<String, Object>
                >) tab.get("lectures");
        // The "lectures" value must be a list of maps; each row becomes one LectureTable, in the
        // same order.
        for (Map<String, Object> row : rows) {
            courses.add(new LectureTable(row));
        }

        this.lectures = courses;
    }

    /**
     * Returns a new list with one Subject per lecture, in lecture order; duplicate subjects are
     * kept.
     */
    public final ArrayList<String> getSubjectNames() {
        ArrayList<String> subjects = new ArrayList<>();
        for (LectureTable classTable : lectures) {
            subjects.add(classTable.Subject);
        }
        return subjects;
    }

}
