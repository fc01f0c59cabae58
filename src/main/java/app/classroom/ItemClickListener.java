/*
 * A single click handler whose mode picks both the behaviour and the types that owner, data and
 * target are cast to. Mode 0 opens a lecture row, but shows a message dialog instead while any of
 * its files are missing. Mode 1 reads the tapped topic key. Any other mode shows a result slip for
 * an exam summary. Callers must pass objects of the types each mode casts to, or onClick throws
 * ClassCastException.
 */
package app.classroom;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.calc.ResultSlipPresenter;
import app.db.ops.DialogHelper;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import exam.ExamSummary;
import exam.LectureItem;
import exam.LectureNotes;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner, data, target;

    public ItemClickListener(Object owner, Object data, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0: {
                // In mode 0, owner and target are both LectureViewHolders; the target gives the
                // row position, and the owner's adapter gives the item.
                int index = ((LectureViewHolder) target).getAdapterPosition();
                LectureItem item = ((LectureViewHolder) owner).adapter.items.get(index);

                if (item.getMissingFiles().size() > 0) {
                    Context context = view.getContext();
                    String classTitle = item.name;
                    DialogHelper.showMessage(context, "You have not downloaded all " + classTitle + " materials", classTitle + " Class",
                            "", null, "Close");
                } else {
                    LectureNotes controller = item.notes;

                    // Records the lecture's position as its notes' current index before the
                    // subject activity starts from the owner row's context.
                    int lectureIndex = controller.items.indexOf(item);
                    controller.index = lectureIndex >= controller.items.size()
                            ? controller.items.size() - 1 : lectureIndex;

                    Intent intent = new Intent(((LectureViewHolder) owner).rootView.getContext(), ClassroomSubjectActivity.class);
                    ((LectureViewHolder) owner).rootView.getContext().startActivity(intent);
                }
                break;
            }
            case 1: {
                int index = ((TopicViewHolder) target).getAdapterPosition();
                String topic = ((TopicViewHolder) owner).adapter.controller.subjectKeys.get(index);
                break;
            }
            default: {

                // Default mode: data must be an ExamSummary, owner a LectureTestViewer whose
                // source is the ClassroomSubjectActivity, and target a String used as the title
                // prefix, so "Quiz 1" gives "Quiz 1 Result".
                ResultSlipPresenter slip = new ResultSlipPresenter((ExamSummary) data, "");

                ClassroomSubjectActivity activity = (ClassroomSubjectActivity) ((LectureTestViewer) owner).source;
                slip.showResultDialog(activity, (String) target + " Result");
            }
        }

    }
}
