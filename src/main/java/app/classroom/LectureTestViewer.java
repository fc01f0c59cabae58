/*
 * Shows the detail page of a lecture test: the test settings as name and value rows, a button to
 * take the test and views for stored attempts. getView inflates the layout and keeps its
 * containers in fields, so it must run before bind. bind fills the detail rows and starts an
 * asynchronous record lookup whose binder is given this viewer. createNameValueRow and
 * createAttemptView build the rows and attempt views.
 */
package app.classroom;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;
import com.google.gson.Gson;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.cqu.LectureTestAttribute;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import app.math.TextReplacer;
import app.db.ops.DialogHelper;
import util.CommonUtils;
import exam.ContentConfig;
import exam.ContentItem;
import exam.ExamSection;
import exam.ExamSummary;

public final class LectureTestViewer extends TextReplacer {

    public LectureTestViewer(ActivityHolder source) {
        super(source);
    }

    @Override
    public View getView() {
        ClassroomSubjectActivity host = (ClassroomSubjectActivity) source;
        View v = LayoutInflater.from(host).inflate(R.layout.lecture_test_material_viewer, null);
        detailContainer = v.findViewById(R.id.detail_container);
        noteView = v.findViewById(R.id.note_view);
        resultInfoContainer = v.findViewById(R.id.result_info_container);
        resultDetailContainer = v.findViewById(R.id.result_detail_container);
        RoundButton takeTestButton = v.findViewById(R.id.take_test_button);
        // Built with code 1; the correction button in createAttemptView gets the same listener
        // type with code 0.
        StartTestClickListener clickListener = new StartTestClickListener(this, 1);
        takeTestButton.setOnClickListener(clickListener);

        return v;
    }
    public ViewGroup detailContainer;
    public TextView noteView;
    public LinearLayout resultInfoContainer, resultDetailContainer;
    @Override
    public void bind(ContentItem material) {
        ClassroomSubjectActivity host = (ClassroomSubjectActivity) source;
        LectureTestAttribute info = material.testAttribute;
        ContentConfig config = host.contentConfig;
        int questionCount = 0;
        // With "ALL" the count comes from the content config. The subject is looked up in the
        // objective or theory part, and the Season's position in its subsets picks an entry of
        // sectionCounts. A missing subject, array or season leaves the count at 0.
        if( info.QuestionNumber.equalsIgnoreCase("ALL") ) {
            ExamSection subject = null;
            if(info.IsObjective) {
                subject = config.objectivePart.findSubject(info.Subject);
            }
            else {
                subject = config.theoryPart.findSubject(info.Subject);
            }

            if(subject != null) {
                String season = info.Season;
                int[] sectionCounts = subject.sectionCounts;
                if (sectionCounts != null) {
                    int i = CommonUtils.indexOf(subject.subsets, season);
                    if (i >= 0 && i < sectionCounts.length) {
                        questionCount = sectionCounts[i];
                    }
                }
            }
        }
        else {
            // Any other text must be a plain integer; Integer.parseInt throws
            // NumberFormatException otherwise.
            questionCount = Integer.parseInt(info.QuestionNumber);
        }

        // Cleared first so binding another test replaces the old rows instead of adding to them.
        detailContainer.removeAllViews();
        resultInfoContainer.removeAllViews();
        resultDetailContainer.removeAllViews();

        DialogHelper.prepare();

        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        ArrayList<LinearLayout> reports = new ArrayList<>();

        reports.add(createNameValueRow("Number of Question",  questionCount + ""));
        // Study mode omits duration and obtainable mark; the pass mark row depends only on pass
        // mode, so for example 70 shows as "70%".
        if( !info.IsStudyMode() ) {
            reports.add(createNameValueRow("Duration", CommonUtils.formatDuration(info.Duration)));
            reports.add(createNameValueRow("Obtainable Mark", info.ObtainableMark + ""));
        }

        if(info.IsPassMode()) {
            reports.add(createNameValueRow("Pass Mark", info.PassMark + "%"));
        }

        int paddingS = (int) host.getResources().getDimension(R.dimen.small_padding);
        // Full width, content height, with small_padding above and below; the same params go to
        // the binder below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        params.setMargins(0, paddingS, 0, paddingS);
        DialogHelper.arrangeViews(detailContainer, reports, 1, params, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // The record is read asynchronously by class code and material code; LectureTestInfoBinder
        // receives this viewer, the test attributes and the row params.
        LectureTestTable.GetAsync(host.navigator.classCode, material.getCode(), new LectureTestInfoBinder(this, info, params));
    }
    @Override
    public void reset() {

    }

    public LinearLayout createNameValueRow(String name, String value) {
        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
        // Inflated without a parent, so the row carries no layout params of its own and callers
        // supply them when adding it.
        LinearLayout row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.name_value_view, null);
        TextView nameLabel = row.findViewById(R.id.name_view);
        NiceRoundLabel valueLabel = row.findViewById(R.id.value_view);
        nameLabel.setText(name);
        valueLabel.setText(value);

        return row;
    }

