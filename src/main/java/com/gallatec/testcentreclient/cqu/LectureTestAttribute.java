/*
 * Holds the settings of one lecture test: subject, season, question selection, duration, mode,
 * marks, and flags for retakes, shuffling and the chat bot. The no-arg constructor keeps the field
 * defaults, and the map constructor overwrites all twelve fields. The mode checks compare Mode
 * exactly against the four mode constants.
 */
package com.gallatec.testcentreclient.cqu;

import java.util.Map;

import util.CommonUtils;

public class LectureTestAttribute {
    public boolean IsObjective = true;
    public String Subject = "";
    public String Season = "";
    public String QuestionNumber = "ALL";
    public int Duration = 1800;
    /**
     * PRACTICE_MODE is a compile-time constant, so it can be used here before its declaration
     * below.
     */
    public String Mode = PRACTICE_MODE;
    public int ObtainableMark = 100;
    public int PassMark = 50;
    public boolean Retake = true;
    public boolean ShuffleQuestion = true;
    public boolean ShuffleOption = true;
    public boolean EnableChatBot = true;

    public static final String MOCK_MODE = "MOCK";
    public static final String PASS_MODE = "PASS";
    public static final String STUDY_MODE = "STUDY";
    public static final String PRACTICE_MODE = "PRACTICE";

    public boolean IsMockMode() { return Mode.equals(MOCK_MODE); }
    public boolean IsPassMode() { return Mode.equals(PASS_MODE); }
    public boolean IsPracticeMode() { return Mode.equals(PRACTICE_MODE); }
    public boolean IsStudyMode() { return Mode.equals(STUDY_MODE); }

    public LectureTestAttribute() {
        // Empty constructor.
    }

    /**
     * Each key must be present: a missing value throws NullPointerException on toString or
     * unboxing.
     */
    public LectureTestAttribute(Map<String, Object> item) {
        // The boolean casts need Boolean values in the map; a String such as "true" throws
        // ClassCastException.
        IsObjective = (boolean)item.get("IsObjective");
        Subject = item.get("Subject").toString();
        Season = item.get("Season").toString();
        // Kept as the given string, so a value such as "ALL" or a number both pass through
        // unchanged.
        QuestionNumber = item.get("QuestionNumber").toString();
        Duration = CommonUtils.toInt(item.get("Duration"));
        Mode = item.get("Mode").toString();
        ObtainableMark = CommonUtils.toInt(item.get("ObtainableMark"));
        PassMark = CommonUtils.toInt(item.get("PassMark"));
        Retake = (boolean)item.get("Retake");
        ShuffleQuestion = (boolean)item.get("ShuffleQuestion");
        ShuffleOption = (boolean)item.get("ShuffleOption");
        EnableChatBot = (boolean)item.get("EnableChatBot");
    }
}
