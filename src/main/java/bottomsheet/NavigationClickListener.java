package bottomsheet;

import android.view.View;

/**
 * One click listener for many buttons; kind selects the action and target is the screen or view
 * it acts on.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5: // ClassroomActivity toolbar back
                ((com.gallatec.testcentreclient.act.ClassroomActivity) target).onBackPressed();
                break;
            case 6: // ExamActivity toolbar back: the log-out confirmation, as Back
                ((com.gallatec.testcentreclient.act.ExamActivity) target).onBackPressed();
                break;
            case 7: // MainActivity toolbar back: back to the home screen, as Back
                ((com.gallatec.testcentreclient.act.MainActivity) target).onBackPressed();
                break;
            case 8: { // ExplanationView voice: read feedback and explanation aloud, or stop reading
                app.exam.ExplanationView explanation = (app.exam.ExplanationView) target;
                explanation.speaking = !explanation.speaking;
                app.db.ops.DialogHelper.setSpeakingState(explanation.voiceButton, explanation.speaking);
                if (explanation.speaking) {
                    exam.ExamSession session = ((app.exam.ExamHandler) explanation.host.owner).host.getTestState();
                    exam.Question question = session.currentSubject().currentQuestion();
                    if (exam.Question.random == null) exam.Question.random = new java.util.Random();
                    java.util.Random random = exam.Question.random;
                    // The feedback follows the answer: not attempted, right (score above 0) or wrong.
                    String[] feedback = !question.isAttempted() ? exam.Question.unattemptedMessages
                            : question.score() > 0 ? exam.Question.correctMessages : exam.Question.wrongMessages;
                    // Only the solution is math markup: MathSpeech would read the phrases' "!" as "factorial".
                    String text = feedback[random.nextInt(feedback.length)]
                            + session.explanationPhrases[random.nextInt(session.explanationPhrases.length)]
                            + " " + app.math.MathSpeech.toSpeech(question.solution);
                    // explanation.speechDone (ActionRunnable 11) resets the button when reading ends.
                    app.calc.SpeechManager.getInstance().speak(text, explanation.speechDone);
                } else {
                    app.calc.SpeechManager.getInstance().stop();
                }
                break;
            }
            case 9: { // OptionItem: the marker has toggled itself; its row's listener saves the choice
                app.exam.OptionItem item = (app.exam.OptionItem) target;
                item.listener.onResult(item.optionRadio);
                break;
            }
            case 10: { // MaterialViewer save: pick where to save a copy; TargetResultCallback kind 5
                // (request code 83) writes it
                app.classroom.MaterialViewer viewer = (app.classroom.MaterialViewer) target;
                com.gallatec.testcentreclient.cqu.LectureFileAttribute attribute = viewer.material.fileAttribute;
                String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(attribute.FileExtension.replace(".", "").toLowerCase());
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                intent.setType(mime == null ? "application/octet-stream" : mime);
                intent.putExtra(android.content.Intent.EXTRA_TITLE, attribute.Filename);
                ((android.app.Activity) viewer.source).startActivityForResult(intent, 83);
                break;
            }
            case 11: // TopicAdapter material row: the row's tag is its ContentItem, opened by the
                // adapter's listener (TargetResultCallback kind 6)
                ((app.classroom.TopicViewHolder) target).adapter.listener.onResult(view.getTag());
                break;
            case 12: { // app.classroom.RegnoFragment proceed: validate, then fetch the candidate's classes
                app.classroom.RegnoFragment fragment = (app.classroom.RegnoFragment) target;
                String regno = fragment.regnoBox.getText().toString();
                boolean valid = fragment.validator.validate(regno);
                fragment.inputBox.setInputError(!valid);
                fragment.inputBox.setFeedbackText(fragment.validator.feedback);
                if (!valid) break;
                android.app.AlertDialog dialog = app.db.ops.DialogHelper.createProgressDialog(fragment.getContext());
                java.util.HashMap<String, Object> params = new java.util.HashMap<>();
                params.put("regno", regno);
                new app.net.ApiClient().sendSigned("lecture/login", params, new app.classroom.ContentCallback(fragment, regno, dialog));
                break;
            }
            case 13: { // VideoMaterialViewer full screen, from the current position; TargetResultCallback
                // kind 10 (request code 37) takes the position and watch time back
                app.classroom.VideoMaterialViewer viewer = (app.classroom.VideoMaterialViewer) target;
                android.app.Activity activity = (android.app.Activity) viewer.source;
                viewer.videoView.pause();
                android.content.Intent intent = new android.content.Intent(activity, com.gallatec.testcentreclient.act.FullScreenVideoActivity.class);
                intent.putExtra("video_url", viewer.material.getFile().getAbsolutePath());
                intent.putExtra("seek_to", viewer.videoView.getCurrentPosition());
                activity.startActivityForResult(intent, 37);
                break;
            }
            case 14: { // ui.registration.RegNoFragment proceed: validate, then log in on the LAN server
                ui.registration.RegNoFragment fragment = (ui.registration.RegNoFragment) target;
                String regno = fragment.regnoBox.getText().toString().trim();
                boolean valid = fragment.regnoValidator.validate(regno);
                fragment.regnoContainer.setInputError(!valid);
                fragment.regnoContainer.setFeedbackText(fragment.regnoValidator.feedback);
                if (!valid) break;
                android.app.AlertDialog dialog = app.db.ops.DialogHelper.showProgress(fragment.getContext());
                fragment.regnoContainer.setEnabled(false);
                java.util.HashMap request = new java.util.HashMap();
                request.put("regno", regno);
                // POST client/test/login (signed, like client/test/start): {regno}; the reply's data
                // holds the candidate's info, cbt and config (ResultHandler kind 4).
                new app.net.ApiClient().sendSigned("test/login", request, new app.callbacks.ResultHandler(4, fragment, dialog));
                break;
            }
            case 15: { // CentreIdFragment proceed: validate, then look for the candidate's saved session
                ui.registration.CentreIdFragment fragment = (ui.registration.CentreIdFragment) target;
                String centreId = fragment.centreIdBox.getText().toString().trim();
                String regno = fragment.regnoBox.getText().toString().trim();
                boolean centreValid = fragment.centreIdValidator.validate(centreId);
                fragment.centreIdContainer.setInputError(!centreValid);
                fragment.centreIdContainer.setFeedbackText(fragment.centreIdValidator.feedback);
                boolean regnoValid = fragment.regnoValidator.validate(regno);
                fragment.regnoContainer.setInputError(!regnoValid);
                fragment.regnoContainer.setFeedbackText(fragment.regnoValidator.feedback);
                if (!centreValid || !regnoValid) break;
                fragment.lastCentreId = centreId;
                // The saved session of this candidate at this centre is <cache>/Test/<sessionKey>.txt.
                fragment.sessionKey = app.db.ops.DialogHelper.hash(centreId + regno).substring(0, 20);
                android.app.AlertDialog dialog = app.db.ops.DialogHelper.showProgress(fragment.getContext());
                fragment.regnoContainer.setEnabled(false);
                // A saved session is resumed or uploaded; without one TestActionCallback starts the
                // test online (ResultHandler kind 5).
                new app.tasks.TaskRunner(2, new app.background.AsyncLoadTask(new app.calc.TestSession[1], centreId,
                        fragment.sessionKey, new app.calc.TestActionCallback(fragment, dialog, regno, 2))).execute();
                break;
            }
            default:
                break;
        }
    }
}
