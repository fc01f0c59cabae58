/*
 * Shows the pre-test preview for the candidate in the current TestSession: photo, name,
 * registration number, duration, remaining time, and the number of questions per subject, followed
 * by a Start button. onCreate reads everything from TestSession.instance and finishes at once if
 * there is none. The toolbar's navigation and the Start button both use PreviewClickListener, with
 * codes 0 and 1. Back calls notifyBackHome and then finishes. Permission results with code 721 go
 * to each registered PermissionRequest whose context is this activity.
 */
package com.gallatec.testcentreclient.act;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.testcentreclient.R;

import app.callbacks.ActionHandler;
import app.callbacks.PreviewClickListener;
import app.math.PermissionRequest;

import java.util.HashMap;

import app.calc.TestSession;
import app.calc.CandidateInfo;

import exam.ExamSession;

import util.CommonUtils;

import app.db.ops.DialogHelper;

import com.google.android.material.appbar.AppBarLayout;

import app.exam.TestSettings;

import app.net.ApiClient;

public class TestPreviewActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * False until onCreate copies the flag from the test session.
     */
    public boolean online = false;

    public TestSettings sessionInfo;
    public CandidateInfo candidateInfo;
    public ExamSession examSession;

    /**
     * Tells the server the candidate left the preview, using the session's test code. This is sent
     * only while online is false.
     */
    public final void notifyBackHome() {
        if ( ! online) {
            // The request has the single key test_code, and it is sent with sendSigned to the
            // "test/back_home" path along with an ActionHandler built with DEFAULT_VALUE (0).
            ApiClient client = new ApiClient();

            String testCode = candidateInfo.testCode;
            ActionHandler callback = new ActionHandler(DEFAULT_VALUE);

            HashMap<String, Object> request = new HashMap<>();
            request.put("test_code", testCode);

            client.sendSigned("test/back_home", request, callback);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_preview);

        TestSession testSession = TestSession.instance;

        // If there is no active test session, then we exit
        // from this activity.

        if ( ! (testSession != null)) {
            this.finish();
            return;
        }

        // Retrieve everything we have configured for this session.

        online = testSession.online;
        candidateInfo = testSession.info;
        examSession = testSession.cbtData;
        sessionInfo = testSession.config;

        // Get toolbar from layout and set necessary properties.

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Same fixed-toolbar setup as the main screen; the cast needs an AppBarLayout parent.
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();

        toolbarLayoutParams.setScrollFlags(0);
        toolbar.setLayoutParams(toolbarLayoutParams);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Code 0 selects the navigation (back) behavior of PreviewClickListener, and Start uses
        // code 1 below.
        toolbar.setNavigationOnClickListener(new PreviewClickListener(this, 0));

        setTitle(candidateInfo.examTitle);
        toolbar.setTitle(candidateInfo.examTitle);

        ImageView previewImage = findViewById(R.id.photoBox);

        Bitmap bm;

        // The photo is a Base64 string; bad Base64 makes decode throw IllegalArgumentException,
        // and bytes that do not form an image make decodeByteArray return null, which leaves the
        // ImageView with no image.
        if ( ! CommonUtils.isEmpty(candidateInfo.photo)) {
            byte[] imageBytes = Base64.decode(candidateInfo.photo, Base64.DEFAULT);

            bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        else {
            Resources resources = getResources();
            int imageOutline = resources.getColor(R.color.whiteSmoke);

            // With no photo, a placeholder built from the user drawable with a whiteSmoke outline
            // color is shown instead.
            bm = DialogHelper.createPlaceholderBitmap(this, R.drawable.user, imageOutline);
        }

        previewImage.setImageBitmap(bm);

        TextView previewName = findViewById(R.id.candidateNameBox);

        previewName.setText(candidateInfo.candidateName);

        TextView previewRegno = findViewById(R.id.regnoBox);

        previewRegno.setText(candidateInfo.regno);

        TextView previewDuration = findViewById(R.id.durationBox);

        previewDuration.setText(CommonUtils.formatTime(candidateInfo.duration));

        TextView previewRemain = findViewById(R.id.remainingBox);

        // Remaining time is totalTime minus usedTime before formatting; for example, 3600 and 900
        // give 2700.
        previewRemain.setText(CommonUtils.formatTime(examSession.totalTime -
                examSession.usedTime));

        LinearLayout container = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int borderSpace = getResources().getDimensionPixelSize(R.dimen.small_padding);
        int smallSpace = getResources().getDimensionPixelSize(R.dimen.tiny_padding);

        // Left, top and right get the small padding and bottom gets 0, so rows are spaced by their
        // top margins; the same params object is shared by every row.
        layoutParams.setMargins(borderSpace, borderSpace, borderSpace, 0);

        // Adds one row per subject in the map's key order; a null count for a key throws
        // NullPointerException when it is unboxed to int.
        for (String subject : candidateInfo.subjectQuestions.keySet()) {
            int questions = candidateInfo.subjectQuestions.get(subject);

            ViewGroup detailItem = (ViewGroup)inflater.inflate(R.layout.preview_subject_detail,
                    container, false);

            TextView subjectName = detailItem.findViewById(R.id.subjectNameBox);

            subjectName.setText(subject);

            TextView numberQuestion = detailItem.findViewById(R.id.numberQuestionBox);

            // For example, 40 questions gives "40 Questions".
            String questionCount = questions + " Questions";

            numberQuestion.setText(questionCount);

            container.addView(detailItem, layoutParams);
        }

        RoundButton startButton = findViewById(R.id.startButton);

        startButton.setOnClickListener(new PreviewClickListener(this, 1));
    }

    @Override
    public final void onBackPressed() {
        // Notifies the server before finishing, so the request is started while the activity still
        // exists.
        notifyBackHome();
        this.finish();
    }

    /**
     * Records the permissions granted for the request PreviewClickListener made (code 721) and
     * tells its listener, which goes on with Start.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 721) {
            // toArray takes a snapshot, so a listener can change the requesters list during the
            // loop without a ConcurrentModificationException.
            for (Object item : PermissionRequest.requesters.toArray()) {
                PermissionRequest requester = (PermissionRequest) item;

                // Only requesters created with this activity as their context are handled; those
                // belonging to other activities are skipped.
                if (requester.context == this) {
                    // grantResults and permissions are paired by index, and a permission already
                    // in the list is not added again.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                                && !requester.grantedPermissions.contains(permissions[i])) {
                            requester.grantedPermissions.add(permissions[i]);
                        }
                    }
                    // Called for each matching requester even when nothing was granted.
                    requester.listener.onPermissionResult(requester);
                }
            }
        }
    }
}
