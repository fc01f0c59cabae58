/*
 * Moves the lecture screen through the session's filtered item list, or opens the topic menu,
 * depending on the action code fixed at construction. A move asks the host activity to open the
 * neighbouring item.
 */
package app.classroom;

import android.view.View;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import java.util.ArrayList;

import exam.ContentItem;
import exam.LectureItem;

/**
 * implements an on click listener for the navigation buttons
 */
public final class NavClickListener implements View.OnClickListener {

    public final int action;
    public final LectureMaterialFragment owner;

    public NavClickListener(LectureMaterialFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            /* next button */
            case 0: {
                LectureItem lectureItem = ((ClassroomSubjectActivity) owner.host).navigator.selection;
                ArrayList<ContentItem> items = ((ClassroomSubjectActivity) owner.host).navigator.lectureItems;
                ContentItem item = lectureItem.getCurrentItem();
                // Stays put on the last item and when the list has one item or none; an item
                // missing from the list gives index -1, so next opens the first item.
                int index = items.indexOf(item);
                int limit = items.size();
                if (index == limit - 1 || limit <= 1) {
                    return;
                }

                item = items.get(index + 1);
                ((ClassroomSubjectActivity) owner.host).openLecture(item);
                break;
            }
            /* previous button */
            case 1: {
                ContentItem item = ((ClassroomSubjectActivity) owner.host).navigator.selection.getCurrentItem();
                ArrayList<ContentItem> items = ((ClassroomSubjectActivity) owner.host).navigator.lectureItems;
                int index = items.indexOf(item);
                // Stays put on the first item, outside the filtered list (index -1), and when the
                // list has one item or none.
                if (index <= 0 || items.size() <= 1) return;
                item = items.get(index - 1);
                ((ClassroomSubjectActivity) owner.host).openLecture(item);
                break;
            }
            // Any other action code, which this fragment sets to 2, shows the topic menu.
            default:
                owner.showMenu();
        }
    }
}
