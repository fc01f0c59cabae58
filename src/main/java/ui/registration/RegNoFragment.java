/*
 * Shows a single registration number field that is validated on every edit and whose proceed
 * button is handled by NavigationClickListener kind 14. It uses the same length and pattern rules
 * as CentreIdFragment's registration number, but builds its watcher with kind 4, which routes to
 * the RegNoFragment case in ValidationWatcher.
 */
package ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.calc.PollingScheduler;
import callbacks.InteractionListener;

import bottomsheet.NavigationClickListener;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;

import listeners.FocusChangeHandler;

import validation.DefaultFilter;
import validation.FieldValidator;
import validation.LengthRule;
import validation.PatternRule;

import ui.registration.ValidationWatcher;

public class RegNoFragment extends Fragment {
	public EditText regnoBox;
	public FieldValidator regnoValidator;
	public WrappedInputBox regnoContainer;
	public static final int DEFAULT_INDEX = 0;

	public RegNoFragment() {
		// Required empty public constructor
		super();
	}
	
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement InteractionListener throws
		// ClassCastException.
		if (context instanceof InteractionListener) {
		} else {
			throw new ClassCastException(context.toString() + " must implement the appropriate interface");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.regno_frag_view, container, false);
		
		regnoValidator = new FieldValidator("Registration Number");
		regnoValidator.addRule(new LengthRule(4,20));
		regnoValidator.addRule(new PatternRule("^[a-zA-Z\\d\\/\\-]+$"));
		regnoValidator.filters.add(new DefaultFilter());
		regnoContainer = view.findViewById(R.id.wrapped_container);
		regnoBox = view.findViewById(R.id.regno_box);
		// The (kind, target) constructor leaves the watcher's owner null, so only kind 4 fits
		// here; the default branch would dereference owner.
		regnoBox.addTextChangedListener(new ValidationWatcher(4, this));
		regnoBox.setOnFocusChangeListener(new FocusChangeHandler(4, this));
		RoundButton proceedButton = view.findViewById(R.id.proceed_button);
		proceedButton.setOnClickListener(new NavigationClickListener(14, this));
		// Turns the shared polling scheduler off each time this view is created; nothing here
		// turns it back on.
		PollingScheduler.getInstance().enabled = false;
		return view;
	}
}