    /**
     * Builds the view for one attempt from its JSON score report. The test attributes come from
     * the activity's current selection rather than a parameter, so that selection must be the test
     * the report belongs to.
     */
    public View createAttemptView(String scoreReport, String title, boolean allowCorrection, LinearLayout.LayoutParams params) {
        View theView = LayoutInflater.from(resultDetailContainer.getContext()).inflate(R.layout.lecture_test_result_attempt,null);
        TextView titleView = theView.findViewById(R.id.title_view);
        titleView.setText(title);
        ImageView markBox = theView.findViewById(R.id.mark_box);
        RoundButton detailButton = theView.findViewById(R.id.detail_button);
        RoundButton correctionButton = theView.findViewById(R.id.correction_button);
        LinearLayout summaryContainer = theView.findViewById(R.id.result_summary_container);
        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
        ContentItem material = activity.navigator.selection.getCurrent();
        LectureTestAttribute info = material.testAttribute;

        Gson gson = new Gson();
        ExamSummary summary;

        try {
            // Gson parses into a plain HashMap. If parsing, building the summary or scaling fails,
            // the view is returned with only its title set, no rows and no button listeners.
            Map<String, Object> results = gson.fromJson(scoreReport, new HashMap<String, Object>().getClass());
            summary = new ExamSummary(results);
            summary.applyScale(0, info.ObtainableMark);
        }
        catch(Exception ex) {
            return theView;
        }

        // For example, 18 of 25 gives 72.0, which passes a PassMark of 70; a zero scoreMark yields
        // NaN or Infinity instead of throwing, since the division is in double.
        double percent = summary.totalScore * 100.0 / summary.scoreMark;
        int icon;
        boolean hasPassed = (percent >= info.PassMark);
        // Only objective tests with a pass mark show the tick or cross; INVISIBLE keeps the icon's
        // space in the layout.
        if(info.IsObjective && info.PassMark > 0) {
            icon = hasPassed ? R.drawable.ic_correct : R.drawable.ic_wrong;
            markBox.setImageDrawable( ((View) matcher).getContext().getResources().getDrawable(icon) );
        }
        else
            markBox.setVisibility(View.INVISIBLE);

        HashMap<String, String> summaries = new HashMap<>();
        // Both parts are truncated to int, so 17.6 of 25 shows as "17/25".
        summaries.put("Score", (int) summary.totalScore + "/" + (int) summary.scoreMark);
        summaries.put("Time Spent", CommonUtils.formatDuration(summary.totalTime));
        // summary.date is in epoch seconds (UTC); it is shown in the default time zone. "hh" with
        // "a" gives a 12-hour clock, such as "02:30 PM".
        summaries.put("Date", new DateTime(summary.date * 1000L).toString("yyyy-MM-dd hh:mm a"));

        // HashMap iteration order, not the order of the put calls, decides how the three rows are
        // arranged.
        for (String key : summaries.keySet()) {
            summaryContainer.addView(createNameValueRow(key, summaries.get(key)), params);
        }

        detailButton.setOnClickListener(new ItemClickListener(this, summary, title, 2));
        // The correction button stays visible in practice mode, and otherwise only in pass mode
        // when the attempt failed; without allowCorrection it is hidden.
        if(allowCorrection) {
            correctionButton.setOnClickListener(new StartTestClickListener(this, 0));
            if(!info.IsPracticeMode()) {
                if (!info.IsPassMode() || !hasPassed)
                    correctionButton.setVisibility(View.INVISIBLE);
            }
        }
        else
            correctionButton.setVisibility(View.INVISIBLE);

        return theView;
    }
}
