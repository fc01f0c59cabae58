/*
 * Builds the answer area that sits under each question: one inflated layout that holds a
 * short-answer box, a long-answer box and a container of option rows. The constructor creates
 * every option row up front, so one AnswerViews can be reused for all questions.
 * ExamHandler.bindQuestion later shows one of the three areas and hides surplus rows. Both text
 * inputs share a single ValidationWatcher. bindQuestion sets stopAnswDelegate to true while it
 * fills these views from code.
 */
package app.exam;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.em.OptionRadioView;

import java.util.ArrayList;

import app.callbacks.TargetResultCallback;
import app.tasks.TaskRunner;
import ui.registration.ValidationWatcher;

public final class AnswerViews
{
	public final TaskRunner context;
	public LinearLayout root;

	public WrappedInputBox shortAnswerBox;
	public WrappedInputBox longAnswerBox;
	public EditText shortAnswerInput;
	public EditText longAnswerInput;
	public LinearLayout optionsContainer;
	public ArrayList<OptionItem> options;
    /**
     * ExamHandler passes the largest option count found across all questions, so this many rows
     * exist for the whole exam.
     */
    public final int optionCount;
    /**
     * bindQuestion sets this to true before it writes stored answers into the views and resets it
     * to false afterwards.
     */
    public boolean stopAnswDelegate = false;
	/**
	 * Holds the radio of the option that bindQuestion found matching the stored user answer; it is
	 * null until such a match occurs.
	 */
	public OptionRadioView selectedOption = null;

	public AnswerViews(TaskRunner context, int optionCount)
	{
		this.context = context;
		this.optionCount = optionCount;
		root = (LinearLayout)LayoutInflater.from(context.getActivity()).inflate(
                R.layout.em_option_view, null);
		shortAnswerBox = root.findViewById(R.id.short_answer_container);
		shortAnswerInput = shortAnswerBox.findViewById(R.id.short_answer_box);
		shortAnswerBox.setAddFeedback(false);
		
		longAnswerBox = root.findViewById(R.id.long_answer_container);
		longAnswerInput = longAnswerBox.findViewById(R.id.long_answer_box);
		longAnswerBox.setAddFeedback(false);
		
		optionsContainer = root.findViewById(R.id.options_container);
		options = new ArrayList<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows are numbered from 1 (k + 1), which matches the 1-based answer strings that
		// bindQuestion compares against userAnswer.
		for(int k = 0; k < optionCount; k++)
		{
			OptionItem item = new OptionItem(context, k + 1, new TargetResultCallback(4, this));
			
			optionsContainer.addView(item.root, params);
			options.add(item);
		}
		
		// The same watcher instance is attached to both the short and the long input below.
		ValidationWatcher textListener = new ValidationWatcher(2, this);
		
		// All three answer areas start hidden; bindQuestion makes the one that fits the question
		// visible.
		optionsContainer.setVisibility(View.GONE);
		shortAnswerBox.setVisibility(View.GONE);
		longAnswerBox.setVisibility(View.GONE);
		shortAnswerInput.addTextChangedListener(textListener);
        longAnswerInput.addTextChangedListener(textListener);
	}
}
