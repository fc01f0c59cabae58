/*
 * Dispatches the exam screen's buttons by an action code fixed at construction: 0 toggles reading
 * the current question aloud, 1 and 2 step to the previous or next question, 3 submits, 4 opens
 * the quick-view sheet, and any other code opens a calculator dialog. Every branch works on the
 * shared ExamHandler state: its speaking flag, its buttons, its subject tab and the ExamSession
 * from its host. In that session, currentSubject and each QuestionSet's currentIndex together mark
 * the question on screen. Speech relies on ProgressTick mode 0 to reset the flag once reading
 * ends.
 */
package app.exam;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.CalculatorButtonListener;
import app.calc.CalculatorDisplay;
import app.calc.SpeechManager;
import app.db.ops.DialogHelper;
import app.math.MathSpeech;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.testcentreclient.R;
import exam.ExamSession;
import exam.Question;
import exam.QuestionSet;
import util.CommonUtils;

import java.util.ArrayList;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value above 4 falls through to the calculator.
     */
    public final int action;
    public final ExamHandler owner;

    public ButtonClickListener(ExamHandler owner, int action) { this.action = action; this.owner = owner; }

    @Override public final void onClick(View view) {
        ExamHandler eh = owner;
        switch (action) {
            case 0:
                // Toggle reading the current question aloud
                boolean flip = !eh.speaking;
                eh.speaking = flip;
                DialogHelper.setSpeakingState(eh.voiceButton, flip);
                // After the flip, speaking true means reading has just started; ProgressTick mode 0
                // clears it when speech ends.
                if (eh.speaking) {
                    // The session is reached through eh.context.owner cast back to ExamHandler,
                    // while the other branches use eh.host directly.
                    ExamSession session = ((ExamHandler) eh.context.owner).host.getTestState();
                    Question question = session.currentSubject().currentQuestion();
                    // currentIndex is 0-based, so the spoken number adds one: index 2 is read as
                    // "Question 3".
                    String heading = "Question " + (session.currentSubject().currentIndex + 1) + ". \n";
                    String questionText = question.question;
                    String optionsText = "";
                    // Options are read only for objective questions that are not single-choice;
                    // any other question is read as its text alone.
                    if (!question.isSingleChoice() && question.isObjective) {
                        // '@' comes just before 'A' in ASCII, and the letter is incremented before
                        // use, so the options are labelled A, B, C and so on.
                        char letter = '@';
                        for (String option : question.options) {
                            letter = (char) (letter + 1);
                            optionsText = optionsText + "<br> Option " + Character.toString(letter) + ". " + option;
                        }
                    }
                    // The heading, the question and the options joined with <br> markup all go
                    // through MathSpeech.toSpeech as one text.
                    String speech = MathSpeech.toSpeech(heading + questionText + optionsText);
                    SpeechManager speechManager = SpeechManager.getInstance();
                    Runnable runnable = new ProgressTick(eh, 0);
                    speechManager.speak(speech, runnable);
                    return;
                }
                // Reached when the flip turned speaking off, so the click stops the speech in
                // progress.
                SpeechManager.getInstance().stop();
                return;
            case 1:
                // Previous question, stepping back into the previous subject when needed
                ExamSession ps = eh.host.getTestState();
                // A disabled previous button makes the click do nothing.
                if (eh.previousButton.isEnabled()) {
                    ArrayList subjectOrder = ps.subjectOrder;
                    String currentSubject = ps.currentSubject;
                    QuestionSet questionSet = ps.currentSubject();
                    // atBeginning ends up true only at index 0 of the first subject in
                    // subjectOrder; there nothing moves, but the question is still redrawn below.
                    boolean atBeginning = questionSet.currentIndex == 0;
                    if (atBeginning) {
                        atBeginning = subjectOrder.indexOf(ps.currentSubject) == 0;
                    }
                    if (!atBeginning) {
                        boolean atFirstOfSubject = questionSet.currentIndex == 0;
                        if (!atFirstOfSubject) {
                            int previousIndex = questionSet.currentIndex - 1;
                            // This check keeps the new index no higher than the last question of
                            // the set.
                            if (previousIndex <= questionSet.questionCount() - 1) {
                                questionSet.currentIndex = previousIndex;
                            }
                        } else {
                            // At the first question of a later subject, the subject before it in
                            // subjectOrder becomes current and is set to its last question; an
                            // empty set keeps its old index because lastIndex is then -1.
                            ps.currentSubject = (String) subjectOrder.get(subjectOrder.indexOf(ps.currentSubject) - 1);
                            questionSet = ps.currentSubject();
                            int lastIndex = questionSet.questionCount() - 1;
                            if (lastIndex >= 0) {
                                questionSet.currentIndex = lastIndex;
                            }
                        }
                    }
                    // The subject saved before moving is compared case-insensitively. On a change,
                    // the tab is switched and the answer saved, and showCurrentQuestion is not
                    // called here; otherwise the question is redrawn in place.
                    if (!currentSubject.equalsIgnoreCase(ps.currentSubject)) {
                        eh.subjectTab.setCurrentTabIndex(ps.currentSubject);
                        eh.saveCurrentAnswer();
                        return;
                    }
                    eh.showCurrentQuestion();
                    return;
                }
                return;
            case 2:
                // Next question, moving on to the next subject when needed
                ExamSession ps2 = eh.host.getTestState();
                if (eh.nextButton.isEnabled()) {
                    ArrayList subjectOrder2 = ps2.subjectOrder;
                    String currentSubject2 = ps2.currentSubject;
                    QuestionSet questionSet2 = ps2.currentSubject();
                    // atEnd ends up true only on the last question of the last subject in
                    // subjectOrder, which leaves the position unchanged.
                    boolean atEnd = questionSet2.currentIndex >= questionSet2.questions.size() - 1;
                    if (atEnd) {
                        atEnd = subjectOrder2.indexOf(ps2.currentSubject) == subjectOrder2.size() - 1;
                    }
                    if (!atEnd) {
                        boolean atLastOfSubject = questionSet2.currentIndex >= questionSet2.questions.size() - 1;
                        if (!atLastOfSubject) {
                            int nextIndex = questionSet2.currentIndex + 1;
                            if (nextIndex <= questionSet2.questionCount() - 1) {
                                questionSet2.currentIndex = nextIndex;
                            }
                        } else {
                            // From the last question of a subject, the next subject in order
                            // becomes current and starts at index 0, unless its set is empty.
                            ps2.currentSubject = (String) subjectOrder2.get(subjectOrder2.indexOf(ps2.currentSubject) + 1);
                            questionSet2 = ps2.currentSubject();
                            if (questionSet2.questionCount() - 1 >= 0) {
                                questionSet2.currentIndex = 0;
                            }
                        }
                    }
                    if (!currentSubject2.equalsIgnoreCase(ps2.currentSubject)) {
                        eh.subjectTab.setCurrentTabIndex(ps2.currentSubject);
                        eh.saveCurrentAnswer();
                        return;
                    }
                    eh.showCurrentQuestion();
                    return;
                }
                return;
            case 3:
                // Submit, respecting the minimum time to spend before submitting
                ExamHost host = eh.host;
                ExamSession submitSession = host.getTestState();
                // Study sessions submit at once, with no time rule and no confirmation.
                if (submitSession.isStudy()) {
                    eh.submit();
                    return;
                }
                TestSettings testSettings = host.getSettings();
                // A session already marked done skips the minimum-time check.
                if (!submitSession.done) {
                    if (testSettings.minTimeToSubmit > 0) {
                        // minTimeToSubmit is a percentage of totalTime, truncated by integer
                        // division: 25 with totalTime 3600 gives 900. With usedTime 600, the
                        // dialog reports 900 as required and 300 still to wait.
                        int minTime = ((testSettings.minTimeToSubmit * submitSession.totalTime) / 100);
                        if (submitSession.usedTime < minTime) {
                            new AlertDialog.Builder(host.getHostActivity()).setTitle("Submit").setMessage("You are not allowed to submit until you have spent " + CommonUtils.formatDuration(minTime) + ". You will be allowed to submit " + CommonUtils.formatDuration(minTime - submitSession.usedTime) + " from now.").setPositiveButton("Okay", null).show();
                            return;
                        }
                    }
                }
                // When isSubmittable holds, the result is shown directly; otherwise the user must
                // confirm, and DialogClickListener action 1 then calls submit.
                if (submitSession.isSubmittable()) {
                    eh.showResult();
                    return;
                }
                new AlertDialog.Builder(host.getHostActivity()).setTitle("Submit").setMessage("Do you really want to submit and end this exam?").setPositiveButton("Submit", new DialogClickListener(eh, 1)).setNegativeButton("Cancel", null).show();
                return;
            case 4:
                // Quick view popup, created on first use
                QuickViewBase base = eh.attemptTracker;
                // The sheet is built only once and kept in attemptTracker.popup, so later clicks
                // reshow the same dialog around the same root view.
                if (base.popup == null) {
                    AppCompatActivity activity = ((ExamHandler) base.host.owner).host.getHostActivity();
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                    base.popup = bottomSheetDialog;
                    bottomSheetDialog.setContentView(base.root);
                    base.popup.setCancelable(true);
                }
                base.popup.show();
                return;
            default:
                // Calculator dialog
                AppCompatActivity activity2 = eh.host.getHostActivity();
                // busy guards the one-time filling of functionKeys, which maps the shown operator
                // symbols to the characters +, -, * and /.
                if (!CalculatorDisplay.busy) {
                    CalculatorDisplay.functionKeys.put("+", "+");
                    CalculatorDisplay.functionKeys.put("-", "-");
                    CalculatorDisplay.functionKeys.put("\u00d7", "*");
                    CalculatorDisplay.functionKeys.put("\u00f7", "/");
                    CalculatorDisplay.busy = true;
                }
                // A fresh layout is inflated on each click, and its grid and two text views
                // replace those held in CalculatorDisplay's static fields.
                View calcView = LayoutInflater.from(activity2).inflate(R.layout.calculator, null);
                CalculatorDisplay.rootView = calcView.findViewById(R.id.grid_layout);
                CalculatorDisplay.historyView = calcView.findViewById(R.id.upper_textview);
                CalculatorDisplay.resultView = calcView.findViewById(R.id.lower_textview);
                androidx.appcompat.app.AlertDialog.Builder calcDialog = new androidx.appcompat.app.AlertDialog.Builder(activity2).setView(calcView);
                ViewGroup buttonGroup = (ViewGroup) CalculatorDisplay.rootView;
                // Every direct child of the grid gets its own CalculatorButtonListener.
                for (int b = 0; b < buttonGroup.getChildCount(); b++) {
                    buttonGroup.getChildAt(b).setOnClickListener(new CalculatorButtonListener());
                }
                calcDialog.show();
                // updateViews runs after show, once the static fields point at the new dialog's
                // views.
                CalculatorDisplay.updateViews();
        }
    }
}
