/*
 * Holds one candidate's test sitting details and converts them to and from a string-keyed map.
 * fromMap reads fixed keys and turns the per-subject question counts from Double into int. toMap
 * writes the same key names back.
 */
package app.calc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import util.CommonUtils;

public final class CandidateInfo
{
    public String candidateName = "";

    public String regno = "";

    public String testCode = "";

    public String examTitle = "";

    public final HashMap<String,Integer> subjectQuestions = new HashMap<>();

    public int duration = 0;

    public String photo = "";

    public boolean shuffleQuestion = false;

    public boolean shuffleOption = false;

    public int usedTime = 0;

    /**
     * Every key must be present. A missing one makes toString or the boolean unboxing throw, and
     * the fields assigned before it are already changed by then.
     */
    public final void fromMap(Map<?,?> map)
    {
        candidateName = map.get("CandidateName").toString();

        regno = map.get("Regno").toString();

        testCode = map.get("Code").toString();

        examTitle = map.get("ExamTitle").toString();

        shuffleQuestion = (boolean)map.get("ShuffleQuestion");

        shuffleOption = (boolean)map.get("ShuffleOption");

        duration = CommonUtils.toInt(map.get("Duration"));

        usedTime = CommonUtils.toInt(map.get("UsedTime"));

        photo = map.get("Photo").toString();

        Map<String,Double> subjectQuestionMap = (Map<String,Double>)map.get("SubjectQuestionMap");

        // Cleared first, so a second fromMap call replaces the subject counts instead of merging
        // them with the old ones.
        subjectQuestions.clear();

        Set<String> keys = subjectQuestionMap.keySet();

        for(String key : keys)
        {
            Double value = subjectQuestionMap.get(key);

            // intValue truncates toward zero, so 40.0 becomes 40 and 12.9 would become 12.
            subjectQuestions.put(key,value.intValue());
        }
    }

    /**
     * Writes the keys fromMap reads, so a saved copy reads back the same.
     */
    public final HashMap<String,Object> toMap()
    {
        HashMap<String,Object> map = new HashMap<>();
        map.put("CandidateName",candidateName);
        map.put("Regno",regno);
        map.put("Code",testCode);
        map.put("ExamTitle",examTitle);
        map.put("ShuffleQuestion",shuffleQuestion);
        map.put("ShuffleOption",shuffleOption);
        map.put("Duration",duration);
        map.put("UsedTime",usedTime);
        map.put("Photo",photo);
        map.put("SubjectQuestionMap",subjectQuestions);
        return map;
    }
}
