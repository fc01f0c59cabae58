/*
 * Drives the exam screen. The constructor inflates the main layout, builds the question, answer
 * and explanation views, gives each button a numbered action and fills the subject tabs. It also
 * picks a quick-view tracker from the settings and prepares a one-second countdown. Drawing runs
 * through saveCurrentAnswer, then showCurrentQuestion, then bindQuestion, each reading the current
 * subject and question from the ExamSession that host returns. submit either toggles solution
 * display in study mode or, in a timed exam, finishes the session and computes, saves and shows
 * the result. resume restores tracker state, the timer and the selected tab, and sets loaded at
 * its end.
 */
package app.exam;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotro.nicev.BulbProgressBar;
import com.zenvotro.nicev.NiceTabView;
import com.zenvotro.nicev.RoundButton;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.ResultSlipPresenter;
import app.calc.SpeechManager;
import app.callbacks.TargetResultCallback;
import app.db.ops.DialogHelper;
import app.math.DelayedRunner;
import app.math.MathSpeech;
import exam.ExamSession;
import exam.ExamSummary;
import exam.Question;
import exam.QuestionSet;
import exam.SubjectSummary;
import views.TabItem;
import app.tasks.TaskRunner;
import util.CommonUtils;

public final class ExamHandler
{
	public RelativeLayout root = null;

	public BulbProgressBar timerView;
	public ImageView calculator;
	public NiceTabView subjectTab;
	public TextView questionNo;
	public RoundButton voiceButton;
	public RoundButton previousButton;
	public RoundButton nextButton;
	public RoundButton submitButton;
	public RoundButton quickViewButton;
	public QuestionView questionView;
	public AnswerViews optionsView;
	public ExplanationView explanationView;
	public QuickViewBase attemptTracker;

    public final ExamHost host;
    public TaskRunner context;
	public ExamSummary result = null;
    public DelayedRunner countdown;
    public boolean speaking = false;
    public boolean loaded = false;

    public ExamHandler(ExamHost test, LayoutInflater inflater, ViewGroup container)
	{
		host = test;
		root = (RelativeLayout)inflater.inflate(R.layout.em_main_handler, container, false);
		
		SpeechManager.getInstance();
        context = new TaskRunner(12, this);

        timerView = root.findViewById(R.id.timer_view);
        calculator = root.findViewById(R.id.calculator);
        subjectTab = root.findViewById(R.id.subject_tab);
        questionNo = root.findViewById(R.id.question_no_view);
        voiceButton = root.findViewById(R.id.voice_btn);
        previousButton = root.findViewById(R.id.previous_button);
        nextButton = root.findViewById(R.id.next_button);
        submitButton = root.findViewById(R.id.submit_button);
        quickViewButton = root.findViewById(R.id.quick_view_button);
        ViewGroup contentView = root.findViewById(R.id.container);

        questionView = new QuestionView(context);
        // Every question shares one AnswerViews, so it needs as many rows as the longest question.
        // For example, questions with 4, 5 and 3 options give 5 rows.
        int optionCount = 0;
        for(QuestionSet qpart : test.getTestState().subjectMap.values())
        {
        	for(Question question : qpart.questions)
        	{
        		optionCount = Math.max(optionCount, question.optionCount);
        	}
        }
        optionsView = new AnswerViews(context, optionCount);
        explanationView = new ExplanationView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.addView(questionView.root, layoutParams);
        contentView.addView(optionsView.root, layoutParams);
        contentView.addView(explanationView.layout, layoutParams);

        ExamSession examState = test.getTestState();
        if(examState.isStudy())
        {
        	submitButton.setText("Show");
        }

		// All buttons share one listener type and differ only in the action number passed with
		// this handler.
		voiceButton.setOnClickListener(new ButtonClickListener(this, 0));
		previousButton.setOnClickListener(new ButtonClickListener(this, 1));
		nextButton.setOnClickListener(new ButtonClickListener(this, 2));
		submitButton.setOnClickListener(new ButtonClickListener(this, 3));
		quickViewButton.setOnClickListener(new ButtonClickListener(this, 4));

		// Maps each subject in subjectOrder to its question count; the map goes to whichever
		// quick-view tracker is built below.
		HashMap<String, Integer> subjectCountMap = new HashMap<>();
        for(String key : examState.subjectOrder)
		{
			subjectTab.tabs.add(new TabItem(key));
			// The tab layout is marked stale after each added tab; resume later calls layoutTabs
			// before selecting one.
			subjectTab.layoutValid = false;
			subjectCountMap.put(key, examState.subjectMap.get(key).questionCount());
		}
		subjectTab.tabListener = new TargetResultCallback(3, this);

		// Any setting other than "PER SUBJECT" (compared case-insensitively) falls back to the
		// overall tracker.
		if(host.getSettings().quickView.equalsIgnoreCase("PER SUBJECT"))
		{
			this.attemptTracker = new PerSubjectQuickView(context, subjectCountMap);
		}
		else
		{
			this.attemptTracker = new OverallQuickView(context, subjectCountMap);
		}
		
		calculator.setOnClickListener(new ButtonClickListener(this, 5));
		
		ProgressTick onTick = new ProgressTick(this, 1);
		// The runner calls onTick every 1000 ms once enabled; it is not enabled here, and resume
		// enables it only for unfinished, non-study exams.
		countdown = new DelayedRunner(onTick, 1000);
	}

