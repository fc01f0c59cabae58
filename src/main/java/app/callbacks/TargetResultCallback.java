/*
 * Sends an asynchronous result to one of many receivers, chosen by an integer kind fixed at
 * construction. Both the target and the result data are untyped and are cast to whatever that kind
 * expects, so a mismatched pair fails at run time. The cases cover exam logout, logo refresh,
 * server polling, subject switching, option selection, saving a material file, opening a lecture,
 * subject progress and lecture completion. They also cover a correction report in a web view, the
 * return from full-screen video and caching a downloaded logo.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.act.ExamActivity;
import com.gallatec.testcentreclient.act.MainActivity;
import com.gallatec.testcentreclient.em.OptionRadioView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import util.CommonUtils;
import app.classroom.MaterialViewer;
import app.classroom.ActivityHolder;
import app.classroom.LectureFragment;
import app.classroom.LectureMaterialFragment;
import app.classroom.LectureSession;
import app.classroom.PageProgress;
import app.classroom.StartTestClickListener;
import app.classroom.SubjectAdapter;
import app.classroom.VideoMaterialViewer;
import app.exam.AnswerViews;
import app.exam.ExamHandler;
import app.exam.ExamHost;
import app.tasks.TaskRunner;
import app.imageloader.Worker;
import app.math.MathSpeech;
import app.math.ResultCallback;
import app.calc.PollingScheduler;
import app.net.ApiResponse;
import app.settings.AppSettings;
import exam.ExamSession;
import exam.QuestionSet;
import exam.Question;
import exam.ContentItem;

/**
 * Shared result callback; {@code kind} selects which target handles the result.
 */
public final class TargetResultCallback implements ResultCallback {
    /**
     * The receiver of the result; its concrete type is fixed by kind.
     */
    public final Object target;
    public final int kind;

