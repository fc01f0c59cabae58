/*
 * Lets a candidate enter a registration number and then pick a class to open. onCreateView sets up
 * the validator and the proceed button. chooseClass lists the classes held in classList, opening
 * directly when there is exactly one and otherwise through a selection dialog. openLecture either
 * downloads the class content, reporting through a mode-1 ContentCallback, or, when the class code
 * is already in the worker's map, publishes classList and starts the classroom activity straight
 * away.
 */
package app.classroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.callbacks.ActivityListener;
import app.calc.ContentUpdateChecker;
import app.calc.PollingScheduler;
import app.calc.DialogClickListener;
import app.db.ops.DialogHelper;
import app.notifications.DownloadManager;
import listeners.FocusChangeHandler;
import ui.registration.ValidationWatcher;
import app.net.ApiClient;
import util.CommonUtils;
import validation.FieldValidator;
import validation.LengthRule;
import validation.PatternRule;
import validation.RequiredRule;
import bottomsheet.NavigationClickListener;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegnoFragment extends Fragment {
    public EditText regnoBox;
    public WrappedInputBox inputBox;
    public FieldValidator validator;
    /**
     * Replaced by ContentCallback in mode 0 and read back when a class is opened.
     */
    public DataImporter classList = new DataImporter();

    public final void openLecture(String selectedClass, String label) {

        // The worker's holder is cast to a Map keyed by class code; a code already present skips
        // the download.
        Map sessionMap = (Map) CommonUtils.getWorker().holder;
        if(!sessionMap.containsKey(selectedClass)){

            // The same dialog goes to ContentCallback, whose mode-1 path dismisses it once the
            // status arrives.
            AlertDialog dialog = DialogHelper.createProgressDialog(getContext());
            Context context = this.getContext();
            ContentCallback progressCallback = new ContentCallback(this, dialog, selectedClass);
            String downloadId = DownloadManager.getInstance().createNotification(context, "Downloading content - " + label);
            ApiClient client = new ApiClient();
            ContentUpdateChecker handler = new ContentUpdateChecker(downloadId, progressCallback, selectedClass, label, context);
            HashMap params = new HashMap<>();
            params.put("content_code", selectedClass);
            // Signed request to "lecture/content" carrying only content_code; its outcome reaches
            // ContentUpdateChecker.
            client.sendSigned("lecture/content", params, handler);

            return;
        }

        DataImporter list = classList;
        list.selectedClass = selectedClass;
        DataImporter.instance = list;
        Intent intent = new Intent(getContext(), ClassroomActivity.class);
        startActivity(intent);

    }

    public final void chooseClass() {

        // Names and codes are collected in two passes over the same list, so index i in each
        // refers to the same class, a pairing DialogClickListener relies on.
        List<String> classNames = new ArrayList();
        for (ClassInfo classInfo : classList.classes) {
            classNames.add(classInfo.contentName);
        }

        List<String> classCodes = new ArrayList();
        for (ClassInfo classInfo : classList.classes) {
            classCodes.add(classInfo.contentCode);
        }

        // Only exactly one class opens directly; zero classes still shows the dialog, with no
        // items.
        if (classNames.size() == 1) {

            String code = classCodes.get(0);
            String name = classNames.get(0);
            openLecture(code, name);

            } else {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext());
                builder.setTitle("Select Class");
                builder.setItems(CommonUtils.toArray(classNames), new DialogClickListener(this, classCodes, classNames, 1));
                builder.setNegativeButton("Cancel", null);
                // Not cancelable, so the dialog closes only through Cancel or an item.
                builder.setCancelable(false);
                builder.show();

            }

        }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.regno_frag_view, container, false);

        validator = new FieldValidator("Registration Number");
        validator.addRule(new LengthRule(4 ,20));
        // Allows only letters, digits, slash and hyphen: "AB/12-3" passes, while "AB 12" fails on
        // the space.
        validator.addRule(new PatternRule("^[a-zA-Z\\d\\/\\-]+$"));
        // Added straight to the rules list, after the length and pattern rules.
        validator.rules.add(new RequiredRule());

        inputBox = view.findViewById(R.id.wrapped_container);
        regnoBox = view.findViewById(R.id.regno_box);

        regnoBox.addTextChangedListener(new ValidationWatcher(3, this));
        regnoBox.setOnFocusChangeListener(new FocusChangeHandler(3, this));
        RoundButton proceedButton = view.findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new NavigationClickListener(12, this));

        PollingScheduler snc = PollingScheduler.getInstance();
        // The shared polling scheduler is switched on each time this view is created.
        snc.enabled = true;

        return view;
    }
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ActivityListener)) {
            throw new ClassCastException(context.toString() + " must implement the appropriate interface");
        }
        ActivityListener activity = (ActivityListener) context;
    }
}
