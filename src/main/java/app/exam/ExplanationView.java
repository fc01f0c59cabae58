/*
 * Builds an explanation panel from the em_explanation_view layout: a WebView under the title
 * "Explanation", plus a voice button. The speaking flag, the button and speechDone are public
 * state, and both the button's listener and speechDone are handed this view at construction.
 */
package app.exam;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageloader.ActionRunnable;
import bottomsheet.NavigationClickListener;
import com.zenvotro.nicev.RoundButton;
import com.gallatec.testcentreclient.R;
import app.tasks.TaskRunner;

public final class ExplanationView {
    public boolean speaking = false;
    public final TaskRunner host;
    public RoundButton voiceButton;
    public ActionRunnable speechDone = null;
    public WebView webView;
    public LinearLayout layout;

    public ExplanationView(TaskRunner host) {
        this.host = host;
        // The layout is inflated with a null parent, so a caller must add layout to a container
        // before it can appear.
        this.layout = (LinearLayout) LayoutInflater.from(host.getActivity()).inflate(R.layout.em_explanation_view, null);
        ((TextView) (layout.findViewById(R.id.title_view))).setText("Explanation");
        this.voiceButton = layout.findViewById(R.id.voice_btn);
        this.webView = layout.findViewById(R.id.webview);
        // The voice button listener and the speechDone action both receive this view as target.
        this.voiceButton.setOnClickListener(new NavigationClickListener(8, this));
        this.speechDone = new ActionRunnable(11, this);
    }
}