    public TargetResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(Object data) {

        // Any kind outside 0 to 10 goes to the logo-caching default branch.
        switch (kind) {
            case 0: {
                ExamActivity examActivity = (ExamActivity) this.target;
                Boolean busy = (Boolean) data;
                examActivity.examLayout.confirmLogout(busy);
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) this.target;
                Boolean update = (Boolean) data;
                // The logo is reloaded only when the flag is true and the home fragment exists and
                // is attached.
                if (update) {
                    if (mainActivity.homeFragment != null && mainActivity.homeFragment.isAdded()) {
                        mainActivity.homeFragment.loadLogo();
                    }
                }
                break;
            }
            case 2: {
                PollingScheduler scheduler = (PollingScheduler) this.target;
                ApiResponse response = (ApiResponse) data;
                // Polling is re-enabled whenever a timer exists, whether or not the request
                // succeeded.
                if (scheduler.timer != null) {
                    scheduler.timer.setEnabled(true);
                }
                // The connection toast appears only for a failed response while the scheduler's
                // enabled flag is false.
                if (response.success == false && !scheduler.enabled) {
                    Toast.makeText(AppController.getInstance().getApplicationContext(), "Check Server Connection", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                ExamHandler examHandler = (ExamHandler) this.target;
                // data is a position in the session's subject order.
                Integer index = (Integer) data;
                ExamHost examHost = examHandler.host;
                String selectedSubject = examHost.getTestState().subjectOrder.get(index);
                ExamSession testState = examHost.getTestState();
                // The names are compared without case before currentSubject is overwritten, so
                // choosing 'math' while on 'MATH' is not a switch and nothing is saved. On a real
                // switch, saveCurrentAnswer runs after currentSubject already names the new
                // subject.
                boolean subjectSwitched = !selectedSubject.equalsIgnoreCase(testState.currentSubject);
                testState.currentSubject = selectedSubject;
                if (subjectSwitched) {
                    examHandler.saveCurrentAnswer();
                }
                break;
            }
            case 4: {
                AnswerViews answerViews = (AnswerViews) this.target;
                OptionRadioView optionRadioView = (OptionRadioView) data;
                // This makes the option views act as a radio group: the previously selected view
                // is unchecked and redrawn, unless it is the view that was just clicked.
                if (answerViews.selectedOption != null && answerViews.selectedOption != optionRadioView) {
                    answerViews.selectedOption.setChecked(false);
                    answerViews.selectedOption.invalidate();
                }
                // A checked option saves its number as text, so option 3 saves "3". An unchecked
                // click saves "0" and leaves selectedOption pointing at the old view.
                if (optionRadioView.getChecked()) {
                    answerViews.context.saveAnswer(optionRadioView.getOptionNumber() + "");
                    answerViews.selectedOption = optionRadioView;
                } else {
                    answerViews.context.saveAnswer("0");
                }
                break;
            }
            case 5: {
                MaterialViewer materialViewer = (MaterialViewer) this.target;
                Intent saveData = (Intent) data;

                // Copies the material to the chosen document in 1024-byte chunks. fileSaved is set
                // and stored in the activity record only after the whole copy finishes; any
                // exception skips it, closes both streams and tells the user.
                Uri docURI = saveData.getData();
                // The viewer's source must be the classroom subject activity, which supplies the
                // content resolver and the navigator.
                ActivityHolder host = (ActivityHolder) materialViewer.source;

                try (InputStream input = materialViewer.material.openStream();
                     OutputStream oStream = ((ClassroomSubjectActivity) host).getContentResolver().openOutputStream(docURI)) {
                    int n = 0;
                    byte[] buffer = new byte[1024];
                    while ((n = input.read(buffer)) != -1) {
                        oStream.write(buffer, 0, n);
                    }
                    input.close();
                    oStream.close();
                    // The current page progress is reloaded and only its fileSaved flag changes
                    // before it is written back, so its other fields stay as stored.
                    PageProgress saved = ((ClassroomSubjectActivity) host).navigator.loadActivity();
                    saved.fileSaved = true;
                    ((ClassroomSubjectActivity) host).navigator.saveActivity(saved);

                } catch (Exception e) {
                    Toast.makeText((ClassroomSubjectActivity) host, "Unable to save the file", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 6: {
                LectureMaterialFragment materialFragment = (LectureMaterialFragment) this.target;
                ContentItem asset = (ContentItem) data;
                ClassroomSubjectActivity host = (ClassroomSubjectActivity) materialFragment.host;
                // The chosen item is opened first. Then the menu dialog, if one is shown, is
                // dismissed and its reference cleared, so a later result does not dismiss it
                // again.
                host.openLecture(asset);
                if (materialFragment.menuDialog != null) {
                    materialFragment.menuDialog.dismiss();
                    materialFragment.menuDialog = null;
                }
                break;
            }
            case 7: {
                SubjectAdapter subjectAdapter = (SubjectAdapter) this.target;
                // data replaces the whole map of completion stats keyed by subject, and every row
                // is redrawn.
                subjectAdapter.progressBySubject = (Map<String, app.classroom.CompletionStats>) data;
                subjectAdapter.notifyDataSetChanged();
                break;
            }
            case 8: {
                LectureFragment lectureFragment = (LectureFragment) this.target;
                // The array holds two flags: index 0 is viewed and index 1 is took.
                Boolean[] values = (Boolean[]) data;
                Boolean viewed = values[0], took = values[1];
                ExamSession ts = lectureFragment.lecture;
                // Since && binds tighter than ||, this reads (PASS mode and passed) or not PASS
                // mode. A taken test then sets completion to 100.
                if (ts.mode.equalsIgnoreCase("PASS") && ts.hasPassed() || !ts.mode.equalsIgnoreCase("PASS")) {
                    if (took == true) {
                        lectureFragment.getController().updateCompletion(100);
                    }
                }
                // Study sessions, and current items whose test is not objective, are set to 100
                // whatever the flags say.
                if (ts.isStudy() || !lectureFragment.getController().selection.getCurrent().testAttribute.IsObjective) {
                    lectureFragment.getController().updateCompletion(100);
                }
                if (took == false && viewed == false) {
                }
                LectureSession controller = lectureFragment.getController();
                ContentItem current = lectureFragment.getController().selection.getCurrent();
                if (current == null) {
                    current = controller.selection.getCurrent();
                }
                // The background task is started on every result, whether or not completion
                // changed above.
                TaskRunner repoHandler = new TaskRunner(2,
                        new Worker(controller, lectureFragment.lecture, current, 4));
                repoHandler.execute();
                break;
            }
            case 9: {
                StartTestClickListener startTestClickListener = (StartTestClickListener) this.target;
                ExamSession ts = (ExamSession) data;
                ClassroomSubjectActivity host = (ClassroomSubjectActivity) startTestClickListener.holder.source;
                // A null session shows a "not found" alert and stops before any layout is
                // inflated.
                if (ts == null) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(host);
                    alertDialog.setTitle("View Correction").setMessage("Correction data not found").setPositiveButton("Okay", null).show();
                    break;
                }
                // The report is built as one HTML string and shown in a zoomable web view inside
                // the dialog.
                View viewParam = LayoutInflater.from(host).inflate(R.layout.em_correction_view, null);
                WebView webView = (WebView) viewParam.findViewById(R.id.webview);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);

                Spinner subjectBox = (Spinner) viewParam.findViewById(R.id.subject_box);
                ArrayList<String> subjectOrder = ts.subjectOrder;
                subjectBox.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_spinner_dropdown_item, subjectOrder));

                // The heading joins the subject and the current item's title, for example 'Physics
                // | Week 2'.
                String period = host.navigator.selection.getCurrent().getTitle();
                period = " | " + period;
                // Only the first subject in the order is rendered; the spinner is filled with all
                // subjects but hidden before the dialog shows.
                String subject = subjectOrder.get(0);
                QuestionSet tests = ts.subjectMap.get(subject);
                // Scores are recomputed so the attempted and correct counts in the summary table
                // are up to date.
                tests.updateScores();
                String viewTag = String.format("<h3>%s%s</h3>", tests.subject, period);

                int nQuestions = tests.questionCount();
                int idx = 0;
                while (idx < nQuestions) {
                    viewTag += String.format("<h4>QUESTION %d / %d</h4>", idx + 1, nQuestions);
                    Question mcq = tests.questions.get(idx);
                    viewTag += mcq.question;
                    String answer = mcq.answer;
                    String[] options = mcq.options;

                    int nOptions = mcq.optionCount;
                    // Three layouts follow. More than one option gives a lettered list with the
                    // correct and selected letters. Exactly one option compares it with the typed
                    // answer. No options compares the stored answer text.
                    if (nOptions > 1) {
                        String opTag = "";
                        int k = 0;
                        while (k < nOptions) {
                            opTag += String.format("<li>%s</li>", options[k]);
                            k++;
                        }
                        viewTag += String.format("<ol type='A'>%s</ol>", opTag);

                        // Adding 64 turns an index into a capital letter: 1 becomes 'A' (code 65)
                        // and 3 becomes 'C'.
                        char optNum = (char) (CommonUtils.letterToIndex(answer) + 64);
                        String userA = "NONE";
                        // an unreadable user answer counts as no answer
                        int selected = 0;
                        try {
                            selected = CommonUtils.letterToIndex(mcq.userAnswer);
                        } catch (Exception e) {
                        }
                        // Only a positive index is shown as a letter; 0, or a parse that threw,
                        // leaves "NONE".
                        if (selected > 0) {
                            int letter = 0;
                            try {
                                letter = CommonUtils.letterToIndex(mcq.userAnswer);
                            } catch (Exception e) {
                            }
                            userA = Character.toString((char) (letter + 64));
                        }

                        viewTag += String.format("<div>Correct Option: <b>%s</b> | Selected Option: <b>%s</b></div>", optNum, userA);
                    } else if(nOptions == 1)
                    {
                        // Typed answers are HTML-escaped, while the question, the options and the
                        // correct answer are inserted as stored HTML.
                        viewTag += String.format("<div>Correct Answer: <b>%s</b> <br> Your Answer: <b>%s</b></div>", options[0], escapeText(mcq.userAnswer));
                    }

                    else {
                        viewTag += String.format("<div>Correct Answer: <br>%s" +
                                "<br>Your Answer: <br>%s</div>", answer, escapeText(mcq.userAnswer));
                    }
                    String hint = mcq.solution;
                    // The explanation appears only if its entity-decoded, trimmed text is
                    // non-empty and lacks the placeholder phrase; the raw HTML is what gets
                    // inserted.
                    String plainHint = MathSpeech.decodeEntities(hint).trim();
                    if (plainHint.length() > 0 && !plainHint.contains("No explanation is provided")) {
                        viewTag += String.format("<br><div><p><b>Explanation</b></p>%s</div>", hint);
                    }
                    idx++;
                }

                // The total time is written out with hour, minute and second unit words for the
                // summary table.
                String duration = CommonUtils.formatDuration(tests.totalTime, "hour", "minute", "second", true);
                String rowStyle = String.format("style='padding:10px 10px 10px 10px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
                // The first %s takes the table attributes; each row then takes two cell styles and
                // one value, in that order.
                viewTag += String.format("<br><br>%s", String.format("<table %s>" +
                                "<tr><td %s>Attempted Question:</td><td %s>%d</td> </tr>" +
                                "<tr><td %s>Correctly Attempted Question:</td><td %s>%d</td></tr>" +
                                "<tr><td %s>Time Spent:</td><td %s>%s</td></tr>" +
                                "</table>",
                        " cellspacing='0' style='border-collapse: collapse;' ",
                        rowStyle, rowStyle,
                        tests.attemptedCount,
                        rowStyle, rowStyle,
                        tests.correctCount,
                        rowStyle, rowStyle, duration
                ));
                int defaultFontSize = 16;
                String defaultFontFamily = "Verdana";
                // Two wrappers are added: an inner div and the page body, both 16px. The escaped
                // user name is placed as the heading above the report.
                viewTag = String.format("<div style='font-size:%dpx;font-family:%s;'>%s</div>", defaultFontSize, defaultFontFamily, viewTag);
                viewTag = String.format("<html><body style='padding:10px;font-size:%dpx;font-family:%s;'><h3>Name: %s</h3>%s</body></html>", defaultFontSize, defaultFontFamily, escapeText(ts.userName), viewTag);
                CommonUtils.loadHtml(webView, viewTag);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(host);
                alertDialog.setTitle("View Correction").setView(viewParam).
                        setPositiveButton("Close", null);
                subjectBox.setVisibility(View.GONE);
                alertDialog.show();
                break;
            }
            case 10: {
                VideoMaterialViewer vmv = (VideoMaterialViewer) this.target;
                Intent intent = (Intent) data;
                // Only results that carry seek_to are applied; any other returned intent is
                // ignored.
                if (intent.hasExtra("seek_to")) {
                    int seekTo = intent.getIntExtra("seek_to", 0);
                    int watchTime = intent.getIntExtra("watch_time", 0);
                    int position = intent.getIntExtra("progress", 0);

                    ClassroomSubjectActivity host = (ClassroomSubjectActivity) vmv.source;
                    // The progress object is loaded before selectPage runs, and that same object
                    // is saved at the end.
                    PageProgress progress = host.navigator.loadActivity();
                    host.selectPage(position);
                    // seek_to is in milliseconds and is stored as seconds, so 90500 becomes 90.5.
                    // watch_time is added to the stored total, and progress picks the page.
                    progress.videoTime = (seekTo / 1000.0f);
                    progress.watchTime += watchTime;
                    vmv.videoView.seekTo(seekTo);
                    host.navigator.saveActivity(progress);
                }
                break;
            }
            default: {

                final ResultCallback callback = (ResultCallback) this.target;
                Bitmap bitmap = (Bitmap) data;
                // logoLoaded tracks whether a bitmap arrived, and is cleared again below if
                // writing the file fails.
                AppSettings.logoLoaded = (bitmap != null);
                if (!AppSettings.logoLoaded) {
                    // A null callback is allowed; the outcome is then only kept in the settings
                    // flag.
                    if (callback == null) {
                        return;
                    }
                    callback.onResult(AppSettings.logoLoaded);
                    return;
                }
                File cacheDir = AppController.getInstance().getCacheDir();
                // The bitmap is written as a PNG at quality 100 to this cache file, replacing any
                // earlier copy.
                File logoFile = new File(cacheDir, "biz_logo.png");
                try (FileOutputStream fo = new FileOutputStream(logoFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
                } catch (IOException e) {
                    AppSettings.logoLoaded = false;
                }

                if (callback == null) {
                    return;
                }
                callback.onResult(AppSettings.logoLoaded);
            }


        }
    }

    /**
     * Null input returns null, which String.format prints as "null"; other text has characters
     * such as < and & HTML-encoded.
     */
    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
