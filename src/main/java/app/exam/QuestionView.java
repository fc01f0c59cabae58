/*
 * Inflates the question layout without a parent and exposes its WebView, into which bindQuestion
 * loads the question HTML; ExamHandler adds root to the content container.
 */
package app.exam;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gallatec.testcentreclient.R;

import app.tasks.TaskRunner;

public final class QuestionView
{
	public WebView webView;
	public LinearLayout root;

	public QuestionView(TaskRunner context)
	{
		root = (LinearLayout)LayoutInflater.from(context.getActivity()).inflate(
                R.layout.em_question_view, null);
		webView = root.findViewById(R.id.webview);
	}
}
