/*
 * Part of the LAN server's stand-in (stubs/): the Local Test endpoints of the test centre's LAN
 * server. It reads its candidates, tests and subjects from stubs/data/local (candidates.json,
 * tests.json, subjects/<id>.json, photos/) and builds from them what the app reads at login:
 * info (CandidateInfo), cbt (ExamSession and its QuestionSets) and config (TestSettings).
 *   client/test/login {regno}: a known candidate gets info, cbt and config, and this device is
 *     bound to the candidate's session; a candidate who logged out gets the saved progress back;
 *   client/test/back_home, client/test/start {test_code}: the session's events;
 *   client/test/logout {test_code, test_data}: keeps the progress for the next login;
 *   client/test/submit {test_code, test_data}: marks the answers against the subject files
 *     (negative mark, obtainable mark "EACH SUBJECT" or "OVERALL TEST SCORE", pass mark) and
 *     saves the candidate capture, if any, as a PNG;
 *   Files/Photo/<name>: the candidates' photos.
 * Kept under target/stubs-state (cleared when the stand-in starts): local-sessions.json (by
 * regno), local-submissions.json (the marked submissions) and local-captures/<regno>.png.
 */
package stubs;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalTests {
    private LocalTests() {
    }

    public static final File SESSIONS = new File(StandIns.STATE, "local-sessions.json");
    public static final File SUBMISSIONS = new File(StandIns.STATE, "local-submissions.json");
    public static final File CAPTURES = new File(StandIns.STATE, "local-captures");

    /** One line of candidates.json. */
    static final class Candidate {
        String regno, name, photo, test;
    }

    /** One entry of tests.json; settings holds the test_* keys TestSettings reads. */
    static final class Test {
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

        boolean isRight(String given) {
            return typed() ? words(given).equals(words(typed)) : given.equals(String.valueOf(answer));
        }

        /** Case and punctuation do not count: "Re-ceive." reads as "re ceive". */
        static String words(String text) {
            return text.toLowerCase().replaceAll("\\W+", " ").trim();
        }
    }

    public static void install(LanServer lan) {
        File local = new File(lan.data, "local");
        SESSIONS.delete();
        SUBMISSIONS.delete();
        lan.files("/Files/Photo/", new File(local, "photos"));
        lan.route("test/login", (request, device, reply) -> login(local, request, device, reply));
        lan.route("test/back_home", (request, device, reply) -> event(request, device, reply, "left the preview"));
        lan.route("test/start", (request, device, reply) -> event(request, device, reply, "sitting"));
        lan.route("test/logout", (request, device, reply) -> event(request, device, reply, "logged out"));
        lan.route("test/submit", (request, device, reply) -> submit(local, request, device, reply));
    }

    private static void login(File local, Map<String, Object> request, String device, LanServer.Reply reply) throws IOException {
        String regno = String.valueOf(request.get("regno")).trim();
        Candidate candidate = null;
        for (Candidate c : load(new File(local, "candidates.json"), new TypeToken<List<Candidate>>() { }.getType(), new ArrayList<Candidate>()))
            if (c.regno.equalsIgnoreCase(regno)) candidate = c;
        if (candidate == null) {
            reply.fail("No candidate is registered with the number " + regno + ".");
            return;
        }
        Test test = test(local, candidate.test);
        synchronized (LocalTests.class) {
            Map<String, Map<String, Object>> sessions = sessions();
            Map<String, Object> session = sessions.computeIfAbsent(candidate.regno, k -> new LinkedHashMap<>());
            if ("submitted".equals(session.get("status"))) {
                reply.fail(candidate.name + " has already submitted " + test.title + ".");
                return;
            }
            // one candidate a device: the device leaves any session it held before
            for (Map<String, Object> other : sessions.values()) if (device.equals(other.get("device"))) other.remove("device");
            Map<String, Object> cbt = session.containsKey("progress") ? cast(session.get("progress")) : cbt(local, test, candidate);
            session.put("regno", candidate.regno);
            session.put("test_code", test.code);
            session.put("device", device);
            session.put("status", "logged in");
            session.put("login", Instant.now().toString());
            sessions.put(candidate.regno, session);
            save(SESSIONS, sessions);
            reply.message = "Welcome, " + candidate.name + ".";
            reply.data.put("info", info(local, test, candidate, cbt));
            reply.data.put("cbt", cbt);
            Map<String, Object> config = new LinkedHashMap<>(test.settings);
            config.put("test_mode", test.mode);
            reply.data.put("config", config);
        }
    }

    /** What CandidateInfo.fromMap reads. */
    private static Map<String, Object> info(File local, Test test, Candidate candidate, Map<String, Object> cbt) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("CandidateName", candidate.name);
        info.put("Regno", candidate.regno);
        info.put("Code", test.code);
        info.put("ExamTitle", test.title);
        // this stand-in keeps the order of the subject files
        info.put("ShuffleQuestion", false);
        info.put("ShuffleOption", false);
        info.put("Duration", test.duration);
        info.put("UsedTime", cbt.get("utime"));
        File photo = new File(local, "photos/" + candidate.photo);
        info.put("Photo", photo.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())) : "");
        Map<String, Object> counts = new LinkedHashMap<>();
        for (String id : test.subjects) {
            Subject subject = subject(local, id);
            counts.put(subject.name, subject.questions.size());
        }
        info.put("SubjectQuestionMap", counts);
        return info;
    }

    /** What ExamSession(Map) and QuestionSet(Map) read: a new sitting of the test. */
    private static Map<String, Object> cbt(File local, Test test, Candidate candidate) throws IOException {
        List<Object> sets = new ArrayList<>();
        for (String id : test.subjects) {
            Subject subject = subject(local, id);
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

    /** The session this device logged in to for the request's test_code, or null (reply failed). */
    private static Map<String, Object> session(Map<String, Map<String, Object>> sessions, Map<String, Object> request, String device, LanServer.Reply reply) {
        for (Map<String, Object> session : sessions.values())
            if (device.equals(session.get("device")) && session.get("test_code").equals(request.get("test_code"))) return session;
        reply.fail("This device is not logged in to test " + request.get("test_code") + ".");
        return null;
    }

    private static void event(Map<String, Object> request, String device, LanServer.Reply reply, String status) throws IOException {
        synchronized (LocalTests.class) {
            Map<String, Map<String, Object>> sessions = sessions();
            Map<String, Object> session = session(sessions, request, device, reply);
            if (session == null) return;
            if (!"submitted".equals(session.get("status"))) session.put("status", status);
            if (request.containsKey("test_data")) session.put("progress", request.get("test_data"));
            List<Object> events = cast(session.computeIfAbsent("events", k -> new ArrayList<>()));
            events.add(status + " " + Instant.now());
            save(SESSIONS, sessions);
            reply.message = "Candidate " + session.get("regno") + ": " + status + ".";
        }
    }

    private static void submit(File local, Map<String, Object> request, String device, LanServer.Reply reply) throws IOException {
        synchronized (LocalTests.class) {
            Map<String, Map<String, Object>> sessions = sessions();
            Map<String, Object> session = session(sessions, request, device, reply);
            if (session == null) return;
            if ("submitted".equals(session.get("status"))) {
                reply.fail("This test has already been submitted.");
                return;
            }
            Map<String, Object> data = cast(request.get("test_data"));
            Map<String, Object> marked = mark(local, test(local, (String) session.get("test_code")), data);
            marked.put("regno", session.get("regno"));
            marked.put("device", device);
            marked.put("submitted", Instant.now().toString());
            if (data.get("capture") != null) {
                File png = new File(CAPTURES, session.get("regno").toString().replaceAll("\\W", "-") + ".png");
                CAPTURES.mkdirs();
                Files.write(png.toPath(), Base64.getMimeDecoder().decode(data.get("capture").toString()));
                marked.put("capture", png.getPath());
            }
            List<Object> submissions = load(SUBMISSIONS, new TypeToken<List<Object>>() { }.getType(), new ArrayList<>());
            submissions.add(marked);
            save(SUBMISSIONS, submissions);
            session.put("status", "submitted");
            session.put("progress", data);
            save(SESSIONS, sessions);
            reply.message = "Your answers to " + marked.get("title") + " have been received.";
        }
    }

    /** Marks the answers (uans by question id) against the subject files of the test. */
    private static Map<String, Object> mark(File local, Test test, Map<String, Object> data) throws IOException {
        Map<String, String> answers = new LinkedHashMap<>();
        for (Object set : (List<?>) data.get("subjects"))
            for (Object q : (List<?>) ((Map<?, ?>) set).get("ques"))
                answers.put(String.valueOf(((Map<?, ?>) q).get("id")), String.valueOf(((Map<?, ?>) q).get("uans")).trim());
        double negative = number(test.settings.get("test_negative_mark"));
        double obtainable = number(test.settings.get("test_obtainable_mark"));
        boolean eachSubject = "EACH SUBJECT".equalsIgnoreCase(String.valueOf(test.settings.get("test_obtainable_mark_type")));
        List<Object> subjects = new ArrayList<>();
        double net = 0, marks = 0, score = 0;
        for (String id : test.subjects) {
            Subject subject = subject(local, id);
            int right = 0, wrong = 0, unanswered = 0;
            double got = 0, out = 0;
            for (Question q : subject.questions) {
                String given = answers.getOrDefault(q.id, "");
                out += q.marks;
                if (given.isEmpty() || given.equals("0")) unanswered++;
                else if (q.isRight(given)) {
                    right++;
                    got += q.marks;
                } else wrong++;
            }
            // each wrong answer costs the negative mark; a subject never goes below 0
            double kept = Math.max(0, got - wrong * negative);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("subject", subject.name);
            result.put("right", right);
            result.put("wrong", wrong);
            result.put("unanswered", unanswered);
            result.put("marks", kept);
            result.put("out_of", out);
            if (eachSubject) {
                result.put("score", round(kept * obtainable / out));
                score += kept * obtainable / out;
            }
            subjects.add(result);
            net += kept;
            marks += out;
        }
        double outOf = eachSubject ? obtainable * test.subjects.size() : obtainable;
        if (!eachSubject) score = net * obtainable / marks;
        Map<String, Object> marked = new LinkedHashMap<>();
        marked.put("test_code", test.code);
        marked.put("title", test.title);
        marked.put("used_time", data.get("utime"));
        marked.put("subjects", subjects);
        marked.put("score", round(score));
        marked.put("out_of", outOf);
        marked.put("percent", round(score * 100 / outOf));
        marked.put("pass_mark", test.pass_mark);
        marked.put("passed", score * 100 / outOf >= test.pass_mark);
        marked.put("answers", answers);
        return marked;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A setting's number; a missing one is 0, as TestSettings has it. */
    private static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(String.valueOf(value));
    }

    private static Test test(File local, String code) throws IOException {
        for (Test test : load(new File(local, "tests.json"), new TypeToken<List<Test>>() { }.getType(), new ArrayList<Test>()))
            if (test.code.equals(code)) return test;
        throw new IOException("no test " + code + " in tests.json");
    }

    private static Subject subject(File local, String id) throws IOException {
        return load(new File(local, "subjects/" + id + ".json"), Subject.class, null);
    }

    private static Map<String, Map<String, Object>> sessions() throws IOException {
        return load(SESSIONS, new TypeToken<Map<String, Map<String, Object>>>() { }.getType(), new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }

    private static <T> T load(File file, Type type, T empty) throws IOException {
        if (!file.isFile()) return empty;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return LanServer.GSON.fromJson(in, type);
        }
    }

    /** Writes the record whole: a reader never sees it half written. */
    private static void save(File file, Object value) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        Files.write(part.toPath(), LanServer.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
