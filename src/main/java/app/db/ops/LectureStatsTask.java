/*
 * Gathers completion figures for one lecture's materials from the lecture activity rows and hands
 * them back through a callback. onPause does the database work: it fetches the matching
 * activities, builds a CompletionStats and stores it in the first slot of the caller's results
 * array. onStop passes that slot to the callback, so onPause must run first or the callback gets
 * whatever the slot held before.
 */
package app.db.ops;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureActivityTable;

import app.classroom.CompletionStats;
import app.math.LifecycleCallbacks;
import app.math.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class LectureStatsTask implements LifecycleCallbacks {
    public final String lectureCode;
    public final List materialCodes;
    public final CompletionStats[] results;
    public final ResultCallback callback;

    public LectureStatsTask(String lectureCode, List materialCodes, String regno, CompletionStats[] results, ResultCallback callback) {

        this.lectureCode = lectureCode;
        this.materialCodes = materialCodes;
        this.results = results;
        this.callback = callback;
    }

    @Override
    public void onStop() {

        if (callback != null) {
            callback.onResult(results[0]);
        }
    }

    @Override
    public void onPause() {


        ArrayList activities = AppDB.getDatabase()
                .getLectureDao().findByLectureAndMaterials(
                        lectureCode,
                        materialCodes);

        CompletionStats rstats = new CompletionStats();
        // count is the number of matching rows; with no rows the loop does nothing and the
        // division below is skipped, so there is no divide by zero.
        rstats.count = activities.size();
        for (Object obj : activities) {
            LectureActivityTable activity = (LectureActivityTable) obj;
            // Only completion level is averaged afterwards; time spent and active time stay as
            // totals. For example, rows with completion 40 and 60 give a sum of 100, then 100 / 2
            // = 50.
            rstats.completionLevel += activity.CompletionLevel;
            rstats.timeSpent += activity.TimeSpent;
            rstats.activeTime += activity.ActiveTimeSpent;
        }

        // average completion over all matching activities
        if (activities.size() > 0)
            rstats.completionLevel = rstats.completionLevel / activities.size();

        // Writing into the shared array is how the result leaves this method, since onPause
        // returns nothing.
        results[0] = rstats;
    }

    @Override
    public void onStart() {

    }
}