	public final void computeResult()
	{
		ExamSession s = host.getTestState();
        TestSettings settings = host.getSettings();
		// The summary is built once and cached in result, so later calls return it unchanged even
		// if answers change afterwards.
		if(result == null)
		{
			result = new ExamSummary(s);
			double negativeMark = settings.negativeMark;
			// Only "EACH SUBJECT" and "OVERALL TEST SCORE" rescale the summary; any other type
			// leaves it as ExamSummary's constructor built it.
			if(settings.obtainableMarkType.equalsIgnoreCase("EACH SUBJECT"))
			{
				// scale each subject's score, less the penalty for wrong answers, to the obtainable mark
				int obtainableMark = settings.obtainableMark;
				result.totalScore = 0.0;
				LinkedHashMap summaries = result.subjectStats;
				for(SubjectSummary summary : (Collection<SubjectSummary>)summaries.values())
				{
					// The penalty is subtracted and clamped at 0 before scaling. Example: score
					// 30, 20 attempted, 15 correct, negativeMark 0.5 gives 27.5. With
					// obtainableMark 100 and attemptMark 50, that is 27.5 * 100 / 50 = 55.
					double scaled = summary.scoreMark = (int)Math.round(Math.max(0.0,
							summary.totalMark - (summary.totalAttempt - summary.totalCorrect) * negativeMark)
							* obtainableMark / summary.attemptMark);
					result.totalScore += scaled;
				}
				// The maximum is obtainableMark per subject, so 3 subjects with obtainableMark 100
				// give 300.
				result.scoreMark = summaries.size() * obtainableMark;
			}
			else if(settings.obtainableMarkType.equalsIgnoreCase("OVERALL TEST SCORE"))
			{
				result.applyScale(negativeMark, settings.obtainableMark);
			}
		}
	}
    
    /**
     * When askFirst is true the user confirms first. When false, the timer is stopped and the exam
     * closed immediately with no prompt.
     */
    public final void confirmLogout(boolean askFirst)
	{
		if(askFirst)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(host.getHostActivity());
			builder.setTitle("Log Out");
			builder.setMessage("You are about to log out. Do you want to go ahead?");
			// Confirming goes to DialogClickListener with action 0; Cancel has no listener and
			// only dismisses the dialog.
			builder.setPositiveButton("Log Out", new DialogClickListener(this, 0));
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
		else
		{
			// The countdown check guards against a null runner before closing.
			if(countdown != null) countdown.setEnabled(false);
        	host.closeExam();
		}
	}

