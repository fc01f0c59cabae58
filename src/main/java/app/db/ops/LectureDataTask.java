/*
 * Runs one of four lecture lookups chosen by kind, writing the result into caller-supplied
 * containers, then hands that container to a callback. onPause does the database work: kind 0
 * builds per-subject completion stats, kind 1 appends test rows to a list, kind 2 stores one test
 * row in an array slot, and any other kind copies upload data into a map. onStop passes extra for
 * kind 0 and target otherwise, so each kind's container must be of the type onPause wrote.
 */
package app.db.ops;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.classroom.CompletionStats;
import app.classroom.ClassInfo;
import app.math.LifecycleCallbacks;
import app.math.ResultCallback;
import exam.ContentItem;

final public class LectureDataTask implements LifecycleCallbacks {

    ResultCallback callback;
    Object target, extra;
    String lectureCode;
    int kind;

    /**
     * The caller supplies kind and must match the argument types to it. Kind 1 needs a List target
     * and a List<String> extra. Kind 2 needs a LectureTestTable[] with at least one slot and a
     * String extra. Any other kind needs a Map target and a ClassInfo extra.
     */
    public LectureDataTask(Object target, String lectureCode, Object extra,
                           ResultCallback callback, int kind) {
        this.kind=kind;
        this.target=target;
        this.lectureCode=lectureCode;
        this.extra=extra;
        this.callback=callback;
    }

    /**
     * Kind 0 constructor: target maps each subject to its content items, and extra is the caller's
     * subject-to-stats map that onPause fills and onStop returns.
     */
    public LectureDataTask(Map<String, List<ContentItem>> materialWeightage,
                           Map<String, CompletionStats> result,
                           String lectureCode,
                           ResultCallback<Map<String, CompletionStats>> callback) {
        this.kind=0;
        this.target=materialWeightage;
        this.extra=result;
        this.lectureCode=lectureCode;
        this.callback=callback;
    }


    /**
     * Kind 3 constructor; 3 has no case of its own, so it runs the default branch, copying the
     * upload data for classInfo into result.
     */
    public LectureDataTask(ClassInfo classInfo, String lectureCode,
                           Map<String, Object> result,
                           ResultCallback<Map<String, Object>> callback) {
        this.kind=3;
        this.extra=classInfo;
        this.lectureCode=lectureCode;
        this.target=result;
        this.callback=callback;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        AppDB db;
        switch (kind){
            case 0:
                Map<String, String> codes = new HashMap<>();
                Map<String, List<ContentItem>> map = (Map<String, List<ContentItem>>) target;
                for (String subject : map.keySet()) {
                    // codes maps each material code to its subject; a code listed under two
                    // subjects keeps the subject put last.
                    for (ContentItem item : map.get(subject))
                        codes.put(item.getCode(), subject);
                    ((Map<String, CompletionStats>) extra).put(subject, new CompletionStats());
                    ((Map<String, CompletionStats>) extra).get(subject).materialCount =
                            map.get(subject).size();
                }
                db = AppDB.getDatabase();
                List<LectureActivityTable> result =
                        db.getLectureDao().findByLecture(lectureCode);
                for (LectureActivityTable table : result) {
                    if (!codes.containsKey(table.MaterialCode))
                        continue;
                    CompletionStats stats = ((Map<String, CompletionStats>) extra).get(
                            codes.get(table.MaterialCode));
                    // Sums run per stored row, so several rows for one material, such as rows with
                    // different regno values, all add in.
                    stats.completionLevel += table.CompletionLevel;
                    stats.timeSpent += table.TimeSpent;
                    stats.activeTime += table.ActiveTimeSpent;
                }
                // turn the summed completion into an average per material
                for (CompletionStats stats : ((Map<String, CompletionStats>) extra).values()) {
                    if (stats.materialCount == 0)
                        continue;
                    // Example: a subject with materials a, b and c, and stored rows at 60 and 30,
                    // sums to 90, and 90 / 3 gives 30; materials without a row count as zero.
                    // Subjects with no materials are skipped, which avoids dividing by zero.
                    stats.completionLevel = stats.completionLevel / stats.materialCount;
                }
                break;

            case 1:
                db=AppDB.getDatabase();
                ((List<LectureTestTable>)target).addAll(db.getLectureTestDao().
                        findByLectureAndMaterials(lectureCode,
                                (List<String>) extra));
                break;

            case 2:
                db=AppDB.getDatabase();
                ((LectureTestTable[])target)[0]= db.getLectureTestDao().
                        findByCodes(lectureCode, (String)extra);
                break;

            default:
                Map tempMap =
                        LectureActivityTable.GetUploadData((ClassInfo) extra,
                                lectureCode);
                // Copies every entry into the caller's map, overwriting keys already present.
                for(String key:(Set<String>) tempMap.keySet())
                    ((Map)target).put(key, tempMap.get(key));
                break;
        }
    }

    @Override
    public void onStop() {
        switch (kind){
            case 0:
                if(callback!=null)
                    callback.onResult(((Map)extra));
                break;
            case 1:
                if(callback!=null)
                    callback.onResult(((List)target));
                break;
            case 2:
                if(callback!=null)
                    callback.onResult(((LectureTestTable[])target)[0]);
                break;
            default:
                if(callback!=null)
                    callback.onResult(((Map)target));
                break;
        }
    }
}
