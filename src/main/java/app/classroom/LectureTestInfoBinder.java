/*
 * Fills in the test-info panel for a lecture test once a lookup hands back the learner's stored
 * record. onResult receives a LectureTestTable or null. It builds the note text from the
 * attribute's pass-mode, chat-bot and retake flags. Only when a record exists does it add the
 * attempt count and a relative "last attempt" time to resultInfoContainer, and the first and best
 * attempt views to resultDetailContainer, through DialogHelper.addRows. The holder, attribute and
 * layout params are fixed at construction and reused on each callback.
 */
package app.classroom;

import android.view.View;
import android.widget.LinearLayout;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import com.gallatec.testcentreclient.cqu.LectureTestAttribute;
import com.gallatec.testcentreclient.db.LectureTestTable;
import util.CommonUtils;

import java.util.ArrayList;

public final class LectureTestInfoBinder implements ResultCallback {

    public final LectureTestViewer holder;
    public final LectureTestAttribute attribute;
    public final LinearLayout.LayoutParams layoutParams;

    public LectureTestInfoBinder(LectureTestViewer holder,
                                 LectureTestAttribute attribute,
                                 LinearLayout.LayoutParams layoutParams) {
        this.holder = holder;
        this.attribute = attribute;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onResult(Object result) {
        // A result that is not a LectureTestTable throws ClassCastException here, while null
        // passes through and means the learner has no stored attempt.
        LectureTestTable lectureTestTable = (LectureTestTable)result;
        LectureTestViewer viewHolder = holder;

        String text = "NOTE: ";
        if (attribute.IsPassMode())
        {
            text += "Corrections will not be shown to you if your score is below the pass mark. ";
        }

        if (attribute.EnableChatBot)
        {
            text += "Use the AI Tutor during the test to get help if you get stuck. ";
        }

        if (attribute.Retake)
        {
            text += "You can take this test several times.";
        }
        else
        {
            // The stored record affects the note only when retakes are off: null means the single
            // attempt is still available.
            if (lectureTestTable == null)
            {
                text += "You can take this test only once. Start the test only when you are prepared.";
            }
            else
            {
                text += "You have already taken this test. This test can be taken only once.";
            }
        }

        viewHolder.noteView.setText(text);

        // With no record nothing is added to either container, so only the note changes.
        if (lectureTestTable != null)
        {
            //row 1 - number of tries
            ArrayList<View> infoRows = new ArrayList<>();
            infoRows.add(
                    viewHolder.createNameValueRow("Attempt Count",
                            lectureTestTable.AttemptCount + ""));

            //row 2 - last attempt time
            long now = CommonUtils.now();
            long lastAttemptTime = lectureTestTable.LastDate;
            // Every quotient below treats this difference as seconds, so LastDate must use the
            // same unit as CommonUtils.now(); for example 7,200 gives 120 mins, then 2 hours, then
            // "2 hrs ago".
            long diffInSecs = now - lastAttemptTime;
            long diffInMins = diffInSecs / 60;
            long diffInHours = diffInMins / 60;
            long diffInDays = diffInHours / 24;
            long diffInWeeks = diffInDays / 7;
            long diffInMonths = diffInDays / 30;
            long diffInYears = diffInDays / 365;
            String lastAttempt;

            // Under 2 seconds reads "Now"; a negative difference, with LastDate ahead of now, also
            // lands in this branch and reads "Now".
            if (diffInSecs < 60)
            {
                lastAttempt = (diffInSecs < 2)? "Now" :
                        String.format("%s secs ago", diffInSecs);
            }
            else
            {
                if (diffInMins < 60)
                {
                    lastAttempt = (diffInMins == 1)? "1 min ago" :
                            String.format("%s mins ago", diffInMins);
                }
                else
                {
                    if (diffInHours < 24)
                    {
                        lastAttempt = (diffInHours == 1) ? "1 hr ago" :
                                String.format("%s hrs ago", diffInHours);

                    }
                    else
                    {
                        // From 28 days up to 364 days the text is in weeks, so 30 days gives
                        // diffInWeeks 4 and "4 weeks ago".
                        if (diffInDays < 28)
                        {
                            lastAttempt = (diffInDays == 1) ? "1 day ago" :
                                    String.format("%s days ago", diffInDays);
                        }
                        else
                        {
                            // diffInYears is below 1 exactly while diffInDays is below 365; 800
                            // days gives 2 and "2 years ago".
                            if (diffInYears < 1)
                            {
                                lastAttempt = (diffInWeeks == 1) ? "1 week ago" :
                                        String.format("%s weeks ago", diffInWeeks);
                            }
                            else
                            {
                                lastAttempt = (diffInYears == 1) ? "1 year ago" :
                                        String.format("%s years ago", diffInYears);

                            }
                        }
                    }
                }
            }

            infoRows.add(
                    viewHolder.createNameValueRow("Last Attempt",
                            lastAttempt));

            DialogHelper.addRows(viewHolder.resultInfoContainer,
                    infoRows,
                    1F,
                    layoutParams,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0);


            //row 3 - Best and First Result
            ArrayList<View> attemptViews = new ArrayList<>();
            attemptViews.add(viewHolder.createAttemptView(
                    lectureTestTable.FirstResult,
                    "First Attempt",
                    false,
                    layoutParams));

            // Only the best attempt view passes true, and its label carries the attempt number,
            // for example "Best Attempt (#3)".
            attemptViews.add(viewHolder.createAttemptView(
                    lectureTestTable.BestResult,
                    String.format("Best Attempt (#%s)",
                            lectureTestTable.BestAttemptNumber),
                    true,
                    layoutParams));

            DialogHelper.addRows(viewHolder.resultDetailContainer,
                    attemptViews,
                    1F,
                    layoutParams,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0);
        }
    }
}