    public final void showCurrentQuestion()
	{
		ExamSession exam = host.getTestState();
		QuestionSet qSetPart = exam.currentSubject();
		
		Question question = qSetPart.currentQuestion();
		// Each call counts as a view, including redraws from saveCurrentAnswer and from submit.
		question.viewCount++;
		Pair<Integer, Integer> solved = this.attemptTracker.getSummary();
		
		// The tracker summary is shown as "first/second", for example 12/40.
		quickViewButton.setText(solved.first + "/" + solved.second);
		
		// Answers stay editable only until the session is done; solutions are shown whenever it is
		// scored.
		bindQuestion(question, exam.currentQuestionLabel(), !exam.done, exam.scored);

		// Previous is hidden only on the first question of the first subject, and Next only on the
		// last question of the last subject. INVISIBLE keeps their layout space so the other
		// buttons do not move.
		boolean shouldHide = (exam.subjectOrder.indexOf(exam.currentSubject) == 0)
				&& (exam.currentSubject().currentIndex == 0);
		previousButton.setVisibility(!shouldHide ? View.VISIBLE : View.INVISIBLE);
		
		shouldHide = (exam.subjectOrder.indexOf(exam.currentSubject) == exam.subjectOrder.size() - 1)
				&& (exam.currentSubject().currentIndex >= (exam.currentSubject().questions.size() - 1));
		nextButton.setVisibility(!shouldHide ? View.VISIBLE : View.INVISIBLE);

		// Tracker items are numbered from 1, hence currentIndex + 1.
		attemptTracker.selectQuestion(qSetPart.currentIndex + 1);

		// In study mode, scored only toggles the solution display, so the tracker shows results
		// only for a scored timed exam.
		boolean showResult = !exam.isStudy() && exam.scored;
		this.attemptTracker.showItem(qSetPart.subject, qSetPart.currentIndex + 1, question, showResult);
		
		host.refreshView();
	}

    /**
     * Records the current question's state in the tracker by its 1-based number and subject, then
     * redraws the screen.
     */
    public final void saveCurrentAnswer()
	{
		ExamSession sess = host.getTestState();
		QuestionSet qPart = sess.currentSubject();
		this.attemptTracker.setAnswerState(qPart.currentIndex + 1, qPart.subject);
		
		showCurrentQuestion();
	}

    /**
     * Walks every subject in subjectMap's key order and numbers its questions from 1 (++counter
     * before use) to refresh each tracker item.
     */
    public final void syncAllAttempts()
	{
		ExamSession exam = host.getTestState();
		for(String key : exam.subjectMap.keySet())
		{
			int counter = 0;
			QuestionSet qPart = exam.subjectMap.get(key);
			for(Question qst : qPart.questions)
			{
				this.attemptTracker.refreshItem(key, ++counter, qst, exam.scored && !exam.isStudy());
			}
		}
	}

