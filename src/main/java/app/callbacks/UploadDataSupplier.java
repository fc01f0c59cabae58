/*
 * Supplies the map to upload, chosen by kind. Kind 0 returns the lecture activity upload data for
 * the activity's selected class and candidate regno; any other kind builds a map from a test
 * session's CBT data.
 */
package app.callbacks;

import app.calc.TestSession;
import app.imageloader.ActionRunnable;
import app.math.DataSupplier;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.db.LectureActivityTable;

import java.util.Map;

public final class UploadDataSupplier implements DataSupplier {
    public final int kind;
    public final Object source;

    @Override
    public final Map getData() {
        switch(kind) {
            case 0:
                ActionRunnable actionRunnable = (ActionRunnable) source;
                // The activity is reached through the ActionRunnable's target, so source must be
                // an ActionRunnable whose target is a ClassroomSubjectActivity.
                ClassroomSubjectActivity act = (ClassroomSubjectActivity) actionRunnable.target;

                Map uploadData = LectureActivityTable.GetUploadData(
                        act.session.findClass(act.session.selectedClass),
                        act.session.candidate.Regno
                );
                return uploadData;

            default:
                TestSession ts = (TestSession) source;
                Map<String, Object> chunk = ts.cbtData.toMap();
                // test_code is added to the map returned by toMap, and that same map is then
                // passed to attachCapture before it is returned.
                chunk.put("test_code", ts.info.testCode);

                ts.attachCapture(chunk);
                return chunk;
        }
    }

    // Constructor
    public UploadDataSupplier(int kind, Object source) {
        this.kind = kind;
        this.source = source;

    }
}
