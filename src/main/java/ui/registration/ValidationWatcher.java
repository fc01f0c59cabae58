/*
 * Validates a registration or centre ID field after each edit and shows the result on its wrapped
 * input box, or saves an answer, choosing the branch by kind.
 */
package ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * DEFAULT_INDEX validates the centre ID field. Index 1 validates the registration number.
 * Built with a kind and a target: 2 saves AnswerViews' typed answer, 3 validates
 * app.classroom.RegnoFragment's number and 4 RegNoFragment's number.
 */
public final class ValidationWatcher implements TextWatcher {
	public final int kind;
	public final CentreIdFragment owner;
	/**
	 * Cast to the class its kind expects in afterTextChanged; a mismatch throws
	 * ClassCastException.
	 */
	public final Object target;
	
	public ValidationWatcher(final CentreIdFragment f, int i){
		kind = i;
		owner = f;
		target = f;
	}

	public ValidationWatcher(int kind, Object target){
		this.kind = kind;
		// Owner stays null here, so kinds 0 and 1 and any unmatched kind need the CentreIdFragment
		// constructor, since those branches read owner.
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
		// For validation kinds, setInputError gets the negation of validate's result, and the
		// feedback text comes from the same validator after that call; kind 2 only saves.
		Boolean valid = false;
		switch(kind){
		case 2: { // AnswerViews: save the typed answer, except while bindQuestion fills the inputs
			app.exam.AnswerViews answerViews = (app.exam.AnswerViews) target;
			if (!answerViews.stopAnswDelegate) answerViews.context.saveAnswer(s.toString());
			break;
		}
		case CentreIdFragment.DEFAULT_INDEX : //centre id
			String value = owner.centreIdBox.getText().toString();
			valid = owner.centreIdValidator.validate(value);
			owner.centreIdContainer.setInputError(!valid);
			owner.centreIdContainer.setFeedbackText(owner.centreIdValidator.feedback);
			break;
		case 3: { // app.classroom.RegnoFragment
			app.classroom.RegnoFragment regnoFragment = (app.classroom.RegnoFragment) target;
			valid = regnoFragment.validator.validate(regnoFragment.regnoBox.getText().toString());
			regnoFragment.inputBox.setInputError(!valid);
			regnoFragment.inputBox.setFeedbackText(regnoFragment.validator.feedback);
			break;
		}
		case 4: { // RegNoFragment
			RegNoFragment regNoFragment = (RegNoFragment) target;
			valid = regNoFragment.regnoValidator.validate(regNoFragment.regnoBox.getText().toString());
			regNoFragment.regnoContainer.setInputError(!valid);
			regNoFragment.regnoContainer.setFeedbackText(regNoFragment.regnoValidator.feedback);
			break;
		}
		// Every kind not listed, including CentreIdFragment's index 1, lands here and validates
		// that fragment's registration number.
		default:
			value = owner.regnoBox.getText().toString();
			valid = owner.regnoValidator.validate(value);
			owner.regnoContainer.setInputError(!valid);
			owner.regnoContainer.setFeedbackText(owner.regnoValidator.feedback);
			break;
		}
	}
}