    public final void bindQuestion(Question question, String label, boolean editable, boolean showSolution)
	{
		this.questionNo.setText("Question " + label);
		CommonUtils.setHtml(questionView.webView, question.question);

		// The flag stays up until every input and radio below has been filled, so changes made
		// here happen while it is true.
		optionsView.stopAnswDelegate = true;
		optionsView.optionsContainer.setVisibility(View.GONE);
		optionsView.shortAnswerBox.setVisibility(View.GONE);
		optionsView.longAnswerBox.setVisibility(View.GONE);

		// Multiple choice uses option rows and single choice uses the short box. Any other
		// question type uses answerMode: 1 for the short box and 2 for the long box; other modes
		// show no input.
		if(question.isMultipleChoice())
		{
			optionsView.optionsContainer.setVisibility(View.VISIBLE);
			for(int k = 0; k < question.optionCount; k++)
			{
				String answer = question.options[k];
				OptionItem option = optionsView.options.get(k);
				option.root.setVisibility(View.VISIBLE);
				CommonUtils.setHtml(option.webView, answer);

				// userAnswer holds the 1-based option number as text, so "3" checks the row with k
				// = 2.
				boolean oSelected = ("" + (k + 1)).equalsIgnoreCase(question.userAnswer);
				option.optionRadio.setChecked(oSelected);
				option.optionRadio.invalidate();
				if(oSelected)
				{
					optionsView.selectedOption = option.optionRadio;
				}
				
				// With solutions shown, the correct row is always marked correct. Any other row is
				// marked only if the user selected it, and its colour follows score() > 0. For
				// example, with answer "2" and user answer "4" scoring 0, row 2 shows correct and
				// row 4 shows wrong.
				if(showSolution && ("" + (k + 1)).equalsIgnoreCase(question.answer))
				{
					option.optionRadio.setAddMark(true);
					option.optionRadio.setIsCorrect(true);
				}
				else
				{
					boolean addFeed = oSelected && showSolution;
					boolean rightAnsw = question.score() > 0;
					option.optionRadio.setAddMark(addFeed);
					option.optionRadio.setIsCorrect(rightAnsw);
				}
				
				option.optionRadio.invalidate();
				// Rows are disabled once the exam is done, so no answer can change.
				option.optionRadio.setEnabled(editable);
			}
			// Rows beyond this question's options are left from a longer question: hide them.
			for(int k = question.optionCount; k < optionsView.options.size(); k++)
			{
				optionsView.options.get(k).root.setVisibility(View.GONE);
			}
		}
		else if(question.isSingleChoice())
		{
			optionsView.shortAnswerBox.setVisibility(View.VISIBLE);
			optionsView.shortAnswerInput.setText(question.userAnswer);
			optionsView.shortAnswerInput.setEnabled(editable);
		}
		else
		{
			// This branch covers questions that are neither multiple nor single choice.
			if(question.answerMode == 1)
			{
				optionsView.shortAnswerBox.setVisibility(View.VISIBLE);
				optionsView.shortAnswerInput.setText(question.userAnswer);
				optionsView.shortAnswerInput.setEnabled(editable);
			}
			else if(question.answerMode == 2)
			{
				optionsView.longAnswerBox.setVisibility(View.VISIBLE);
				optionsView.longAnswerInput.setText(question.userAnswer);
				optionsView.longAnswerInput.setEnabled(editable);
			}
		}

		optionsView.stopAnswDelegate = false;

		if(showSolution)
		{
			// The decoded and trimmed text is used only to test for an empty or placeholder
			// explanation; the original solution HTML is what gets rendered.
			String rawSolution = MathSpeech.decodeEntities(question.solution);
			rawSolution = rawSolution.trim();
			
			if(rawSolution.length() > 0 && !rawSolution.contains("No explanation is provided"))
			{
				explanationView.layout.setVisibility(View.VISIBLE);
				CommonUtils.setHtml(explanationView.webView, question.solution);
			}
			else
			{
				explanationView.layout.setVisibility(View.GONE);
				CommonUtils.setHtml(explanationView.webView, "");
			}
		}
		else
		{
			// The WebView is cleared as well as hidden so that the previous question's explanation
			// does not remain loaded.
			explanationView.layout.setVisibility(View.GONE);
			CommonUtils.setHtml(explanationView.webView, "");
		}
	}

