/*
 * Builds a CompletionStats summary for a course's materials from their activity rows and test
 * records, then hands it to a callback. The work is split over lifecycle hooks. onPause queries
 * the test records, folds each material into the totals and stores the result in summaryHolder[0].
 * onStop then passes that slot to the callback, so onPause has to run first or the callback sees
 * whatever the slot already held. onStart does nothing.
 */
package app.classroom;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.math.LifecycleCallbacks;
import app.math.ResultCallback;
import exam.ContentItem;

public final class LectureSummaryLoader implements LifecycleCallbacks {

    public final String courseCode;
    public final List<String> materialCodes;
    public final List<ContentItem> materials;
    public final Map<ContentItem, LectureActivityTable> activityByMaterial;
    public final CompletionStats[] summaryHolder;
    public final ResultCallback callback;

    public LectureSummaryLoader(String courseCode, ArrayList<String> materialCodes, String semester,
                                ArrayList<ContentItem> materials, Map<ContentItem, LectureActivityTable> data,
                                CompletionStats[] result, ResultCallback callback) {
        super();
        this.courseCode = courseCode;
        this.materialCodes = materialCodes;
        this.materials = materials;
        this.activityByMaterial = data;
        summaryHolder = result;
        this.callback = callback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        AppDB db = AppDB.getDatabase();
        ArrayList<LectureTestTable> tests = db.getLectureTestDao().findByLectureAndMaterials(courseCode, materialCodes);
        // Keyed by MaterialCode; if two records share a code, the later one in the query result
        // replaces the earlier.
        HashMap<String, LectureTestTable> mapper = new HashMap<>();

        for (LectureTestTable test : tests) {
            mapper.put(test.MaterialCode, test);
        }

        CompletionStats stats = new CompletionStats();
        // materialCount counts every material, including those with no activity row, so the
        // average at the end treats them as zero completion.
        stats.materialCount = materials.size();
        for (ContentItem material : materials) {
            final String code = material.getCode();

            // hanya content yg statistiknya tercatat di tabel LectureActivity
            if( activityByMaterial.containsKey(material) ) {
                LectureActivityTable content = activityByMaterial.get(material);

                stats.completionLevel += content.CompletionLevel;
                stats.activeTime += content.ActiveTimeSpent;
                stats.timeSpent += content.TimeSpent;

                ////////////////////////// material type stats ///////////////////////
                String type = material.type;
                if( type.equalsIgnoreCase("FILE") ) {
                    ++stats.fileCount;
                    stats.pageCount += material.fileAttribute.PageCount;
                    // Only videos record watch time, so only their length counts here.
                    if (material.fileAttribute.IsVideo()) stats.videoDuration += material.fileAttribute.Duration;
                }
                else {
                    // Any type other than FILE, in any letter case, is counted as a test and read
                    // through testAttribute.
                    ++stats.testCount;
                    stats.totalScore += material.testAttribute.ObtainableMark;
                }

                ////////////////////////// material completion stats /////////////////////
                if( content.CompletionLevel >= 100 ) {
                    // Reached only at a level of 100 or more; a level of 99 leaves the material
                    // counted but not completed.
                    if( type.equalsIgnoreCase("FILE") )
                        ++stats.completedFiles;
                    else
                        ++stats.completedTests;
                }

                //////////////////// material activity stats ////////////////////////////
                PageProgress state = new PageProgress(content.StateData);
                stats.pagesViewed += state.pageViewCount;
                // watch_time is kept in ms; the report compares it with Duration in seconds.
                stats.watchTime += state.watchTime / 1000;


                // Attempt scores add up only for materials that have both an activity row and a
                // test record under the same code.
                if( mapper.containsKey(code) ) {
                    LectureTestTable record = mapper.get(code);
                    stats.firstAttemptScore += record.FirstScore;
                    stats.bestAttemptScore += record.BestScore;
                }
            }

        }
        // Turns the summed levels into an average over all materials: for example, levels 100 and
        // 50 with three materials give 150 / 3 = 50. The check keeps an empty list from dividing
        // by zero.
        if (stats.materialCount > 0) stats.completionLevel /= stats.materialCount;
        summaryHolder[0] = stats;
    }

    @Override
    public void onStop() {
        if(callback != null)
            callback.onResult( summaryHolder[0] );
    }
}
