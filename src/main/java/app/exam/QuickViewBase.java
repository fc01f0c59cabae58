package app.exam;

import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.db.ops.DialogHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenvotro.nicev.NiceRoundLabel;
import com.gallatec.testcentreclient.R;
import exam.ExamSession;
import exam.Question;
import app.tasks.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for the question overview sheet. Subclasses keep per-question answer state and show, hide
 * or select items; the inflated root is later used as popup content.
 */
public abstract class QuickViewBase {
    public static final int ACCENT_COLOR = Color.parseColor("#E1BEE7");
    public static final int COLUMN_COUNT = 2;
    public static final int BOX_SIZE = 56;

    public final NiceRoundLabel attemptedBox;
    public final LinearLayout root;
    public final LinearLayout itemContainer;
    public final TaskRunner host;
    /**
     * Stays null until first opened; the opener then creates it and reuses it.
     */
    public BottomSheetDialog popup = null;
    /** The tiles of each subject's grid (addSubjectGrid), by subject. */
    public final HashMap<String, ArrayList<NumberCircleView>> items = new HashMap<>();
    public NumberCircleView focusedItem = null;

    public QuickViewBase(TaskRunner host, HashMap questionCounts) {
        this.host = host;
        // Inflated without a parent so root can be placed into the dialog later.
        this.root = (LinearLayout) LayoutInflater.from(host.getActivity()).inflate(R.layout.em_quick_view, null);
        this.attemptedBox = root.findViewById(R.id.attempted_no_box);
        this.itemContainer = root.findViewById(R.id.item_container);
    }

    public abstract void setAnswerState(int questionIndex, String subject);
    public abstract void refreshItem(String key, int index, Question question, boolean showMarks);
    public abstract void showItem(String key, int index, Question question, boolean showMarks);
    public abstract Pair getSummary();
    public abstract void selectQuestion(int questionIndex);

    /**
     * Builds one numbered circle with separate colors for focused, attempted (ACCENT_COLOR) and
     * unattempted states.
     */
    public final NumberCircleView createQuestionButton(int questionIndex) {
        AppCompatActivity activity = host.getActivity();
        // 10 dp in pixels: density 2.0 gives a radius of 20.
        int radius = (int) (DialogHelper.getDensity() * 10.0F);
        NumberCircleView button = new NumberCircleView(activity);
        button.setNumber(questionIndex);
        button.setFocusColor(ContextCompat.getColor(activity, R.color.colorBlue));
        button.setAttemptColor(ACCENT_COLOR);
        button.setUnattemptColor(ContextCompat.getColor(activity, R.color.whiteSmoke));
        button.setRadius(radius);
        button.setTextSize(15.0F);
        button.setMarkTextSize(12.0F);
        return button;
    }

    /**
     * Adds a block titled with the subject and holding tiles 1 to count, in rows of as many
     * BOX_SIZE dp boxes as fit the screen width (at least COLUMN_COUNT). The tiles are kept in
     * items under the subject and each jumps to its question through JumpClickListener with the
     * given action.
     */
    public final LinearLayout addSubjectGrid(String subject, int count, int action) {
        AppCompatActivity activity = host.getActivity();
        ArrayList<NumberCircleView> tiles = new ArrayList<>();
        items.put(subject, tiles);
        int box = (int) (DialogHelper.getDensity() * BOX_SIZE);
        int gap = box / 8;
        int columns = Math.max(COLUMN_COUNT, activity.getResources().getDisplayMetrics().widthPixels / box - 1);
        LinearLayout block = new LinearLayout(activity);
        block.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(subject);
        block.addView(title);
        LinearLayout row = null;
        for (int n = 1; n <= count; n++) {
            if ((n - 1) % columns == 0) {
                row = new LinearLayout(activity);
                block.addView(row);
            }
            NumberCircleView tile = createQuestionButton(n);
            tile.setOnClickListener(new JumpClickListener(this, tile, subject, n - 1, action));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(box - 2 * gap, box - 2 * gap);
            params.setMargins(gap, gap, gap, gap);
            row.addView(tile, params);
            tiles.add(tile);
        }
        itemContainer.addView(block, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return block;
    }

    /**
     * Marks tile questionIndex (1-based) of the subject attempted or not, as its question is.
     */
    public final void markAttempted(int questionIndex, String subject) {
        Question question = session().subjectMap.get(subject).questions.get(questionIndex - 1);
        items.get(subject).get(questionIndex - 1).setAttempted(question.isAttempted());
        updateCaption();
    }

    /**
     * Full refresh of one tile: attempted state, and the score band with the time spent when
     * showMarks is set.
     */
    public final void refreshTile(String key, int index, Question question, boolean showMarks) {
        NumberCircleView tile = items.get(key).get(index - 1);
        tile.setAddMark(showMarks);
        tile.setScore((float) question.score());
        tile.setTimeSpent(question.time);
        tile.setAttempted(question.isAttempted());
        updateCaption();
    }

    /**
     * Moves the focus to tile questionIndex (1-based) of the subject.
     */
    public final void focus(String subject, int questionIndex) {
        if (focusedItem != null) focusedItem.setIsFocused(false);
        focusedItem = items.get(subject).get(questionIndex - 1);
        focusedItem.setIsFocused(true);
    }

    /**
     * Shows getSummary, attempted/total, in the sheet's label.
     */
    public final void updateCaption() {
        Pair summary = getSummary();
        attemptedBox.setText("  Attempted: " + summary.first + "/" + summary.second + "  ");
    }

    public final ExamSession session() {
        return ((ExamHandler) host.owner).host.getTestState();
    }
}
