/*
 * Inflates report boxes that show a title, a value, a description and a round completion
 * indicator. The static buildReportBox fills one box entirely from its arguments. An instance
 * carries a title along with fields for an inflater, container, scroll view and stats.
 */
package app.classroom;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.testcentreclient.R;

public final class ReportBoxBuilder {
    public LayoutInflater inflater;
    public final String title;
    public LinearLayout container;
    public ScrollView scrollView;

    public ReportBoxBuilder(String title) {
        this.title = title;
    }

    public CompletionStats stats;

    public static ViewGroup buildReportBox(LayoutInflater inflater, String title, String value, String description, float progress, String percentageText) {
        // Inflated with no parent, so the caller must add the returned group to a layout.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.lecture_report_box1, null);

        TextView text = root.findViewById(R.id.title_view);
        text.setText(title);
        text = root.findViewById(R.id.value_view);
        text.setText(value);
        text = root.findViewById(R.id.desc_view);
        text.setText(description);

        RoundIndicator roundProgress = root.findViewById(R.id.completion_bar);

        // progress sets the ring level while percentageText is shown exactly as given, so the
        // caller keeps the two in step.
        roundProgress.setCompletionLevel(progress);
        roundProgress.setText(percentageText);

        return root;
    }
}
