package app.classroom;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.testcentreclient.R;

/**
 * Holds the title it was built with; report boxes come from the static builder.
 */
public final class ReportBoxBuilder {
    public LayoutInflater inflater;
    public final String title;
    public LinearLayout container;
    public ScrollView scrollView;

    public ReportBoxBuilder(String title) {
        this.title = title;
    }

    public CompletionStats listener;

    /**
     * Inflates without a parent, so the caller must add the box to a container. The progress value
     * and its label are set separately.
     */
    public static ViewGroup buildReportBox(LayoutInflater inflater1, String text1, String text2, String text3, float progress, String percentageText) {
        ViewGroup root = (ViewGroup) inflater1.inflate(R.layout.lecture_report_box1, null);

        TextView text = root.findViewById(R.id.title_view);
        text.setText(text1);
        text = root.findViewById(R.id.value_view);
        text.setText(text2);
        text = root.findViewById(R.id.desc_view);
        text.setText(text3);

        RoundIndicator roundProgress = root.findViewById(R.id.completion_bar);

        roundProgress.setCompletionLevel(progress);
        roundProgress.setText(percentageText);

        return root;
    }
}
