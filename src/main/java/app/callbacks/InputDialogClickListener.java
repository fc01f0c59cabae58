/*
 * Handles a dialog button press in one of two modes fixed at construction. In mode 0 the view is
 * an autocomplete box and data is a map of content items; a matching item is opened in the
 * classroom subject activity. In any other mode, view and data are the server and seat input
 * boxes. Their trimmed values go into the static settings and are persisted, then a progress
 * dialog is shown while a signed settings update is sent, with an ActionHandler that holds this
 * listener and that dialog.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import java.util.HashMap;
import java.util.Map;

import app.calc.PollingScheduler;
import app.calc.SettingsUpdateCallback;
import app.db.ops.DialogHelper;
import app.callbacks.ActionHandler;
import app.net.ApiClient;
import app.settings.AppSettings;
import exam.ContentItem;

/**
 * Mode 0 opens the lecture note picked in a search box,
 * any other mode saves the server settings and sends them to the server.
 */
public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public final View view;
    /**
     * Its type depends on mode: a map of content items in mode 0, the seat input box otherwise.
     */
    public final Object data;
    public final Context context;
    public final int mode;


    public InputDialogClickListener(AppCompatActivity activity, View view, Object data, Context context, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.data = data;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (mode) {
            case 0: {
                AutoCompleteTextView textBox = (AutoCompleteTextView) this.view;
                // The text is trimmed and upper-cased, so ' algebra ' looks up 'ALGEBRA'; keys
                // stored in any other case can never match.
                String key = textBox.getText().toString().trim().toUpperCase();
                Map<String, ContentItem> assetMap = (Map<String, ContentItem>) this.data;
                if (!assetMap.containsKey(key)) {
                    DialogHelper.showMessage(context, "Selected topic does not exists.", "Search Lecture Notes", "", null, "Got It");
                    // An unknown title only shows a message, and the lecture is not opened.
                    return;
                }
                ((ClassroomSubjectActivity) activity).openLecture(assetMap.get(key));
                break;
            }
            default: {
                WrappedInputBox serverBox = (WrappedInputBox) this.view;
                AppSettings.serverIp = ((EditText) serverBox.getInputBox()).getText().toString().trim();
                WrappedInputBox seatBox = (WrappedInputBox) data;
                AppSettings.seatNumber = ((EditText) seatBox.getInputBox()).getText().toString().trim();
                // The settings are persisted before any network call, so they stay stored even if
                // the update request fails.
                AppSettings.saveSettings();
                final AlertDialog dialog1 = DialogHelper.showProgress(context);
                PollingScheduler.getInstance();
                ActionHandler handler = new ActionHandler(9, this, dialog1);
                ApiClient client = new ApiClient();
                SettingsUpdateCallback callback = new SettingsUpdateCallback(context, handler, false);
                // The request body is an empty map; the callback gets the context and the handler,
                // and the false flag is passed through unchanged.
                client.sendSigned("settings/update", new HashMap<>(), callback);
                break;
            }
        }
    }


}
