/*
 * Holds the ordered questions of one subject, a cursor into them and aggregate counters. It is
 * built either from a saved map or from a section's XML, and collectQuestions does the recursive
 * walk for subjective sections. updateScores recomputes the attempted, correct, viewed and time
 * counts plus the earned and available sums, which SubjectSummary and ExamSummary then read.
 */
package exam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class QuestionSet {
    public int    attemptedCount;
    public int    totalTime;
    public int           viewedCount;
    public int           correctCount;
    public int           currentIndex;
    /**
     * Walks a topic tree depth-first and builds each node's folder path from the parent's path and
     * its ntxt attribute. Parent "" with ntxt "Algebra" gives "Algebra", and a child with ntxt
     * "Linear" gives "Algebra/Linear". A queset node is a question leaf; any other node recurses
     * into its element children.
     */
    public void collectQuestions(Element topic_node, ArrayList topic_list, String parent_folder, String images_folder, int totalQuestions, boolean ignoreLimit){
        String folder_name = parent_folder + ((parent_folder.length() <= 0) ? "" : "/") + topic_node.getAttribute("ntxt");
        if ( topic_node.getTagName().equals("queset") ){
            // A null or empty topic list accepts every leaf; otherwise the leaf's top text must be
            // in the list. The totalQuestions cap applies unless ignoreLimit is set.
            if (topic_list == null || topic_list.size() == 0 || topic_list.contains( CommonUtils.getChildText(topic_node, "top") ) ){
                // Leaf questions are built as objective or subjective per this set, are never
                // option-shuffled, and carry their folder path when subjective.
                Question question = new Question(topic_node, isObjective, false, images_folder, folder_name);
                if (ignoreLimit || questions.size() < totalQuestions){
                    questions.add(question);
                }
            }
        } else {
            NodeList topic_subnodes = topic_node.getChildNodes();
            for (int j = 0; j < topic_subnodes.getLength(); j++){
                Node node = topic_subnodes.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE){
                    collectQuestions((Element) node, topic_list, folder_name, images_folder, totalQuestions, ignoreLimit);
                }
            }
        }
    }
    /**
     * Recomputes every count from scratch. A question counts as correct when its score is above 0.
     * totalTime sums question time, and viewedCount counts viewed questions.
     */
    public void updateScores(){
        Question question = null;
        double sum_score = 0.000d;
        double marks = 0.000d;
        viewedCount = 0;
        totalTime = 0;
    	correctCount = 0;
        attemptedCount = 0;
        for (Iterator iterator = questions.iterator(); iterator.hasNext(); ){
            question = (Question) iterator.next();
            attemptedCount += ((question.isAttempted()) ? 1 : 0);
            question.isAttempted();
            double score = question.score();
            sum_score += score;
            marks     += question.marks;
            // A right answer on a question worth zero marks scores 0 and so is not counted as
            // correct.
            if (score > 0.0d) correctCount++;
            totalTime += question.time;
            viewedCount += (question.viewCount > 0) ? 1 : 0;
        }
        scoreSum = sum_score;
        markSum  = marks;
    }
    public String season;
    public ArrayList<Question> questions;
    public double         markSum;
    public String   subject;
    public double         scoreSum;
    public boolean          isObjective;
    public String id;

    /**
     * currentIndex is not range-checked, so an empty list or an out-of-range restored index
     * throws.
     */
    public final Question currentQuestion(){
        return questions.get(currentIndex);
    }

    @SuppressWarnings("rawtypes")
	public QuestionSet(Map map){
        viewedCount      = 0;
        attemptedCount   = 0;
        correctCount     = 0;
        scoreSum         = 0.000d;
        markSum          = 0.000d;
        totalTime        = 0;
        currentIndex     = 0;
        isObjective      = true;
        season           = "";
        id               = "";
        subject = map.get("name").toString();
        id      = map.get("id").toString();
        currentIndex = CommonUtils.toInt(map.get("curque"));
        isObjective  = ((Boolean) map.get("isobj"));
        if ( map.containsKey("season") ){
            season = map.get("season").toString();
        }
        int j;
        int n;
        List mapArr;
        List arr;
        Map mapObj;
        mapArr = (List) map.get("ques");
        arr = new ArrayList();
        n = mapArr.size();
        Question ques;
        for (j = 0; j < n; j++){
        	mapObj = (Map) mapArr.get(j);
        	ques = new Question(mapObj, isObjective);
        	arr.add(ques);
        }
        questions = (ArrayList) arr;
    }

    /**
     * Builds a fresh set from a section's XML. For objective sections it picks queset nodes,
     * filtered by the section's topics, in one of three orders. For subjective sections it
     * collects leaves from every qnodes tree.
     */
    public QuestionSet(ExamSection section, boolean shuffle_questions, boolean shuffle_options, boolean limit_total){
        viewedCount      = 0;
        attemptedCount   = 0;
        correctCount     = 0;
        scoreSum         = 0.000d;
        markSum          = 0.000d;
        totalTime        = 0;
        currentIndex     = 0;
        isObjective      = true;
        season           = "";
        id               = "";

        Element xmlDocument = section.loadDocument();

        subject = CommonUtils.getChildText( xmlDocument, "subject");
        season = CommonUtils.getChildText( xmlDocument, "season");
        isObjective = section.parentPart.isObjective;
        questions   = new ArrayList();
        id = CommonUtils.joinPath(new String[]{
            subject,
            season
        });
        int n;
        if (isObjective){
            // totalgrp is the number of question groups, numbered from 1, used by the group order
            // below.
            int subjectCount = Integer.valueOf( CommonUtils.getChildText( xmlDocument, "totalgrp") ).intValue();
            String defaultTopics[] =  CommonUtils.toStringArray( section.topics );
            NodeList nodelist = xmlDocument.getElementsByTagName("queset");
            n = nodelist.getLength();
            ArrayList selectedQuestions = new ArrayList();
            // An empty topic list selects every queset node.
            boolean selectTopic = defaultTopics.length > 0;
            for (int j = 0; j < n; j++){
                if (selectTopic == false || CommonUtils.contains(defaultTopics, CommonUtils.getChildText((Element)nodelist.item(j), "top"))){
                    selectedQuestions.add( nodelist.item(j) );
                }
            }
            int selectionCount = selectedQuestions.size();
            // Without limit_total the count is capped at the section's defaultQuestion; with it
            // every selected node is taken.
            if (!limit_total) {
                selectionCount =Math.min(section.defaultQuestion, selectionCount);
            }
            // Nothing selected leaves questions empty.
            if (selectionCount == 0) return;
            String imagesPath =  CommonUtils.joinPath(new String[] {
            		section.folderPath,
                    "imgs"
            });
            // keep document order
            if (!shuffle_questions && !section.activeSubject().equals("RANDOM")) {
                n = 0;
                for (Iterator iterator1 = selectedQuestions.iterator(); iterator1.hasNext();) {
                    Element element1 = (Element)iterator1.next();
                    questions.add(new Question(element1, isObjective, shuffle_options, imagesPath, ""));
                    if (++n == selectionCount) {
                        return;
                    }
                }
                return;
            }
            // pick questions in a random order across all groups
            if (section.activeSubject().equals("RANDOM")) {
                Integer order[] = CommonUtils.boxAll(CommonUtils.range(0, selectedQuestions.size() - 1));
                CommonUtils.shuffle(order);
                int picked = 0;
                for (int j = 0; j < order.length; j++) {
                    Element element1 = (Element) selectedQuestions.get(order[j]);
                    questions.add(new Question(element1, isObjective, shuffle_options, imagesPath, ""));
                    if (++picked == selectionCount) {
                        return;
                    }
                }
                return;
            }
            // take whole groups in a shuffled group order
            Integer index[] = CommonUtils.boxAll(CommonUtils.range(1, subjectCount));
            CommonUtils.shuffle(index);
            int count = 0;
            for (int j = 0; j < index.length; j++) {
                Integer idx = index[j];
                String topic = String.valueOf(idx.intValue());
                ArrayList groupQuestions = new ArrayList();
                for (Iterator iterator2 = selectedQuestions.iterator(); iterator2.hasNext(); ) {
                    Element element2 = (Element)iterator2.next();
                    if (element2.getAttribute("grp").equals(topic)) {
                        groupQuestions.add(element2);
                    }
                }

                for (Iterator iterator3 = groupQuestions.iterator(); iterator3.hasNext();) {
                    Element element2 = (Element)iterator3.next();
                    questions.add(new Question(element2, isObjective, shuffle_options, imagesPath, ""));
                    if (++count == selectionCount) {
                        break;
                    }
                }

                if (count == selectionCount) {
                    return;
                }
            }
             return;
        }

        // On the subjective path, totalsubque sets the question cap, and limit_total turns that
        // cap off.
        Element root_node = section.loadDocument();
        String images_folder = CommonUtils.joinPath(new String[]{
        		section.folderPath,
                "imgs"
        });
        n = CommonUtils.toInt( CommonUtils.getChildText(root_node, "totalsubque") );
        NodeList nodelist = root_node.getElementsByTagName("qnodes");
        int qnodeCount = nodelist.getLength();
        for (int j = 0; j < qnodeCount; j++) {
            Node node = nodelist.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                NodeList children = ((Element) node).getChildNodes();
                int childCount = children.getLength();
                // Each element child of every qnodes element starts a topic tree with an empty
                // folder path.
                for (int k = 0; k < childCount; k++) {
                    Node child = children.item(k);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        collectQuestions((Element)child, section.topics, "", images_folder, n, limit_total);
                    }
                }

            }
        }

        questions.size();
    }

    public final int questionCount(){
        return questions.size();
    }
}
