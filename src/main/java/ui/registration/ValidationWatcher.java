package ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * DEFAULT_INDEX validates the centre ID field. Index 1 validates the registration number.
 * Built with a kind and a target: 2 saves AnswerViews' typed answer, 3 validates
 * app.classroom.RegnoFragment's number and 4 RegNoFragment's number.
 */
public final class ValidationWatcher implements TextWatcher {
	public final int fieldIndex;
	public final CentreIdFragment owner;
	public final Object target;
	
	public ValidationWatcher(final CentreIdFragment f, int i){
		fieldIndex = i;
		owner = f;
		target = f;
	}

	public ValidationWatcher(int kind, Object target){
		fieldIndex = kind;
		owner = null;
		this.target = target;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count){
	}

	@Override
	public final void afterTextChanged(Editable s){
		Boolean valid = false;
		switch(fieldIndex){
		// case 2: AnswerViews -- TODO area C
		// case 3: app.classroom.RegnoFragment -- TODO area B
		// case 4: RegNoFragment -- TODO area A
		case CentreIdFragment.DEFAULT_INDEX : //centre id
			String value = owner.centreIdBox.getText().toString();
			valid = owner.centreIdValidator.validate(value);
			owner.centreIdContainer.setInputError(!valid);
			// Feedback is set on every edit, whether the value is valid or not.
			owner.centreIdContainer.setFeedbackText(owner.centreIdValidator.feedback);
			break;
		default:
			value = owner.regnoBox.getText().toString();
			valid = owner.regnoValidator.validate(value);
			owner.regnoContainer.setInputError(!valid);
			owner.regnoContainer.setFeedbackText(owner.regnoValidator.feedback);
			break;
		}
	}
}
