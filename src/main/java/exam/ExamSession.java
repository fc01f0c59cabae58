/*
 * Holds the state of one exam attempt: an ordered list of subject names, a map from each name to
 * its question set, the current subject, timing, mode and result fields. A session is built either
 * from a list of question sets or from a map like the one toMap writes. tick advances time while
 * the exam runs. finish marks the session done, decides scored and asks every set to update its
 * scores, while hasPassed builds a summary on first use and keeps it. toMap writes the full state,
 * and toProgressMap writes only per-question progress plus a few session fields.
 */
package exam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

public final class ExamSession {
    /**
     * Both constructors fill subjectOrder and subjectMap together; a repeated subject name is
     * listed twice but the map keeps only the last set, so toMap would write that set twice.
     */
    public ArrayList<String> subjectOrder = new ArrayList();
    public LinkedHashMap<String, QuestionSet> subjectMap = new LinkedHashMap();
    public String currentSubject = "";
    public int totalTime = 0;
    public int usedTime = 0;
    public boolean done = false;
    public boolean scored;
    public String mode = "";
    public String examName = "";
    public String userName = "";
    public String packagePath = "";
    public String code = "";
    public int startTime = 0;
    public ExamSummary summary = null;
    public int passMark;
    public final String[] explanationPhrases = {" Here is an explanation.", " Here is the reason.", " Let me walk you through the explanation", " Please pay attention as I explain the answer."};

    /**
     * Sets are taken in list order, and an empty list leaves currentSubject as "", so
     * currentSubject() returns null.
     */
    public ExamSession(ArrayList sets, int totalTime, String mode, String examName) {
        int index = 0;
        this.totalTime = totalTime;
        this.mode = mode;
        this.examName = examName;
        Iterator it = sets.iterator();
        while (it.hasNext()) {
            QuestionSet set = (QuestionSet) it.next();
            String key = set.subject;
            this.subjectOrder.add(key);
            this.subjectMap.put(key, set);
            // The first subject becomes the current one
            if (index == 0) {
                this.currentSubject = key;
            }
            index++;
        }
    }

    /**
     * "examname", "pass_mark" and "stime" are optional, and passMark stays 0 without "pass_mark".
     * The other keys are required, and "done" must hold a Boolean.
     */
    public ExamSession(Map jsonMap) {
        if (jsonMap.containsKey("examname")) {
            this.examName = jsonMap.get("examname").toString();
        }
        this.done = ((Boolean) jsonMap.get("done")).booleanValue();
        String mode = jsonMap.get("mode").toString();
        this.mode = mode;
        this.totalTime = CommonUtils.toInt(jsonMap.get("ttime"));
        this.usedTime = CommonUtils.toInt(jsonMap.get("utime").toString());
        String currentSubject = jsonMap.get("cursubject").toString();
        this.currentSubject = currentSubject;
        this.userName = jsonMap.get("uname").toString();
        this.code = jsonMap.get("code").toString();
        this.packagePath = jsonMap.get("ppath").toString();
        if (jsonMap.containsKey("pass_mark")) {
            this.passMark = CommonUtils.toInt(jsonMap.get("pass_mark"));
        }
        if (jsonMap.containsKey("stime")) {
            this.startTime = CommonUtils.toInt(jsonMap.get("stime"));
        }
        List subjectJson = (List) jsonMap.get("subjects");
        LinkedHashMap workMap = new LinkedHashMap();
        ArrayList orderList = new ArrayList();
        Iterator it = subjectJson.iterator();
        while (it.hasNext()) {
            Map obj = (Map) it.next();
            QuestionSet set = new QuestionSet(obj);
            String key = set.subject;
            orderList.add(key);
            workMap.put(key, set);
        }
        // New collections replace the initial ones, so the restored order is exactly the order of
        // the "subjects" list.
        this.subjectMap = workMap;
        this.subjectOrder = orderList;
        // finish stamps startTime with the current time only when the map held none.
        if (this.done) {
            finish();
        }
    }

    /**
     * Returns null when currentSubject is not a key; currentQuestionLabel and tick use the result
     * without a check, so they rely on it naming an existing set.
     */
    public final QuestionSet currentSubject() {
        if (this.subjectMap.containsKey(this.currentSubject)) {
            return this.subjectMap.get(this.currentSubject);
        }
        return null;
    }

    public final String currentQuestionLabel() {
        QuestionSet active = currentSubject();
        Question current = active.currentQuestion();
        String label = "";
        if (!!current.isObjective) {
            // Objective questions show a 1-based position, so currentIndex 2 among 10 questions
            // gives "3/10"; other questions show their folderNo unchanged.
            int position = active.currentIndex + 1;
            int total = active.questionCount();
            label = String.format("%d/%d", Integer.valueOf(position), Integer.valueOf(total));
        } else {
            String folderCode = current.folderNo;
            label = folderCode;
        }
        return label;
    }

    public final void tick() {
        // Each call adds one to usedTime and to the current question's time, but does nothing once
        // usedTime reaches totalTime: with totalTime 60 and usedTime 60, nothing changes.
        int remaining = this.totalTime - this.usedTime;
        if (remaining <= 0) {
            return;
        }
        int next = this.usedTime + 1;
        this.usedTime = next;
        QuestionSet active = currentSubject();
        Question current = active.currentQuestion();
        current.time++;
    }

