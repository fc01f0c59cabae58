/*
 * Runs one of two UI steps chosen by kind, casting three untyped arguments differently for each.
 * Kind 6 turns the builder's report boxes into plain text and offers it through a share chooser.
 * Every other kind closes a dialog, then either moves on to class selection or shows the server's
 * message.
 */
package androidx.camera.core.processing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallatec.testcentreclient.R;

import app.classroom.DataImporter;
import app.classroom.RegnoFragment;
import app.classroom.ReportBoxBuilder;
import app.db.ops.DialogHelper;
import app.net.ApiResponse;

/**
 * Runnable; kind 6 shares a class progress report (ReportBoxBuilder, Activity, title) as text,
 * kind 7 ends the offline class-list load of a RegnoFragment (fragment, dialog, ApiResponse).
 */
public final class ThreeArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The kind comes last here, though it is stored first.
     */
    public ThreeArgRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                ReportBoxBuilder builder = (ReportBoxBuilder) first;
                Activity activity = (Activity) second;
                String title = (String) third;

                // One line per report box: its title and value.
                StringBuilder text = new StringBuilder(title);
                // Each child must hold both the title and value views, or getText throws on null;
                // a title "Maths" with two boxes gives "Maths\nScore: 80\nTime: 5m".
                for (int i = 0; i < builder.container.getChildCount(); i++) {
                    View box = builder.container.getChildAt(i);
                    TextView name = box.findViewById(R.id.title_view);
                    TextView value = box.findViewById(R.id.value_view);
                    text.append("\n").append(name.getText()).append(": ").append(value.getText());
                }

                // The subject carries the bare title, while the chooser heading prefixes "Share ".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                activity.startActivity(Intent.createChooser(intent, "Share " + title));
                return;
            }
            // Any kind other than 6 lands here, so the three arguments must be fragment, dialog
            // and response.
            default: {
                RegnoFragment owner = (RegnoFragment) first;
                AlertDialog dialog = (AlertDialog) second;
                ApiResponse response = (ApiResponse) third;
                // The dialog is closed before either outcome below, so neither branch leaves it
                // showing.
                dialog.dismiss();

                // The saved class list is used only when it gave a candidate and classes.
                DataImporter list = owner.classList;
                // An empty class list falls through to the response message, as does a missing
                // candidate.
                if (list.candidate != null && list.classes.size() > 0) {
                    owner.chooseClass();
                } else {
                    DialogHelper.showMessage(owner.getContext(), response.message, "Virtual Class", "", null, "Close");
                }
                return;
            }
        }
    }
}
