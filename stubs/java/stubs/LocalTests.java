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

import stubs.ExamData.Candidate;
import stubs.ExamData.Question;
import stubs.ExamData.Subject;
import stubs.ExamData.Test;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalTests {
    private LocalTests() {
    }

    public static final File SESSIONS = new File(StandIns.STATE, "local-sessions.json");
    public static final File SUBMISSIONS = new File(StandIns.STATE, "local-submissions.json");
    public static final File CAPTURES = new File(StandIns.STATE, "local-captures");

    /** The Local Test's rule for an answer; a typed one counts its words only. */
    private static boolean isRight(Question q, String given) {
        return q.typed() ? words(given).equals(words(q.typed)) : given.equals(String.valueOf(q.answer));
    }

    /** Case and punctuation do not count: "Re-ceive." reads as "re ceive". */
    private static String words(String text) {
        return text.toLowerCase().replaceAll("\\W+", " ").trim();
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
        for (Candidate c : LanServer.load(new File(local, "candidates.json"), new TypeToken<List<Candidate>>() { }.getType(), new ArrayList<Candidate>()))
            if (c.regno.equalsIgnoreCase(regno)) candidate = c;
        if (candidate == null) {
            reply.fail("No candidate is registered with the number " + regno + ".");
            return;
        }
        Test test = test(local, candidate.test);
        synchronized (LocalTests.class) {
            Map<String, Map<String, Object>> sessions = ExamData.sessions(SESSIONS);
            Map<String, Object> session = sessions.computeIfAbsent(candidate.regno, k -> new LinkedHashMap<>());
            if ("submitted".equals(session.get("status"))) {
                reply.fail(candidate.name + " has already submitted " + test.title + ".");
                return;
            }
            // one candidate a device: the device leaves any session it held before
            for (Map<String, Object> other : sessions.values()) if (device.equals(other.get("device"))) other.remove("device");
            Map<String, Object> cbt = session.containsKey("progress") ? cast(session.get("progress")) : ExamData.cbt(local, test, candidate);
            session.put("regno", candidate.regno);
            session.put("test_code", test.code);
            session.put("device", device);
            session.put("status", "logged in");
            session.put("login", Instant.now().toString());
            sessions.put(candidate.regno, session);
            LanServer.save(SESSIONS, sessions);
            reply.message = "Welcome, " + candidate.name + ".";
            // this stand-in keeps the order of the subject files
            reply.data.put("info", ExamData.info(local, test, candidate, false, false, cbt.get("utime")));
            reply.data.put("cbt", cbt);
            Map<String, Object> config = new LinkedHashMap<>(test.settings);
            config.put("test_mode", test.mode);
            reply.data.put("config", config);
        }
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
            Map<String, Map<String, Object>> sessions = ExamData.sessions(SESSIONS);
            Map<String, Object> session = session(sessions, request, device, reply);
            if (session == null) return;
            if (!"submitted".equals(session.get("status"))) session.put("status", status);
            if (request.containsKey("test_data")) session.put("progress", request.get("test_data"));
            List<Object> events = cast(session.computeIfAbsent("events", k -> new ArrayList<>()));
            events.add(status + " " + Instant.now());
            LanServer.save(SESSIONS, sessions);
            reply.message = "Candidate " + session.get("regno") + ": " + status + ".";
        }
    }

    private static void submit(File local, Map<String, Object> request, String device, LanServer.Reply reply) throws IOException {
        synchronized (LocalTests.class) {
            Map<String, Map<String, Object>> sessions = ExamData.sessions(SESSIONS);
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
            ExamData.keep(SUBMISSIONS, CAPTURES, marked, session.get("regno").toString(), data.get("capture"));
            session.put("status", "submitted");
            session.put("progress", data);
            LanServer.save(SESSIONS, sessions);
            reply.message = "Your answers to " + marked.get("title") + " have been received.";
        }
    }

    /** Marks the answers (uans by question id) against the subject files of the test. */
    private static Map<String, Object> mark(File local, Test test, Map<String, Object> data) throws IOException {
        Map<String, String> answers = ExamData.answers(data);
        double negative = ExamData.number(test.settings.get("test_negative_mark"));
        double obtainable = ExamData.number(test.settings.get("test_obtainable_mark"));
        boolean eachSubject = "EACH SUBJECT".equalsIgnoreCase(String.valueOf(test.settings.get("test_obtainable_mark_type")));
        List<Object> subjects = new ArrayList<>();
        double net = 0, marks = 0, score = 0;
        for (String id : test.subjects) {
            Subject subject = ExamData.subject(local, id);
            int right = 0, wrong = 0, unanswered = 0;
            double got = 0, out = 0;
            for (Question q : subject.questions) {
                String given = answers.getOrDefault(q.id, "");
                out += q.marks;
                if (given.isEmpty() || given.equals("0")) unanswered++;
                else if (isRight(q, given)) {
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
                result.put("score", ExamData.round(kept * obtainable / out));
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
        marked.put("score", ExamData.round(score));
        marked.put("out_of", outOf);
        marked.put("percent", ExamData.round(score * 100 / outOf));
        marked.put("pass_mark", test.pass_mark);
        marked.put("passed", score * 100 / outOf >= test.pass_mark);
        marked.put("answers", answers);
        return marked;
    }

    private static Test test(File local, String code) throws IOException {
        return ExamData.test(local, code, new TypeToken<List<Test>>() { }.getType());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
