/*
 * Routes an asynchronous result to one of six handlers chosen by kind; owner and extra carry the
 * objects each handler casts them to. Kind 0 builds a full-screen progress-report dialog of stat
 * boxes. Kind 1 installs loaded lecture tables and rebuilds the groups. Kind 2 serialises an exam
 * summary to JSON and records it on a LectureTestTable as the first and/or best attempt. Kind 3
 * passes its Boolean[] extra on to another callback, and kind 4 and the default handle the
 * registration-number and centre-ID lookup replies. If owner, extra or result are not the types a
 * kind expects, the casts throw ClassCastException.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.calc.CandidateInfo;
import app.calc.TestSession;
import app.classroom.CompletionStats;
import app.classroom.LectureSession;
import app.classroom.ReportBoxBuilder;
import app.db.ops.DialogHelper;
import app.dialogs.DialogButtonListener;
import app.imageloader.PathParser;
import app.net.ApiResponse;
import ui.registration.CentreIdFragment;
import ui.registration.CbtDataLoader;
import ui.registration.ProceedRunnable;
import ui.registration.RegNoFragment;
import util.CommonUtils;
import exam.ExamSummary;
import exam.SubjectSummary;
import exam.TopicStats;

import com.google.gson.Gson;
import com.gallatec.testcentreclient.act.TestPreviewActivity;
import com.gallatec.testcentreclient.db.LectureTestTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultHandler implements app.math.ResultCallback {

    public final int kind;
    public final Object owner;
    public final Object extra;

    @Override
    public final void onResult(Object result) {
        int n = kind;
        Object obj1 = extra;
        Object obj2 = owner;

        switch (n) {
            case 0:
                // The owner is the ReportBoxBuilder, which receives the stats and every view built
                // here; extra is the Activity used as the context for those views.
                ReportBoxBuilder rbb = (ReportBoxBuilder) obj2;
                Activity act = (Activity) obj1;

                rbb.stats = (CompletionStats) result;
                CompletionStats stat = rbb.stats;

                rbb.scrollView = new ScrollView(act);
                rbb.container = new LinearLayout(act);
                // A ScrollView wraps a vertical LinearLayout whose height wraps its content, so
                // the boxes can scroll once they are taller than the dialog.
                rbb.scrollView.addView(rbb.container, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                rbb.container.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This gives about 8 dp in pixels. Density is cast to int before multiplying, so a
                // density of 2.75 gives 2 × 8 = 16 px, not 22.
                int i = (int) DialogHelper.getDensity() * 8;

                rbb.container.setPadding(i, i, i, i);
                // The same LayoutParams object is reused for every box added below, so all boxes
                // share these margins.
                param.setMargins(i, i, i, i);

                rbb.inflater = LayoutInflater.from(act);
                // completionLevel is a percentage. Dividing by 100 gives the 0–1 fraction that the
                // other boxes also receive as their progress, e.g. 45 becomes 0.45.
                float percentage = stat.completionLevel /100.0f;

                View box = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "Completion Level",
                        stat.completionLevel + "%",
                        "Average completion level of all class materials.",
                        percentage,
                        stat.completionLevel + "%"
                );

                rbb.container.addView(
                        box,
                        param
                );

                // Multiplying by 1f forces float division. For example, 3 of 4 files gives 0.75,
                // shown as "3/4" and "75%"; the int cast truncates, so 2 of 3 shows "66%".
                float progress3 = stat.completedFiles * 1f /stat.fileCount;
                String percentageText = ((int)(progress3 * 100)) + "%";

                String progressText = stat.completedFiles + "/" + stat.fileCount;

                View view = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "Completed Files",
                        progressText,
                        "Total number of files marked completed.",
                        progress3,
                        percentageText
                );

                rbb.container.addView(
                        view,
                        param
                );

                // Tests use the same ratio-and-label pattern as files, e.g. 5 of 8 gives 0.625 and
                // "62%".
                float progressRatio = stat.completedTests * 1f / stat.testCount;
                String percentage2 = ((int) (progressRatio * 100)) + "%";
                String testsText = stat.completedTests + "/" + stat.testCount;

                View view2 = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "Completed Tests",
                        testsText,
                        "Total number of tests marked completed.",
                        progressRatio,
                        percentage2
                );
                rbb.container.addView(
                        view2,
                        param
                );

                // Both score boxes measure against totalScore, so first and best attempts can be
                // compared on the same scale.
                float progressing2 = stat.firstAttemptScore * 1f / stat.totalScore;
                String percentage3 = ((int)(progressing2 * 100)) + "%";
                String progressText2 = stat.firstAttemptScore + "/" + stat.totalScore;

                View view3 = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "First Attempt Score",
                        progressText2,
                        "Sum of all first attempt scores. Unattempted test is taken as 0.",
                        progressing2,
                        percentage3
                );

                rbb.container.addView(
                        view3,
                        param
                );

                float progressing3 = stat.bestAttemptScore * 1f / stat.totalScore;
                String percentage4 = ((int)(progressing3 * 100)) + "%";
                String progressText1 = stat.bestAttemptScore + "/" + stat.totalScore;

                View view4 = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "Best Attempt Score",
                        progressText1,
                        "Sum of all best attempt scores. Unattempted test is taken as 0.",
                        progressing3,
                        percentage4
                );

                rbb.container.addView(
                        view4,
                        param
                );


                // The page box is added only when there is more than one page.
                if (stat.pageCount > 1) {
                    float progress4 = stat.pagesViewed * 1f / stat.pageCount;
                    String percentage5 = ((int) (progress4 * 100)) + "%";
                    String progressItem = stat.pagesViewed + "/" + stat.pageCount;

                    View progress = ReportBoxBuilder.buildReportBox(
                            rbb.inflater,
                            "Page View Count",
                            progressItem,
                            "Total number of document/pdf pages viewed.",
                            progress4,
                            percentage5
                    );

                    rbb.container.addView(
                            progress,
                            param
                    );
                }

                // The watch-time box is added only when videoDuration is greater than 1.
                if (!(stat.videoDuration <= 1)) {

                    double progressed = stat.watchTime * 1f / stat.videoDuration;
                    // The ratio is capped at 1, so watching longer than the total, e.g. 150 of
                    // 100, shows a full bar and "100%".
                    progressed = Math.min(1f, (float) progressed);
                    String percentage6 = ((int)(100 * (float) progressed )) + "%";
                    String watchTimeText = CommonUtils.formatDuration(stat.watchTime);

                    View reportBox = ReportBoxBuilder.buildReportBox(
                            rbb.inflater,
                            "Watch Time",
                            watchTimeText,
                            "Total time spent watching video materials.",
                            (float) progressed,
                            percentage6
                    );

                    rbb.container.addView(
                            reportBox,
                            param
                    );
                }

                String timeSpentText = CommonUtils.formatDuration(stat.timeSpent);

                // Time spent always gets a full bar (1.0), because it is the total that active
                // time is measured against below.
                View reportBox3 = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        "Time Spent",
                        timeSpentText,
                        "Total elapsed time while this class is opened. This time includes inactive period.",
                        1.0f,
                        CommonUtils.formatDurationShort(stat.timeSpent)
                );

                rbb.container.addView(
                        reportBox3,
                        param
                );

                String activeTimeText = CommonUtils.formatDuration(stat.activeTime);
                // Active time as a share of time spent, e.g. 30 of 120 gives a quarter-full bar.
                float progress2 = stat.activeTime * 1f / stat.timeSpent;

                String title2 = "Active Time Spent";
                String percentage6 = CommonUtils.formatDurationShort(stat.activeTime);
                String comment2 = "Time spent actively interacting with class materials.";

                View reportBox2 = ReportBoxBuilder.buildReportBox(
                        rbb.inflater,
                        title2,
                        activeTimeText,
                        comment2,
                        progress2,
                        percentage6
                );
                rbb.container.addView(
                        reportBox2,
                        param
                );

                String title = rbb.title + " Progress Report";

                // This runnable carries the builder, activity and report title and is handed to
                // the Share button's listener.
                androidx.camera.core.processing.ThreeArgRunnable task = new androidx.camera.core.processing.ThreeArgRunnable(
                        rbb,
                        act,
                        title,
                        6
                );

                View sc = rbb.scrollView;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sc.getContext());
                dialogBuilder.setTitle(title);
                dialogBuilder.setView(sc);

                String closeText = "Close";

                if(!(CommonUtils.isEmpty(closeText))) {
                    dialogBuilder.setNegativeButton(closeText, null);
                }

                String shareStr = "Share";

                if(!CommonUtils.isEmpty(shareStr)) {
                    DialogButtonListener shareListener = new DialogButtonListener(task, 1);
                    // Share is the positive button. Close is the negative button with a null
                    // listener, so it only dismisses the dialog.
                    dialogBuilder.setPositiveButton(shareStr, shareListener);
                }

                AlertDialog reportDialog = dialogBuilder.create();
                reportDialog.show();

                // The resize happens after show(); getWindow can return null, in which case the
                // dialog keeps its default size.
                Window window = reportDialog.getWindow();

                if (window != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                    lp.copyFrom(window.getAttributes());

                    // MATCH_PARENT makes the shown dialog fill the screen; the existing
                    // attributes are copied first so only the size changes.
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                    window.setAttributes(lp);
                }

                return;

            case 1:
                // Owner is the LectureSession and extra is an optional Runnable to run once the
                // groups are rebuilt.
                LectureSession session = (LectureSession) obj2;
                Runnable callback = (Runnable) obj1;

                // The loaded tables replace the session's tables before rebuildGroups, so the
                // groups are built from the new data.
                session.tables = (Map) result;
                session.rebuildGroups();

                if (callback != null) {
                    callback.run();
                }

                return;

            case 2:
                // The owner is the finished exam's summary. Extra is a Boolean[] out-parameter:
                // index 0 receives whether this is the first attempt, and index 1 is set to TRUE
                // when the best result is replaced.
                ExamSummary summary = (ExamSummary) obj2;
                Boolean[] updated = (Boolean[]) obj1;
                LectureTestTable table = (LectureTestTable) result;

                Gson gson = new Gson();

                // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they
                // are put here.
                Map<String, Object> summaryMap = new LinkedHashMap<>();

                summaryMap.put("examname", summary.examName);
                summaryMap.put("date", summary.date);
                summaryMap.put("user", summary.user);
                summaryMap.put("ttime", summary.totalTime);
                summaryMap.put("tmark", summary.totalMark);
                summaryMap.put("atime", summary.attemptTime);
                summaryMap.put("amark", summary.attemptMark);
                summaryMap.put("qcount", summary.questionCount);
                summaryMap.put("tattempt", summary.totalAttempt);
                summaryMap.put("tcattempt", summary.totalCorrectAttempt);

                Map<String, Object> subjectMap = new LinkedHashMap<>();
                Map<String, SubjectSummary> subjects = summary.subjectStats;

                Iterator<String> subjectKeys = subjects.keySet().iterator();

                while(subjectKeys.hasNext()) {
                    String subjectKey = subjectKeys.next();
                    SubjectSummary subjectSummary = subjects.get(subjectKey);

                    Map<String, Object> subjectMapData = new LinkedHashMap<>();

                    subjectMapData.put("qcount", subjectSummary.questionCount);
                    subjectMapData.put("name", subjectSummary.name);
                    subjectMapData.put("season", subjectSummary.season);
                    subjectMapData.put("ttime", subjectSummary.totalTime);
                    subjectMapData.put("tattempt", subjectSummary.totalAttempt);
                    subjectMapData.put("tcattempt", subjectSummary.totalCorrect);
                    subjectMapData.put("isobj", subjectSummary.isObjective);
                    subjectMapData.put("tmark", subjectSummary.totalMark);
                    subjectMapData.put("amark", subjectSummary.attemptMark);
                    subjectMapData.put("tview", subjectSummary.viewCount);

                    Map<String, Object> topicMap = new LinkedHashMap<>();
                    Map<String, TopicStats> topics = subjectSummary.topics;

                    Iterator<String> topicKeys = topics.keySet().iterator();

                    while (topicKeys.hasNext()) {
                        String topicKey = topicKeys.next();
                        TopicStats singleTopic = topics.get(topicKey);

                        // Each topic becomes [totalMark, attemptMark, questionCount], with the
                        // count widened to double, e.g. "algebra" → [10.0, 7.5, 4.0].
                        Double[] dblArray = {
                                singleTopic.totalMark,
                                singleTopic.attemptMark,
                                (double) singleTopic.questionCount
                        };

                        topicMap.put(topicKey, dblArray);

                    }

                    subjectMapData.put("topics", topicMap);

                    subjectMap.put(subjectKey, subjectMapData);
                }

                summaryMap.put("sdata", subjectMap);

                // Gson serialises the nested maps and Double arrays into one JSON string, which is
                // stored as the first and/or best result below.
                String buffer = gson.toJson(summaryMap);

                // An AttemptCount of 0 marks the first attempt. The flag is taken and stored in
                // updated[0] before the increment, so a count of 0 gives true and then becomes 1.
                Boolean firstScoreFlag = updated[0] = table.AttemptCount == 0;
                table.AttemptCount++;

                if (firstScoreFlag) {
                    table.FirstResult = buffer;
                    table.FirstDate = CommonUtils.currentDate();
                    // totalScore is truncated to int for the stored score, e.g. 17.8 is stored as
                    // 17.
                    table.FirstScore = (int) summary.totalScore;
                    table.FirstTimeSpent = summary.totalTime;
                }

                // The first attempt is always taken as best; later attempts replace it only when
                // IsBestResult accepts the score and time. BestAttemptNumber uses the count after
                // the increment, so a third attempt records 3.
                if (firstScoreFlag || table.IsBestResult((int) summary.totalScore, summary.totalTime)) {
                    table.BestResult = buffer;
                    table.BestDate = CommonUtils.currentDate();
                    table.BestScore = (int) summary.totalScore;
                    table.BestTimeSpent = summary.totalTime;
                    table.BestAttemptNumber = table.AttemptCount;
                    // updated[1] is only ever set to TRUE here, so when the best result is not
                    // replaced it keeps whatever value the caller put in.
                    updated[1] = Boolean.TRUE;
                }

                // LastDate changes on every attempt. The table is only changed in memory; nothing
                // in this case writes it to the database.
                table.LastDate = CommonUtils.currentDate();

                return;

            case 3:

                // Only the Boolean[] extra is passed on, and a null callback is skipped.
                app.math.ResultCallback onDone = (app.math.ResultCallback) obj2;
                Boolean[] dataFlags = (Boolean[]) obj1;

                LectureTestTable table2 = (LectureTestTable) result;

                if (onDone != null) {
                    onDone.onResult(dataFlags);
                }

                return;

            case 4:
                // The owner is the registration-number fragment and extra is the progress dialog
                // shown during the lookup.
                RegNoFragment fragment = (RegNoFragment) obj2;
                AlertDialog dialog = (AlertDialog) obj1;

                ApiResponse apiResponse = (ApiResponse) result;
                int index = RegNoFragment.DEFAULT_INDEX;

                // The dialog is dismissed and input re-enabled before status is checked, so both
                // outcomes leave the form usable.
                dialog.dismiss();
                fragment.regnoContainer.setEnabled(true);

                // A false status shows the server's message under "Proceed Test" and stays on the
                // form.
                if (!apiResponse.status) {

                    DialogHelper.showMessage(fragment.getContext(), apiResponse.message, "Proceed Test", "", null, "Close");
                    return;
                }

                // On success, the response's "data" map seeds a new TestSession, stored in the
                // static instance before TestPreviewActivity is started.
                Map<String, Object> data = (Map<String, Object>) apiResponse.data.get("data");

                TestSession.instance = new TestSession(data, false);
                Intent intent = new Intent(fragment.getContext(), TestPreviewActivity.class);

                fragment.startActivity(intent);
                return;

            default:

                // Unlike kind 4, the dialog is dismissed and input re-enabled only on failure; on
                // success the dialog stays open and is passed to ProceedRunnable.
                CentreIdFragment fragment2 = (CentreIdFragment) obj2;
                AlertDialog alertDialog = (AlertDialog) obj1;

                ApiResponse response = (ApiResponse) result;
                int index2 = CentreIdFragment.DEFAULT_INDEX;

                if (!response.status) {

                    alertDialog.dismiss();
                    fragment2.regnoContainer.setEnabled(true);

                    DialogHelper.showMessage(fragment2.getContext(), response.message, "Proceed Test", "", null, "Close");
                    return;
                }

                Map<String, Object> map = (Map<String, Object>) response.data.get("data");
                // The "info" map fills a CandidateInfo whose testCode, together with the "cbt"
                // map, builds the CbtDataLoader.
                Map<String, Object> map1 = (Map<String, Object>) map.get("info");

                CandidateInfo info = new CandidateInfo();
                info.fromMap(map1);

                String testCode = info.testCode;
                Map<String, Object> mapCbtObj = (Map<String, Object>) map.get("cbt");

                CbtDataLoader loader = new CbtDataLoader(testCode, mapCbtObj);

                Context context = fragment2.getContext();
                ProceedRunnable runnable = new ProceedRunnable(fragment2, alertDialog, loader, map);

                // CBT data needs both "type" and "content". Without them the runnable runs at once
                // with the loader's status set to "Invalid CBT Data".
                if (mapCbtObj == null || !mapCbtObj.containsKey("type") || !mapCbtObj.containsKey("content")) {

                    loader.statusMessage = "Invalid CBT Data";
                    runnable.run();
                    return;
                }

                // Type "data" means the content is handed to loader.extract. Any other type treats
                // content as something to fetch with CommonUtils.fetchContent, and a PathParser
                // carries the loader and runnable on to that fetch.
                if (mapCbtObj.get("type").equals("data")) {

                    loader.extract(mapCbtObj.get("content").toString(), runnable);
                    return;
                }

                CommonUtils.fetchContent(context, mapCbtObj.get("content").toString(), new PathParser(loader, runnable, 8));
        }
    }

    // CONSTRUCTOR
    public ResultHandler(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }
}
