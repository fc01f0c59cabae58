/*
 * Shows a centre ID field and a registration number field, validates each on every edit through
 * ValidationWatcher, and starts the test preview once a session exists. onCreateView builds both
 * validators and prefills the centre ID with the value proceedToPreview last saved to the private
 * preferences. ProceedRunnable reads lastCentreId and sessionKey from this fragment, sets
 * TestSession.instance and then calls proceedToPreview, which depends on that instance.
 */
package ui.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.calc.TestSession;
import callbacks.InteractionListener;

import bottomsheet.NavigationClickListener;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.act.TestPreviewActivity;

import listeners.FocusChangeHandler;

import util.CommonUtils;

import validation.DefaultFilter;
import validation.FieldValidator;
import validation.LengthRule;
import validation.PatternRule;

public class CentreIdFragment extends Fragment {
	public EditText centreIdBox;
	public EditText regnoBox;
	public FieldValidator centreIdValidator;
	public FieldValidator regnoValidator;
	public WrappedInputBox centreIdContainer;
	public WrappedInputBox regnoContainer;
	/**
	 * Copied by ProceedRunnable into the new TestSession's testType, as lastCentreId is into its
	 * centreId; this class only sets both to empty strings.
	 */
	public String sessionKey;
	public String lastCentreId;
	public static final int DEFAULT_INDEX = 0;

	public CentreIdFragment() {
		// Required empty public constructor
		super();
		lastCentreId = "";
		sessionKey = "";
	}
		
	public final void proceedToPreview() {
		// onCreateView reads the saved ID back under the same key and preferences file, so the
		// next view starts with it.
		SharedPreferences.Editor prefsEditor = AppController.getInstance().getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
		prefsEditor.putString("_last_centre_id_", lastCentreId);
		prefsEditor.commit();

		// Clearing the box fires the index 1 watcher, so the registration number is validated
		// again as empty text.
		regnoBox.setText("");

		// TestSession.instance and its cbtData must already be set, as ProceedRunnable does before
		// calling here. A positive totalTime stores the current time, narrowed to int, in mode;
		// otherwise mode is 0.
		TestSession session = TestSession.instance;
		session.mode = (session.cbtData.totalTime > 0) ? (int) CommonUtils.currentTime() : 0;
		Intent intent = new Intent(getContext(), TestPreviewActivity.class);
		startActivity(intent);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.centreid_regno_frag_view, container, false);

		// Registration numbers take 4 to 20 letters, digits, slashes or hyphens; centre IDs below
		// take 7 to 12 letters or digits.
		regnoValidator = new FieldValidator("Registration Number");
		regnoValidator.addRule(new LengthRule(4,20));
		regnoValidator.addRule(new PatternRule("^[a-zA-Z\\d\\/\\-]+$"));
		regnoValidator.filters.add(new DefaultFilter());
		
		centreIdValidator = new FieldValidator("Centre ID");
		centreIdValidator.strict = false;
		centreIdValidator.addRule(new LengthRule(7,12));
		centreIdValidator.addRule(new PatternRule("[a-zA-Z0-9]+"));
		centreIdValidator.filters.add(new DefaultFilter());
		
		centreIdContainer = view.findViewById(R.id.centreid_wrapped_container);
		centreIdBox = view.findViewById(R.id.centreid_box);
		centreIdBox.addTextChangedListener(new ValidationWatcher(this, DEFAULT_INDEX));
		
		regnoContainer = view.findViewById(R.id.wrapped_container);
		regnoBox = view.findViewById(R.id.regno_box);
		regnoBox.addTextChangedListener(new ValidationWatcher(this, DEFAULT_INDEX + 1));
		regnoBox.setOnFocusChangeListener(new FocusChangeHandler(5, this));

		RoundButton proceedButton = view.findViewById(R.id.proceed_button);
		proceedButton.setOnClickListener(new NavigationClickListener(15, this));

		SharedPreferences prefs = AppController.getInstance().getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
		// Set after the watcher is attached, so a restored ID is validated and its feedback shown
		// straight away.
		centreIdBox.setText(prefs.getString("_last_centre_id_", ""));
		return view;
	}
		
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement InteractionListener, or attaching throws ClassCastException; the
		// listener itself is not kept.
		if (context instanceof InteractionListener) {
		} else {
			throw new ClassCastException(context.toString() + " must implement the appropriate interface");
		}
	}
}
