/*
 * Stand-in for the online exam host (https://www.examhost.example/restapi/testcentre/), which
 * cannot be had here. It serves HTTPS on 127.0.0.1:443 (or -Donline.port) with its own
 * self-signed certificate for www.examhost.example, made once with the JDK's keytool under
 * target/stubs-tls; the test JVM reaches it by name through -Djdk.net.hosts.file=stubs/hosts and
 * trusts it through the trust store start() names in javax.net.ssl.trustStore (before any HTTPS).
 * API calls are the app's online form (app.net.ApiClient.sendWithChecksum): the body is JSON
 * encrypted with the key shuffled from the device code of the "Authorization: Bearer <device
 * code>" header (onlineKey), and the reply {status, message, data} is encrypted with the same key.
 * Plain data: stubs/data/online (centres.json, candidates.json, tests.json, subjects/<id>.json in
 * the question format of stubs/data/local, photos/).
 *   test_start {regno, centre_id, has_camera}: a candidate registered at that centre gets info
 *     (CandidateInfo), config (TestSettings) and cbt {type, content}: the CBT text is the test's
 *     JSON (ExamSession) encrypted with digest(test code) (http.HttpResponseProcessor); type "data"
 *     carries it inline, type "file" the URL of the CBT file (cbt/<name>) the app downloads.
 *     Refused: an unknown centre, a candidate not registered there, a proctored test on a device
 *     without a front camera, a test already submitted.
 *   test_submit {test_code, regno, centre_id, test_data, capture}: marks the answers against the
 *     subject files and keeps the submission and the capture; a copy of a test already submitted
 *     is answered as received, unmarked. Refused: no test started, another centre.
 * Kept under target/stubs-state (cleared when the stand-in starts): online-sessions.json (by
 * regno), online-submissions.json, online-cbt/<name> (CBT files) and online-captures/<regno>.png.
 */
