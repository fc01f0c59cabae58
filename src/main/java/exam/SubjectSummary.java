/*
 * Holds one subject's result figures, restored from a saved map or taken from a QuestionSet whose
 * scores are already updated. topics maps each topic name to a TopicStats. scoreMark starts equal
 * to totalMark, the earned marks, and ExamSummary.applyScale may later overwrite it.
 */
package exam;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.CommonUtils;

import ui.button.ButtonComparator;

public final class SubjectSummary {
    public double           attemptMark;
    public int              totalAttempt;
    public int              totalCorrect;
    public boolean          isObjective;
    public final String     name;
    public int              questionCount;
    public String           season;
    public int              totalTime;
    public double           totalMark;
    public LinkedHashMap      topics;
    public double           scoreMark;
    public int              viewCount;

    @SuppressWarnings("rawtypes")
	public SubjectSummary(Map map){
    	season = "";
        questionCount = 0;
        viewCount     = 0;
        totalAttempt  = 0;
        totalCorrect  = 0;
        totalMark     = 0.000d;
        attemptMark   = 0.000d;
        totalTime     = 0;
        topics        = new LinkedHashMap();
        scoreMark     = 0.00d;
        isObjective   = true;
        questionCount = CommonUtils.toInt( map.get("qcount").toString() );
        name          = map.get("name").toString();
        if (map.get("season") != null){
        	season = map.get("season").toString();
        }
        totalTime     = CommonUtils.toInt( map.get("ttime").toString() );
        totalAttempt  = CommonUtils.toInt( map.get("tattempt").toString() );
        totalCorrect  = CommonUtils.toInt( map.get("tcattempt").toString() );
        isObjective   = Boolean.parseBoolean( map.get("isobj").toString() );
        totalMark     = Double.parseDouble( map.get("tmark").toString() );
        attemptMark   = Double.parseDouble( map.get("amark").toString() );
        viewCount     = CommonUtils.toInt( map.get("tview").toString() );
        Map topic_map = (Map) map.get("topics");
        topics = new LinkedHashMap();
        for (String name:(Set<String>) topic_map.keySet()){
        	List arr = (List) topic_map.get(name);
        	int n = arr.size();
        	Double[] da = (n == 0) ? new Double[0] : new Double[n];
        	for (int j = 0; j < n; j++){
        		da[j] = ( (Double) arr.get(j) ) ;
        	}
            topics.put(name, new TopicStats(da) );
        }
        scoreMark = totalMark;
    }

    /**
     * Copies the set's counters as they stand, so updateScores must have run first.
     */
    public SubjectSummary(QuestionSet qset){
    	season = "";
        questionCount = 0;
        viewCount     = 0;
        totalAttempt  = 0;
        totalCorrect  = 0;
        totalMark     = 0.000d;
        attemptMark   = 0.000d;
        totalTime     = 0;
        topics        = new LinkedHashMap();
        scoreMark     = 0.00d;
        isObjective   = true;
        name          = qset.subject;
        season        = qset.season;
        isObjective   = qset.isObjective;
        questionCount = qset.questionCount();
        viewCount     = qset.viewedCount;
        totalAttempt  = qset.attemptedCount;
        totalCorrect  = qset.correctCount;
        totalMark     = qset.scoreSum;
        attemptMark   = qset.markSum;
        totalTime     = qset.totalTime;
        topics        = new LinkedHashMap();
        // per topic: {score, marks, question count}
        LinkedHashMap topicTotals  = new LinkedHashMap();
        Double[] da;
        String topic;
    	// Questions without a topic are left out. Example: two Algebra questions worth 2 each,
    	// with one answered right, give {2, 4, 2}.
    	for (Question question: qset.questions){
            topic = question.topic;
            if (topic.length() == 0) continue;
            if (topicTotals.containsKey(topic)){
            	da = ((Double[]) topicTotals.get(topic));
                da[0] = Double.valueOf(da[0].doubleValue() + question.score());
                da[1] = Double.valueOf(da[1].doubleValue() + question.marks);
                da[2] = Double.valueOf(da[2].doubleValue() + 1.0D);
                topicTotals.put(topic, da);
                continue;
            }
            topicTotals.put(topic, new Double[] {
                Double.valueOf(question.score()), Double.valueOf(question.marks), Double.valueOf(1.0D)
            });
        }

        ArrayList topicPairs = new ArrayList();
        
        // Topics enter in first-seen order and are then sorted with a ButtonComparator built from
        // 1 and this set; that sorted order becomes the order of topics.
        for (Object key:topicTotals.keySet()) topicPairs.add(new Pair(key, topicTotals.get(key)));
        
        Collections.sort(topicPairs, new ButtonComparator(1, qset));
        LinkedHashMap sortedTotals = new LinkedHashMap();

        Pair pair;
        // The update clause puts each pair after the body reads it, so sortedTotals keeps the
        // sorted order.
        for (Iterator iterator = topicPairs.iterator(); iterator.hasNext(); sortedTotals.put(pair.first, pair.second)){
            pair = (Pair)iterator.next();
        }
        
        // TopicStats takes element 0 as totalMark and element 1 as attemptMark, matching the
        // subject-level meaning of earned and available marks.
        for (String topicName : (Set<String>) sortedTotals.keySet()){
            da = (Double[]) sortedTotals.get(topicName);
            topics.put(topicName, new TopicStats( da ));
        }
        scoreMark = totalMark;
    }
}
