/*
 * Models one exam question, filled either from a saved progress map or from an XML question node,
 * and grades the stored user answer. Multiple-choice questions match the chosen option number
 * exactly, single-option questions compare normalized text with the lone option, and subjective
 * questions compare with the answer or the solution depending on answerMode. The three message
 * arrays are fixed feedback lines for correct, wrong and unattempted outcomes.
 */
package exam;

import java.util.List;
import java.util.Map;
import java.util.Random;

import app.math.MathSpeech;

import util.CommonUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Question {

    public String answer;
    public int answerMode; // 1: exact final answer, 2: closeness to the solution, otherwise not graded
    public int attemptTime;
    public String comment;
    public double marks;
    public int number;
    public String folderNo;
    public String id;
    public boolean isObjective;
    public String  question;
    public String  solution;
    public String  topic;
    public String  userAnswer;
    public int     viewCount;
    public int     time;
    public int     optionCount;
    public String[] options;

    public static final String[] correctMessages = {
            "You got this right!",
            "You are absolutely correct!",
            "Yes! That is correct!",
            "Great! That is correct!",
            "You are correct! Smart you!",
            "This is amazing - you got this right!",
            "Splendid! You are not incorrect!"
    };

    public static final String[] wrongMessages = {
            "You missed it!",
            "You got this wrong.",
            "What an incorrect option!.",
            "You missed this one.",
            "You chose a wrong option.",
            "What a miss!",
            "You couldn't spot the answer."
    };

    public static final String[] unattemptedMessages = {
            "This question was not attempted.",
            "You could not crack this one.",
            "Unattempted! Trying do you no harm."
    };

    public static Random random = null;

    @SuppressWarnings("rawtypes")
	public Question(Map map, boolean isObjective){
        this.isObjective = true;
        this.isObjective = isObjective;

        id        = "";
        folderNo  = "";
        userAnswer= "";
        viewCount = 0;
        attemptTime = 0;
        time = 0;
        comment   = "";
        question  = "";
        topic     = "";
        options   = new String[0];
        optionCount = 0;
        answer    = "";
        solution  = "";
        marks     = 1.00d;
        answerMode= 0;

        question  = map.get("que").toString();
        options   = CommonUtils.toStringArray( (List) map.get("opt") );
        solution  = map.get("sol").toString();
        topic     = map.get("top").toString();
        answer    = map.get("ans").toString();
        id        = map.get("id").toString();

        isObjective = ((Boolean) map.get("isobj")).booleanValue();
        number     = CommonUtils.toInt(map.get("no"));
        userAnswer = map.get("uans").toString();
        viewCount  = CommonUtils.toInt(map.get("view"));
        attemptTime = CommonUtils.toInt(map.get("attime"));
        time       = CommonUtils.toInt(map.get("time"));
        comment    = map.get("comment").toString();
        answerMode = CommonUtils.toInt(map.get("ansmode"));
        folderNo   = map.get("fno").toString();
        if (map.containsKey("mrk")) {
            marks = Double.parseDouble(map.get("mrk").toString());
        }
        // optionCount is taken from the restored options rather than read from the map.
        optionCount = options.length;
    }

    /**
     * Question and solution text pass through TextFormatter with the images folder; option text
     * does too, except in the single-option case. Subjective questions return early after setting
     * answerMode, and only they record the folder.
     */
    public Question(Element question_node, boolean isObjective, boolean shuffleOptions, String images_folder, String folder){
        this.isObjective = true;

        this.isObjective = isObjective;

        id        = "";
        folderNo  = "";
        userAnswer= "";
        viewCount = 0;
        attemptTime = 0;
        time = 0;
        comment   = "";
        question  = "";
        topic     = "";
        options   = new String[0];
        optionCount = 0;
        answer    = "";
        solution  = "";
        marks     = 1.00d;
        answerMode= 0;

        id       = question_node.getAttribute("id").trim();
        String s = CommonUtils.getChildText(question_node, "que");
        question = new TextFormatter(images_folder).format( s );
        answer   = CommonUtils.getChildText(question_node, "ans").trim();
        solution = CommonUtils.getChildText(question_node, "sol").trim();
        solution = new TextFormatter(images_folder).format( solution );
        marks    = Double.valueOf( CommonUtils.getChildText(question_node, "mrk").trim() );
        topic    = CommonUtils.getChildText(question_node, "top").trim();
        // gpn selects grading: FINAL gives 1, CLOSENESS gives 2, and anything else leaves the
        // answer ungraded.
        if (!isObjective){
            s = CommonUtils.getChildText(question_node, "gpn");
            if (s.equals("FINAL")){
                answerMode = 1;
            } else if (s.equals("CLOSENESS")){
                answerMode = 2;
            } else {
                answerMode = 0;
            }
            s = question_node.getAttribute("ntxt");
            folderNo = folder;
            userAnswer= "";
            return;
        }
        optionCount = Integer.valueOf( question_node.getAttribute("nopt").trim() );
        int g = Integer.valueOf( question_node.getAttribute("grp").trim() );
        options = new String[optionCount];
        // op maps each original option number to its displayed position
        Integer[] op = CommonUtils.boxAll( CommonUtils.range(1, optionCount) );
        if (shuffleOptions && optionCount > 1){
            CommonUtils.shuffle(op);
            // The stored answer is renumbered to its displayed 1-based position. Example: op
            // shuffled to [3, 1, 2] with answer 1 gives indexOf 1, so the answer becomes 2, and
            // the loop below places option 1 at index 1.
            answer = String.valueOf( CommonUtils.indexOf(op, Integer.valueOf(answer)) + 1 );
        }
        NodeList opt_nodes = question_node.getElementsByTagName("opt");
        // With one option, its text becomes the answer and is shown at the head of the solution;
        // the shuffle above never runs in this case.
        if (optionCount == 1){
            options[0]  = opt_nodes.item(0).getTextContent();
            userAnswer = "";
            answer     = options[0];
            solution   = "Answer: " + options[0] + "<br>" + solution;
            return;
        }
        for (int j = 0; j < optionCount; j++){
            s = opt_nodes.item(j).getTextContent();
            s = new TextFormatter(images_folder).format(s);
            options[ CommonUtils.indexOf(op, j+1) ] = s;
        }
    }

    /**
     * Compares case-insensitively after collapsing every run of non-word characters into one space
     * and trimming. Example: "x = 5." and "X=5" both reduce to "x 5" and match.
     */
    public static boolean isSameAnswer(String solution, String user_answer){
        solution = solution.toLowerCase();
        user_answer = user_answer.toLowerCase().trim();
        solution = solution.replaceAll("\\W+", " ").trim();
        user_answer = user_answer.replaceAll("\\W+", " ").trim();
        return user_answer.equals(solution);
    }

    public boolean isAttempted(){
        if (userAnswer == null || userAnswer.length() == 0) return false;
        // A multiple-choice answer counts only when it converts to a positive option number, so
        // "0" means nothing chosen.
        if (isMultipleChoice()){
            return CommonUtils.toInt(userAnswer) > 0;
        }
        return (userAnswer.length() > 0);
    }

    /**
     * The choice type follows the length of the options array, not optionCount.
     */
    public boolean isSingleChoice(){
        return (isObjective && options.length == 1);
    }

    public boolean isMultipleChoice(){
        return (isObjective && options.length > 1);
    }

    public double score(){
        if (isMultipleChoice()){
            // Exact string comparison, so the stored answer and the user answer must use the same
            // number format.
            if (!userAnswer.equals(answer)) return 0.00d;
            return marks;
        }
        if (isSingleChoice()){
            // HTML entities in the option are decoded before the normalized text comparison.
            if (!isSameAnswer(MathSpeech.decodeEntities(options[0]), userAnswer)) return 0.00d;
            return marks;
        }
        if (!isObjective){
            boolean correct = false;
            if (answerMode == 1){
                correct = isSameAnswer(answer, userAnswer);
            } else if (answerMode == 2){
                correct = isSameAnswer(solution, userAnswer);
            } else {
                correct = false;
            }
            return (correct) ? marks : 0.0d;
        }
        // Reached only by objective questions with no options.
        return 0.0d;
    }

}