    /**
     * True only once done is set and mode is PRACTICE, MOCK or PASS, compared without regard to
     * letter case.
     */
    public final boolean isSubmittable() {
        if (this.done) {
            String action = this.mode;
            if (action.equalsIgnoreCase("PRACTICE") || action.equalsIgnoreCase("MOCK") || action.equalsIgnoreCase("PASS")) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasPassed() {
        if (this.done && this.mode.equalsIgnoreCase("PASS")) {
            if (this.summary == null) {
                this.summary = new ExamSummary(this);
            }
            // The percentage is truncated before the comparison: totalScore 37 of scoreMark 50
            // gives 74.0, which passes a passMark of 74 but fails 75. The summary is built only on
            // the first call and is reused afterwards.
            double raw = this.summary.totalScore * 100.0d / this.summary.scoreMark;
            int result = (int) raw;
            if (result >= this.passMark) {
                return true;
            }
        }
        return false;
    }

    public final boolean isStudy() {
        return this.mode.equalsIgnoreCase("STUDY");
    }

    public final void finish() {
        boolean awarded;
        // A positive startTime, such as one restored from a map, is kept; zero or a negative value
        // is replaced by the current time in whole seconds since the epoch.
        if (this.startTime <= 0) {
            this.startTime = (int) (System.currentTimeMillis() / 1000);
        }
        this.done = true;
        // PRACTICE sessions are always scored; other modes are scored only when hasPassed holds,
        // which needs mode PASS, so MOCK and STUDY sessions end unscored.
        if (this.mode.equalsIgnoreCase("PRACTICE")) {
            awarded = true;
        } else {
            awarded = hasPassed();
        }
        this.scored = awarded;
        // Every set in the map updates its scores, not only the current one.
        Iterator it = this.subjectMap.values().iterator();
        while (it.hasNext()) {
            QuestionSet set = (QuestionSet) it.next();
            set.updateScores();
        }
    }

    /**
     * Entries follow subjectOrder. "submitted" is always false.
     */
    public final LinkedHashMap toMap() {
        LinkedHashMap root = new LinkedHashMap();
        ArrayList subjectJson = new ArrayList();
        boolean study = isStudy();
        Iterator it = this.subjectOrder.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            QuestionSet set = this.subjectMap.get(key);
            LinkedHashMap setJson = new LinkedHashMap();
            ArrayList quesJson = new ArrayList();
            Iterator quesIt = set.questions.iterator();
            while (quesIt.hasNext()) {
                Question quiz = (Question) quesIt.next();
                LinkedHashMap item = new LinkedHashMap();
                item.put("que", quiz.question);
                item.put("opt", quiz.options);
                item.put("sol", quiz.solution);
                item.put("top", quiz.topic);
                item.put("ans", quiz.answer);
                item.put("id", quiz.id);
                item.put("isobj", quiz.isObjective);
                item.put("no", quiz.number);
                item.put("fno", quiz.folderNo);
                item.put("uans", quiz.userAnswer);
                // "gotit" and "score" both come from score(), so gotit is true exactly when that
                // score is positive.
                item.put("gotit", quiz.score() > 0.0);
                item.put("view", quiz.viewCount);
                item.put("attime", quiz.attemptTime);
                item.put("time", quiz.time);
                item.put("score", quiz.score());
                item.put("mrk", quiz.marks);
                item.put("comment", quiz.comment);
                item.put("ansmode", quiz.answerMode);
                quesJson.add(item);
            }
            setJson.put("ques", quesJson);
            setJson.put("isobj", set.isObjective);
            setJson.put("name", set.subject);
            setJson.put("id", set.id);
            setJson.put("curque", set.currentIndex);
            setJson.put("season", set.season);
            subjectJson.add(setJson);
        }
        // The session-level keys written here are the ones the map constructor reads, so this
        // output can rebuild a session.
        root.put("examname", this.examName);
        Boolean submitted = false;
        root.put("submitted", submitted);
        root.put("done", Boolean.valueOf(this.done));
        root.put("subjects", subjectJson);
        root.put("ttime", Integer.valueOf(this.totalTime));
        root.put("mode", this.mode);
        root.put("utime", Integer.valueOf(this.usedTime));
        root.put("cursubject", this.currentSubject);
        root.put("uname", this.userName);
        root.put("code", this.code);
        root.put("ppath", this.packagePath);
        root.put("pass_mark", this.passMark);
        root.put("stime", this.startTime);
        return root;
    }

    /**
     * For each question, writes only its id, user answer, view count, attempt time and time, in
     * subjectOrder. The map constructor needs "mode", "ttime", "uname" and "ppath", which are left
     * out, so it cannot read this output back.
     */
    public final LinkedHashMap toProgressMap() {
        LinkedHashMap root = new LinkedHashMap();
        Boolean submitted = false;
        root.put("submitted", submitted);
        root.put("done", Boolean.valueOf(this.done));
        root.put("utime", Integer.valueOf(this.usedTime));
        root.put("cursubject", this.currentSubject);
        root.put("code", this.code);
        ArrayList subjectJson = new ArrayList();
        Iterator it = this.subjectOrder.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            QuestionSet set = this.subjectMap.get(key);
            LinkedHashMap setJson = new LinkedHashMap();
            ArrayList quesJson = new ArrayList();
            Iterator quesIt = set.questions.iterator();
            while (quesIt.hasNext()) {
                Question quiz = (Question) quesIt.next();
                LinkedHashMap item = new LinkedHashMap();
                item.put("id", quiz.id);
                item.put("uans", quiz.userAnswer);
                item.put("view", quiz.viewCount);
                item.put("attime", quiz.attemptTime);
                item.put("time", quiz.time);
                quesJson.add(item);
            }
            setJson.put("ques", quesJson);
            setJson.put("name", set.subject);
            setJson.put("id", set.id);
            setJson.put("season", set.season);
            setJson.put("curque", set.currentIndex);
            subjectJson.add(setJson);
        }
        root.put("subjects", subjectJson);
        return root;
    }
}
