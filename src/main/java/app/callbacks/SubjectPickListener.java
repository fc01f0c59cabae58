/*
 * Applies the subject chosen in a picker dialog as the session's subject filter, rebuilds the
 * lecture groups, and keeps a visible lecture open under the new filter.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.classroom.LectureSession;
import exam.ContentItem;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import java.util.ArrayList;
import java.util.List;

public final class SubjectPickListener implements DialogInterface.OnClickListener {
    public final ClassroomSubjectActivity activity;
    public final List subjects;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LectureSession session = activity.navigator;

        // Position 0 clears the filter to show every subject, so the subjects list must hold a
        // placeholder at index 0 and subject names from index 1 on.
        if (which == 0) {

            session.subjectFilter = "";
            session.rebuildGroups();

        } else {
            session.subjectFilter = (String) subjects.get(which);
            session.rebuildGroups();
        }

        ContentItem selection = activity.navigator.selection.current();
        ArrayList lectureItems = activity.navigator.lectureItems;

        // If the filtered list is empty, nothing is opened. If it no longer contains the current
        // selection, its first item is opened; for example, filtering to a subject the open
        // lecture is not in switches to the first lecture in that subject.
        if (lectureItems.size() <= 0 || lectureItems.contains(selection)) {
            return;
        }

        ContentItem item = (ContentItem) lectureItems.get(0);

        activity.openLecture(item);
    }

    // Constructor
    public SubjectPickListener(ClassroomSubjectActivity activity, ArrayList list) {
        this.activity = activity;
        this.subjects = list;
    }
}