    public final void updateSubmitButton()
	{
		ExamSession testState = host.getTestState();

        // Icons are loaded on first use and cached in static DialogHelper fields shared by every
        // handler.
        if(DialogHelper.submitIcon == null)
		{
			DialogHelper.submitIcon = DialogHelper.loadIcon(AppController.getInstance().getApplicationContext(),
					R.drawable.submit);
		}
        Bitmap icon = DialogHelper.submitIcon;
        
        String caption = "Submit";
		// Study mode shows "Hide" while scored and "Show" otherwise. A finished timed exam shows
		// "Result" if passed, or stays "Submit" and is disabled if not. An unfinished timed exam
		// shows "Submit".
		if(testState.isStudy())
		{
			if(testState.scored)
			{
				if(DialogHelper.hideIcon == null)
				{
					DialogHelper.hideIcon = DialogHelper.loadTintedIcon(AppController.getInstance()
									.getApplicationContext(), R.drawable.ic_hide, Color.WHITE);
				}
		        icon = DialogHelper.hideIcon;
		        caption = "Hide"; 
			}
			else
			{
				if(DialogHelper.showIcon == null)
				{
					DialogHelper.showIcon = DialogHelper.loadTintedIcon(AppController.getInstance().getApplicationContext(),
							R.drawable.ic_show, Color.WHITE);
				}
		        icon = DialogHelper.showIcon;
		        caption = "Show";
			}
		}
		else
		{
			if(testState.done)
	        {
	        	if(!testState.hasPassed())
	        	{
	        		submitButton.setEnabled(false);
	        	}
	        	else
	        	{
	        		if(DialogHelper.resultIcon == null)
					{
						DialogHelper.resultIcon = DialogHelper.loadTintedIcon(AppController.getInstance().getApplicationContext(),
										R.drawable.ic_result_bar, Color.WHITE);
					}
			        icon = DialogHelper.resultIcon;
	        		caption = "Result";
	        	}
	        }
		}
		
		submitButton.setText(caption);
		submitButton.setIcon(icon);
	}

    public final void showResult()
	{
		ExamSession exam = host.getTestState();
        host.getSettings();
		// The result dialog appears only when the session reports a pass; the snapshot text is
		// empty when the host has no snapshot.
		if(exam.hasPassed())
		{
			computeResult();
			String snapshot = (host.getSnapshot() == null ? "" : DialogHelper.describeSnapshot(host.getSnapshot()));
			ResultSlipPresenter slip = new ResultSlipPresenter(this.result, snapshot);
			slip.showResultDialog(host.getHostActivity(), "");
		}
	}

    public final void submit()
	{
		ExamHost test = host;
		ExamSession exam = test.getTestState();
        // In study mode submit only flips scored, which shows or hides solutions and switches the
        // button between Hide and Show.
        if(exam.isStudy())
		{
			if(exam.scored)
			{
				exam.scored = false;
			}
			else
			{
				exam.scored = true;
			}
			showCurrentQuestion();
			updateSubmitButton();
		}
		else
		{
			if(!exam.done)
			{
				// The session is finished before the sync and redraw so that both see it as done,
				// which makes bindQuestion lock the inputs.
				test.getTestState().finish();
				countdown.setEnabled(false);
				syncAllAttempts();
				showCurrentQuestion();
			}
			// Once the exam is done, later calls skip the block above, but they still recompute
			// (cached), save and show the result on every call.
			updateSubmitButton();
			computeResult();
			test.saveResult(result);
			showResult();
		}
	}
	
	public final void resume()
	{
		ExamSession exam = host.getTestState();

		// remaining differs from totalTime only when usedTime is non-zero. A fresh session (for
		// example 3600 total and 0 used) skips the full tracker sync.
		int remaining = exam.totalTime - exam.usedTime;
		
		if(remaining != exam.totalTime)
		{
			syncAllAttempts();
		}
		// This draws the current question as well as storing its tracker state.
		saveCurrentAnswer();

		if(!exam.isStudy() && !exam.done)
		{
			countdown.setEnabled(true);
		}

		// The tab listener is also called directly with the index, so the subject view is updated
		// the same way as on a user tab change.
		int index = subjectTab.indexOfTab(exam.currentSubject);
		if(index >= 0)
		{
			subjectTab.layoutTabs();
			subjectTab.setCurrentTabIndex(index);
			TargetResultCallback tabListener = subjectTab.tabListener;
			if(tabListener != null) tabListener.onResult(index);
		}
		
		// A session already done runs submit again. In a timed exam this goes straight to the
		// result; in study mode it flips scored.
		if(exam.done)
		{
			submit();
		}

		loaded = true;
	}
}