package stubs;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OnlineHost {
    private OnlineHost() {
    }

    public static final String HOST = "www.examhost.example";
    private static final String PREFIX = "/restapi/testcentre/";
    private static final String PASS = "examhost";
    public static final File SESSIONS = new File(StandIns.STATE, "online-sessions.json");
    public static final File SUBMISSIONS = new File(StandIns.STATE, "online-submissions.json");
    public static final File CBT_FILES = new File(StandIns.STATE, "online-cbt");
    public static final File CAPTURES = new File(StandIns.STATE, "online-captures");
    private static final File DATA = new File(StandIns.DATA, "online");
    private static int port;

    static final class Centre {
        String id, name;
    }

    static final class Candidate extends ExamData.Candidate {
        String centre;
    }

    /** One entry of tests.json; cbt is how the CBT data goes out ("data" inline or "file"). */
    static final class Test extends ExamData.Test {
        String cbt;
        boolean shuffle_question, shuffle_option;
    }

    public static void start() throws Exception {
        File tls = new File(System.getProperty("stubs.tls", "target/stubs-tls")).getAbsoluteFile();
        File keys = new File(tls, "examhost.p12");
        File trust = new File(tls, "examhost-trust.p12");
        if (!keys.isFile() || !trust.isFile()) {
            tls.mkdirs();
            keys.delete();
            trust.delete();
            File cert = new File(tls, "examhost.cer");
            keytool("-genkeypair", "-alias", "examhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "examhost", "-keystore", keys.getPath(), "-storepass", PASS, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "examhost", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trust.getPath(), "-storepass", PASS);
        }
        // the JVM's HTTPS clients (the app's Volley) trust the stand-in's own certificate
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        SESSIONS.delete();
        SUBMISSIONS.delete();
        port = Integer.getInteger("online.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PREFIX, OnlineHost::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = LanServer.read(process.getInputStream());
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    /**
     * The key of the app's online requests (ApiClient.sendWithChecksum): the characters of
     * code + code shuffled with the multiply-with-carry generator seeded by their weighted sums
     * (forwards and backwards), then hash of the result reversed, first 32 characters.
     */
    public static String onlineKey(String deviceCode) {
        char[] chars = (deviceCode + deviceCode).toCharArray();
        long z = weightedSum(new String(chars)), w = weightedSum(new StringBuilder(new String(chars)).reverse().toString());
        long wrap = 1L << 32;
        for (int n = 0; n < chars.length; n++) {
            z = (z & 0xffff) * 36969 + (z >>> 16);
            if (z >= wrap) z -= wrap;
            w = (w & 0xffff) * 18000 + (w >>> 16);
            if (w >= wrap) w -= wrap;
            long value = ((z & 0xffff) << 16) + w;
            if (value >= wrap) value -= wrap;
            int index = n + (int) Math.floor((value + 1.0) / (Math.pow(2.0, 32.0) + 2.0) * (chars.length - n));
            char swap = chars[n];
            chars[n] = chars[index];
            chars[index] = swap;
        }
        return new StringBuilder(StandInCrypto.hash(new String(chars))).reverse().substring(0, 32);
    }

    private static int weightedSum(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) sum += s.charAt(i) * (i + 1);
        return sum;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            File file = new File(CBT_FILES, path.substring(path.indexOf('/') + 1));
            if (path.startsWith("cbt/") && file.isFile() && file.getParentFile().equals(CBT_FILES)) {
                LanServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else if (path.equals("test_start") || path.equals("test_submit")) {
                api(exchange, path);
            } else {
                LanServer.send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LanServer.send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void api(HttpExchange exchange, String path) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            LanServer.send(exchange, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String device = auth.substring(7).trim();
        String key = onlineKey(device);
        Map<String, Object> request;
        try {
            request = LanServer.GSON.fromJson(StandInCrypto.decrypt(LanServer.read(exchange.getRequestBody()), key),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            LanServer.send(exchange, 400, "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LanServer.Reply reply = new LanServer.Reply();
        synchronized (OnlineHost.class) {
            if (path.equals("test_start")) start(request, device, reply);
            else submit(request, device, reply);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", reply.status);
        body.put("message", reply.message);
        body.put("data", reply.data);
        LanServer.send(exchange, 200, StandInCrypto.encrypt(LanServer.GSON.toJson(body), key).getBytes(StandardCharsets.UTF_8));
    }

    private static void start(Map<String, Object> request, String device, LanServer.Reply reply) throws Exception {
        String centreId = String.valueOf(request.get("centre_id")).trim();
        String regno = String.valueOf(request.get("regno")).trim();
        Centre centre = null;
        for (Centre c : LanServer.load(new File(DATA, "centres.json"), new TypeToken<List<Centre>>() { }.getType(), new ArrayList<Centre>()))
            if (c.id.equalsIgnoreCase(centreId)) centre = c;
        if (centre == null) {
            reply.fail("No test centre has the ID \"" + centreId + "\".");
            return;
        }
        Candidate candidate = null;
        for (Candidate c : LanServer.load(new File(DATA, "candidates.json"), new TypeToken<List<Candidate>>() { }.getType(), new ArrayList<Candidate>()))
            if (c.regno.equalsIgnoreCase(regno) && c.centre.equals(centre.id)) candidate = c;
        if (candidate == null) {
            reply.fail("No candidate " + regno + " is registered at " + centre.name + ".");
            return;
        }
        Test test = test(candidate.test);
        if (Boolean.parseBoolean(String.valueOf(test.settings.get("test_snap_candidate"))) && !Boolean.TRUE.equals(request.get("has_camera"))) {
            reply.fail(test.title + " captures the candidate: sit it on a device with a front camera.");
            return;
        }
        Map<String, Map<String, Object>> sessions = ExamData.sessions(SESSIONS);
        Map<String, Object> session = sessions.computeIfAbsent(candidate.regno, k -> new LinkedHashMap<>());
        if ("submitted".equals(session.get("status"))) {
            reply.fail(candidate.name + " has already submitted " + test.title + ".");
            return;
        }
        session.put("regno", candidate.regno);
        session.put("centre_id", centre.id);
        session.put("test_code", test.code);
        session.put("device", device);
        session.put("status", "started");
        session.put("starts", (int) ExamData.number(session.getOrDefault("starts", 0)) + 1);
        session.put("started", Instant.now().toString());
        LanServer.save(SESSIONS, sessions);
        // the CBT text: the test's JSON encrypted with the digest of the test code
        String text = StandInCrypto.encrypt(LanServer.GSON.toJson(ExamData.cbt(DATA, test, candidate)), StandInCrypto.digest(test.code));
        Map<String, Object> cbt = new LinkedHashMap<>();
        cbt.put("type", test.cbt);
        if (test.cbt.equals("data")) {
            cbt.put("content", text);
        } else {
            String name = StandInCrypto.digest(candidate.regno + test.code) + ".cbt";
            CBT_FILES.mkdirs();
            Files.write(new File(CBT_FILES, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            cbt.put("content", "https://" + HOST + (port == 443 ? "" : ":" + port) + PREFIX + "cbt/" + name);
        }
        Map<String, Object> config = new LinkedHashMap<>(test.settings);
        config.put("test_mode", test.mode);
        reply.message = "Welcome to " + centre.name + ", " + candidate.name + ".";
        reply.data.put("info", ExamData.info(DATA, test, candidate, test.shuffle_question, test.shuffle_option, 0));
        reply.data.put("cbt", cbt);
        reply.data.put("config", config);
    }

    @SuppressWarnings("unchecked")
    private static void submit(Map<String, Object> request, String device, LanServer.Reply reply) throws Exception {
        String regno = String.valueOf(request.get("regno"));
        Map<String, Map<String, Object>> sessions = ExamData.sessions(SESSIONS);
        Map<String, Object> session = sessions.get(regno);
        if (session == null || !session.get("test_code").equals(request.get("test_code"))) {
            reply.fail("No online test " + request.get("test_code") + " was started for " + regno + ".");
            return;
        }
        if (!((String) session.get("centre_id")).equalsIgnoreCase(String.valueOf(request.get("centre_id")).trim())) {
            reply.fail("Test " + session.get("test_code") + " of " + regno + " was started at another centre.");
            return;
        }
        Test test = test((String) session.get("test_code"));
        if ("submitted".equals(session.get("status"))) {
            // a copy sent again (the app keeps its copy until an upload of it succeeds): kept already
            reply.message = "The answers of " + regno + " to " + test.title + " were already received.";
            return;
        }
        Map<String, Object> marked = mark(test, (Map<String, Object>) request.get("test_data"));
        marked.put("regno", regno);
        marked.put("centre_id", session.get("centre_id"));
        marked.put("device", device);
        marked.put("submitted", Instant.now().toString());
        ExamData.keep(SUBMISSIONS, CAPTURES, marked, regno, request.get("capture"));
        session.put("status", "submitted");
        LanServer.save(SESSIONS, sessions);
        reply.message = "Your answers to " + test.title + " have been received.";
    }

    /** Marks the answers (uans by question id): each wrong answer costs the negative mark. */
    private static Map<String, Object> mark(Test test, Map<String, Object> data) throws IOException {
        Map<String, String> answers = ExamData.answers(data);
        double negative = ExamData.number(test.settings.get("test_negative_mark"));
        double got = 0, out = 0;
        int right = 0, wrong = 0;
        for (String id : test.subjects)
            for (ExamData.Question q : ExamData.subject(DATA, id).questions) {
                String given = answers.getOrDefault(q.id, "");
                out += q.marks;
                if (given.isEmpty() || given.equals("0")) continue;
                boolean ok = q.typed != null ? given.equalsIgnoreCase(q.typed) : given.equals(String.valueOf(q.answer));
                if (ok) {
                    right++;
                    got += q.marks;
                } else {
                    wrong++;
                    got -= negative;
                }
            }
        double score = ExamData.round(Math.max(0, got) * ExamData.number(test.settings.get("test_obtainable_mark")) / out);
        Map<String, Object> marked = new LinkedHashMap<>();
        marked.put("test_code", test.code);
        marked.put("title", test.title);
        marked.put("used_time", data.get("utime"));
        marked.put("right", right);
        marked.put("wrong", wrong);
        marked.put("score", score);
        marked.put("passed", score * 100 / ExamData.number(test.settings.get("test_obtainable_mark")) >= test.pass_mark);
        marked.put("answers", answers);
        return marked;
    }

    private static Test test(String code) throws IOException {
        return ExamData.test(DATA, code, new TypeToken<List<Test>>() { }.getType());
    }
}
