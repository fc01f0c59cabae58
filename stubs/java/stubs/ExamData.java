/*
 * Part of the stand-ins (stubs/): what the two test stand-ins share, LocalTests (the LAN server's
 * Local Test) and OnlineHost (the online exam host). Both read the same plain data under their own
 * folder (tests.json, subjects/<id>.json, photos/), build from it what the app reads at the start
 * of a test (info: CandidateInfo; cbt: ExamSession and its QuestionSets), read the answers the app
 * sends back and keep the submissions and the candidate captures. How each marks is its own.
 */
package stubs;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ExamData {
    private ExamData() {
    }

    /** One line of candidates.json. */
    static class Candidate {
        String regno, name, photo, test;
    }

    /** One entry of tests.json; settings holds the test_* keys TestSettings reads. */
    static class Test {
        String code, title, mode;
        int duration, pass_mark;
        List<String> subjects;
        Map<String, Object> settings;
    }

    /** subjects/<id>.json. */
    static final class Subject {
        String id, name;
        List<Question> questions;
    }

    /** A question with options and the number (from 1) of the right one, or a typed answer. */
    static final class Question {
        String id, topic, text, solution, typed;
        double marks = 1;
        List<String> options;
        int answer;

        boolean typed() {
            return typed != null;
        }
    }

    /** The test of that code in folder/tests.json, read as listType (a List of a Test class). */
    static <T extends Test> T test(File folder, String code, Type listType) throws IOException {
        for (T test : LanServer.<List<T>>load(new File(folder, "tests.json"), listType, new ArrayList<T>()))
            if (test.code.equals(code)) return test;
        throw new IOException("no test " + code + " in tests.json");
    }

    static Subject subject(File folder, String id) throws IOException {
        return LanServer.load(new File(folder, "subjects/" + id + ".json"), Subject.class, null);
    }

    /** What CandidateInfo.fromMap reads. */
    static Map<String, Object> info(File folder, Test test, Candidate candidate, boolean shuffleQuestion, boolean shuffleOption, Object usedTime) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("CandidateName", candidate.name);
        info.put("Regno", candidate.regno);
        info.put("Code", test.code);
        info.put("ExamTitle", test.title);
        info.put("ShuffleQuestion", shuffleQuestion);
        info.put("ShuffleOption", shuffleOption);
        info.put("Duration", test.duration);
        info.put("UsedTime", usedTime);
        File photo = new File(folder, "photos/" + candidate.photo);
        info.put("Photo", photo.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())) : "");
        Map<String, Object> counts = new LinkedHashMap<>();
        for (String id : test.subjects) {
            Subject subject = subject(folder, id);
            counts.put(subject.name, subject.questions.size());
        }
        info.put("SubjectQuestionMap", counts);
        return info;
    }

    /** What ExamSession(Map) and QuestionSet(Map) read: a new sitting of the test. */
    static Map<String, Object> cbt(File folder, Test test, Candidate candidate) throws IOException {
        List<Object> sets = new ArrayList<>();
        for (String id : test.subjects) {
            Subject subject = subject(folder, id);
            List<Object> questions = new ArrayList<>();
            for (Question q : subject.questions) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("que", q.text);
                // a typed answer is a question with its answer as its only option
                item.put("opt", q.typed() ? List.of(q.typed) : q.options);
                item.put("sol", q.solution);
                item.put("top", q.topic);
                item.put("ans", q.typed() ? q.typed : String.valueOf(q.answer));
                item.put("id", q.id);
                item.put("isobj", true);
                item.put("no", questions.size() + 1);
                item.put("fno", "");
                item.put("uans", "");
                item.put("view", 0);
                item.put("attime", 0);
                item.put("time", 0);
                item.put("comment", "");
                item.put("ansmode", 0);
                item.put("mrk", q.marks);
                questions.add(item);
            }
            Map<String, Object> set = new LinkedHashMap<>();
            set.put("name", subject.name);
            set.put("id", subject.id);
            set.put("curque", 0);
            set.put("isobj", true);
            set.put("season", "");
            set.put("ques", questions);
            sets.add(set);
        }
        Map<String, Object> cbt = new LinkedHashMap<>();
        cbt.put("examname", test.title);
        cbt.put("done", false);
        cbt.put("mode", test.mode);
        cbt.put("ttime", test.duration);
        cbt.put("utime", 0);
        cbt.put("cursubject", ((Map<?, ?>) sets.get(0)).get("name"));
        cbt.put("uname", candidate.name);
        cbt.put("code", test.code);
        cbt.put("ppath", "");
        cbt.put("pass_mark", test.pass_mark);
        cbt.put("subjects", sets);
        return cbt;
    }

    /** The answers of the app's test data (uans by question id). */
    static Map<String, String> answers(Map<String, Object> data) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (Object set : (List<?>) data.get("subjects"))
            for (Object q : (List<?>) ((Map<?, ?>) set).get("ques"))
                answers.put(String.valueOf(((Map<?, ?>) q).get("id")), String.valueOf(((Map<?, ?>) q).get("uans")).trim());
        return answers;
    }

    /** Keeps the marked submission: adds it to the list in submissions; capture (Base64 PNG or null) goes to captures/<regno>.png. */
    static void keep(File submissions, File captures, Map<String, Object> marked, String regno, Object capture) throws IOException {
        if (capture != null) {
            File png = new File(captures, regno.replaceAll("\\W", "-") + ".png");
            captures.mkdirs();
            Files.write(png.toPath(), Base64.getMimeDecoder().decode(capture.toString()));
            marked.put("capture", png.getPath());
        }
        List<Object> all = LanServer.load(submissions, new TypeToken<List<Object>>() { }.getType(), new ArrayList<>());
        all.add(marked);
        LanServer.save(submissions, all);
    }

    /** The sessions by regno. */
    static Map<String, Map<String, Object>> sessions(File file) throws IOException {
        return LanServer.load(file, new TypeToken<Map<String, Map<String, Object>>>() { }.getType(), new LinkedHashMap<>());
    }

    /** A setting's number; a missing one is 0, as TestSettings has it. */
    static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(String.valueOf(value));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
