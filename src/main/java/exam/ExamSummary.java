/*
 * Builds a whole-exam result summary either from a saved map or from a live ExamSession, keeping
 * one SubjectSummary per subject in subjectStats, with subjectNames listing the same subjects in
 * the same order. Throughout this class totalMark holds the marks earned and attemptMark the marks
 * available. Both constructors start totalScore and scoreMark as copies of those two sums.
 * applyScale later replaces them with marks rescaled to a chosen maximum.
 */
package exam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.CommonUtils;

public final class ExamSummary {
    public double       attemptMark;
    public int          attemptTime;
    public int          date;
    public LinkedHashMap<String, SubjectSummary> subjectStats;
    public List<String>   subjectNames;
    public String         examName;
    public int            totalAttempt;
    public int            totalCorrectAttempt;
    public int            totalTime;
    public double       totalMark;
    public int            questionCount;
    public String         user;
    public double       scoreMark;
    public double       totalScore;

    @SuppressWarnings("rawtypes")
	public ExamSummary(Map map){
        examName            = "";
        date                = 0;
        user                = "";
        totalTime           = 0;
        attemptTime         = 0;
        attemptMark         = 0.000d;
        totalMark           = 0.000d;
        questionCount       = 0;
        totalAttempt        = 0;
        totalCorrectAttempt = 0;
        subjectNames        = new ArrayList();
        subjectStats        = new LinkedHashMap();
        scoreMark           = 0.00d;
        totalScore          = 0.00d;
        // Every key read here must be present, since a missing one makes get return null and
        // toString throw a NullPointerException; sdata must map each subject name to that
        // subject's own map.
        examName = map.get("examname").toString();
        date    = CommonUtils.toInt( map.get("date").toString() );
        user    = map.get("user").toString();
        totalTime = CommonUtils.toInt( map.get("ttime").toString());
        totalMark = Double.parseDouble( map.get("tmark").toString() );
        attemptTime = CommonUtils.toInt(map.get("atime").toString());
        attemptMark = Double.parseDouble( map.get("amark").toString() );
        questionCount = CommonUtils.toInt( map.get("qcount").toString() );
        totalAttempt = CommonUtils.toInt( map.get("tattempt").toString() );
        totalCorrectAttempt = CommonUtils.toInt( map.get("tcattempt").toString() );
        subjectStats  = new LinkedHashMap();
        Map stat = (Map) map.get("sdata");
        subjectNames = new ArrayList();
        // Subject order follows the iteration order of the sdata map's keys.
        for (String name:(Set<String>) stat.keySet()){
            subjectNames.add(name);
            subjectStats.put(name, new SubjectSummary((Map) stat.get(name)));
        }
        totalScore = totalMark;
        scoreMark  = attemptMark;
    }

    /**
     * For each subject, deducts negativeMarking for every wrong attempt from its earned marks,
     * floors the result at zero, then scales by highestMark over the exam's available marks and
     * rounds. Example: 6 earned from 10 attempts with 6 correct and negativeMarking 0.25 gives 6 -
     * 1 = 5; with 50 available and highestMark 100 the subject gets 10. Subject totalMark is left
     * untouched, so a later call recomputes from the unscaled values rather than compounding.
     */
    public final void applyScale(double negativeMarking, int highestMark){
        totalScore = 0.0d;
        for (SubjectSummary ss: subjectStats.values()){
            double neg = negativeMarking * (ss.totalAttempt - ss.totalCorrect);
            neg = Math.max(0, ss.totalMark - neg);
            ss.scoreMark = (int) Math.round( (neg * highestMark) / attemptMark);
            Math.round( (ss.attemptMark * highestMark) / attemptMark);
            totalScore += ss.scoreMark;
        }
        scoreMark = highestMark;
    }

    public ExamSummary(ExamSession exam){
        examName            = "";
        date                = 0;
        user                = "";
        totalTime           = 0;
        attemptTime         = 0;
        attemptMark         = 0.000d;
        totalMark           = 0.000d;
        questionCount       = 0;
        totalAttempt        = 0;
        totalCorrectAttempt = 0;
        subjectNames        = new ArrayList();
        subjectStats        = new LinkedHashMap();
        scoreMark           = 0.00d;
        totalScore          = 0.00d;
        examName = exam.examName;
        // A startTime of zero falls back to the current time in whole seconds since the epoch.
        if (exam.startTime == 0) {
            date = (int) (System.currentTimeMillis()/ 1000L);
        } else {
            date = exam.startTime;
        }
        user    = exam.userName;
        attemptTime = exam.totalTime;
        subjectStats  = new LinkedHashMap();
        // subjectNames refers to the session's own list, so a change to one shows in the other.
        subjectNames  = exam.subjectOrder;
        SubjectSummary ss;
        QuestionSet qset;
        String name;
        // Each name in subjectOrder needs a QuestionSet in subjectMap; the loop's update clause
        // stores ss only after the body has built it.
        for (Iterator iterator = subjectNames.iterator(); iterator.hasNext(); subjectStats.put(name, ss)){
            name = (String)iterator.next();
            qset = exam.subjectMap.get(name);
            // Scores are recomputed before the sums are read and before SubjectSummary copies the
            // same counts.
            qset.updateScores();
            // totalMark sums the earned scores and attemptMark sums the available marks. totalTime
            // sums the per-question time.
            totalMark += qset.scoreSum;
            totalTime += qset.totalTime;
            attemptMark += qset.markSum;
            totalAttempt += qset.attemptedCount;
            totalCorrectAttempt += qset.correctCount;
            questionCount += qset.questionCount();
            ss = new SubjectSummary(qset);
        }
        totalScore = totalMark;
        scoreMark  = attemptMark;
    }

}
