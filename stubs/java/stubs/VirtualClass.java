/*
 * Part of the LAN server's stand-in (stubs/): the Virtual Class of the test centre's LAN server.
 * client/lecture/login {regno} answers the candidate, their classes (each with the subjects they
 * take as lecture rows) and the progress last uploaded for them; client/lecture/content
 * {content_code} builds the class's content zip from stubs/data/class/<code>/ and answers its
 * file_hash and relative_path; client/lecture/upload_progress keeps the activity and test rows a
 * device sends. Files/Content/ serves the zips (built under target/stubs-content) and each class's
 * material files (stubs/data/class/<code>/lecture/); Files/Photo/ the candidates' photos.
 * Kept under target/stubs-state: lecture-progress.json (by regno, then content code).
 *
 * The zip holds what the app unpacks into Content/<code>: res/mconf.tdl (the product and its one
 * content entry; DES with the app's fixed key), res/<path>/ssetting.tds (the class settings and
 * its question banks) and the banks' <folder>/<subject>/<season>.tdx question files (DES, key from
 * the class's mergeinfo), res/<path>/lecture/note.tds (the lecture notes: subjects, materials;
 * AES, key from the mergeinfo) and res/<path>/lecture/icon/ (subject icons).
 */
package stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public final class VirtualClass {
    private VirtualClass() {
    }

    public static final File PROGRESS = new File(StandIns.STATE, "lecture-progress.json");
    public static final File ZIPS = new File(StandIns.STATE.getParentFile(), "stubs-content");
    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Type LIST = new TypeToken<List<Map<String, Object>>>() { }.getType();

    public static void install(LanServer lan) {
        File dir = new File(lan.data, "class");
        ZIPS.mkdirs();
        lan.files("/Files/Photo/", new File(dir, "photos"));
        lan.files("/Files/Content/", ZIPS);
        for (File cls : dir.listFiles(f -> new File(f, "class.json").isFile())) {
            String path = (String) json(new File(cls, "class.json")).get("path");
            lan.files("/Files/Content/" + cls.getName() + "/res/" + path + "/lecture/", new File(cls, "lecture"));
        }
        lan.route("lecture/login", (request, device, reply) -> {
            Map<String, Object> candidate = candidate(dir, String.valueOf(request.get("regno")));
            if (candidate == null) {
                reply.fail("No candidate has the registration number " + request.get("regno") + ".");
                return;
            }
            String regno = (String) candidate.get("regno");
            List<Map<String, Object>> classes = new ArrayList<>();
            for (Map<String, Object> enrolment : (List<Map<String, Object>>) candidate.get("classes")) {
                String content = (String) enrolment.get("content_code");
                // The class code of an enrolment, as LectureTable.GetClassCode makes it.
                String code = regno.toLowerCase() + content.toLowerCase();
                List<Map<String, Object>> lectures = new ArrayList<>();
                for (Object subject : (List<Object>) enrolment.get("subjects"))
                    lectures.add(map("regno", regno, "subject", subject, "content_code", content, "code", code + "-" + (lectures.size() + 1)));
                classes.add(map("regno", regno, "content_code", content, "content_name",
                        json(new File(dir, content + "/class.json")).get("content_name"), "code", code, "lectures", lectures));
            }
            Map<String, Object> person = new LinkedHashMap<>(candidate);
            person.remove("classes");
            reply.data.put("candidate", person);
            reply.data.put("classes", classes);
            // The rows last uploaded for the candidate; their ids were the uploading device's own.
            Map<String, Object> uploads = (Map<String, Object>) loadProgress().get(regno);
            if (uploads != null) {
                for (String table : new String[]{"activity_table", "test_table"}) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Object upload : uploads.values())
                        for (Map<String, Object> row : (List<Map<String, Object>>) ((Map<String, Object>) upload).get(table)) {
                            row.remove("Id");
                            rows.add(row);
                        }
                    reply.data.put(table, rows);
                }
            }
            reply.message = "Welcome, " + candidate.get("name") + ".";
        });
        lan.route("lecture/content", (request, device, reply) -> {
            String content = String.valueOf(request.get("content_code"));
            File cls = new File(dir, content);
            if (!content.matches("[A-Za-z0-9_-]+") || !new File(cls, "class.json").isFile()) {
                reply.fail("The class content " + content + " is not on this server.");
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            String hash = build(cls, zip);
            Files.write(new File(ZIPS, content + ".zip").toPath(), zip.toByteArray());
            reply.data.put("file_hash", hash);
            reply.data.put("relative_path", content + ".zip");
        });
        lan.route("lecture/upload_progress", (request, device, reply) -> {
            String regno = String.valueOf(request.get("regno"));
            String content = String.valueOf(request.get("content_code"));
            Map<String, Object> candidate = candidate(dir, regno);
            boolean enrolled = false;
            if (candidate != null)
                for (Map<String, Object> enrolment : (List<Map<String, Object>>) candidate.get("classes"))
                    enrolled |= content.equals(enrolment.get("content_code"));
            if (!enrolled) {
                reply.fail(regno + " is not enrolled in " + content + ".");
                return;
            }
            List<Object> activity = (List<Object>) request.getOrDefault("activity_table", new ArrayList<>());
            List<Object> tests = (List<Object>) request.getOrDefault("test_table", new ArrayList<>());
            synchronized (VirtualClass.class) {
                Map<String, Object> progress = loadProgress();
                Map<String, Object> uploads = (Map<String, Object>) progress.computeIfAbsent((String) candidate.get("regno"), k -> new LinkedHashMap<>());
                uploads.put(content, map("device", device, "time", Instant.now().toString(), "activity_table", activity, "test_table", tests));
                Files.write(PROGRESS.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(progress).getBytes(StandardCharsets.UTF_8));
            }
            reply.message = "Progress uploaded: " + activity.size() + " material and " + tests.size() + " test records of "
                    + json(new File(dir, content + "/class.json")).get("content_name") + ".";
        });
    }

    /** The candidate of regno (any case), or null. */
    private static Map<String, Object> candidate(File dir, String regno) {
        for (Map<String, Object> candidate : (List<Map<String, Object>>) read(new File(dir, "candidates.json"), LIST))
            if (regno.equalsIgnoreCase((String) candidate.get("regno"))) return candidate;
        return null;
    }

    /**
     * Writes the content zip of the class folder cls to out; returns its file_hash, the hash of
     * every entry's plain text, so it changes only when the content does.
     */
    public static String build(File cls, ByteArrayOutputStream out) throws Exception {
        Map<String, Object> c = json(new File(cls, "class.json"));
        String res = "res/" + c.get("path") + "/";
        String merge = (String) c.get("mergeinfo");
        // ContentConfig's keys: DES from the digest of the mergeinfo's character codes wrapped
        // around it (even positions before, odd after), AES from the mergeinfo twice.
        String access = merge;
        for (int k = 0; k < merge.length(); k++)
            access = k % 2 == 1 ? access + (int) merge.charAt(k) : (int) merge.charAt(k) + access;
        String desKey = StandInCrypto.digest(access).substring(0, 8);
        String aesKey = StandInCrypto.digest(merge + merge.toUpperCase()).substring(0, 32);
        File qFile = new File(cls, "questions.json");
        List<Map<String, Object>> questions = qFile.isFile() ? read(qFile, LIST) : new ArrayList<>();
        Map<String, String> plain = new LinkedHashMap<>();
        Map<String, Object> settings = new LinkedHashMap<>((Map<String, Object>) c.get("settings"));
        int[] counts = new int[2];
        for (int part = 0; part < 2; part++) {
            String kind = part == 0 ? "objective" : "theory", folder = part == 0 ? "obj" : "thy";
            // One bank section per subject; its subsets are the seasons, one .tdx file each.
            Map<String, List<Map<String, Object>>> bySubject = new LinkedHashMap<>();
            for (Map<String, Object> set : questions)
                if (!((List<?>) set.get(kind)).isEmpty())
                    bySubject.computeIfAbsent((String) set.get("subject"), k -> new ArrayList<>()).add(set);
            StringBuilder bank = new StringBuilder("<bank><subjectcount>" + bySubject.size() + "</subjectcount><tabname>"
                    + kind + "</tabname><foldername>" + folder + "</foldername>");
            int id = 0;
            for (Map.Entry<String, List<Map<String, Object>>> subject : bySubject.entrySet()) {
                List<String> seasons = new ArrayList<>(), sizes = new ArrayList<>(), topics = new ArrayList<>();
                String slug = subject.getKey().toLowerCase().replace(' ', '_');
                for (Map<String, Object> set : subject.getValue()) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) set.get(kind);
                    seasons.add((String) set.get("season"));
                    sizes.add(String.valueOf(list.size()));
                    counts[part] += list.size();
                    StringBuilder tdx = new StringBuilder("<xml><subject>" + x(subject.getKey()) + "</subject><season>"
                            + x(set.get("season")) + "</season>");
                    tdx.append(part == 0 ? "<totalgrp>1</totalgrp>" : "<totalsubque>" + list.size() + "</totalsubque><qnodes>");
                    for (Map<String, Object> q : list) {
                        if (!topics.contains(q.get("topic"))) topics.add((String) q.get("topic"));
                        if (part == 0) {
                            List<Object> options = (List<Object>) q.get("options");
                            tdx.append("<queset id=\"").append(x(q.get("id"))).append("\" nopt=\"").append(options.size()).append("\" grp=\"1\"><que>")
                                    .append(x(q.get("question"))).append("</que>");
                            for (Object option : options) tdx.append("<opt>").append(x(option)).append("</opt>");
                            tdx.append("<ans>").append(((Number) q.get("answer")).intValue()).append("</ans>");
                        } else {
                            tdx.append("<node ntxt=\"").append(x(q.get("topic"))).append("\"><queset id=\"").append(x(q.get("id")))
                                    .append("\" ntxt=\"").append(x(q.get("id"))).append("\"><que>").append(x(q.get("question")))
                                    .append("</que><ans>").append(x(q.get("answer"))).append("</ans><gpn>").append(x(q.get("grading"))).append("</gpn>");
                        }
                        tdx.append("<sol>").append(x(q.get("solution"))).append("</sol><mrk>").append(q.get("marks"))
                                .append("</mrk><top>").append(x(q.get("topic"))).append("</top></queset>").append(part == 0 ? "" : "</node>");
                    }
                    tdx.append(part == 0 ? "</xml>" : "</qnodes></xml>");
                    plain.put(res + folder + "/" + slug + "/" + set.get("season") + ".tdx", tdx.toString());
                }
                bank.append("<subject><id>").append(++id).append("</id><name>").append(x(subject.getKey())).append("</name><subset>")
                        .append(x(String.join(",", seasons))).append("</subset><noque>").append(String.join(",", sizes))
                        .append("</noque><sqcount>").append(String.join(",", sizes)).append("</sqcount><compulsary>true</compulsary><folder>")
                        .append(slug).append("</folder><default ds=\"0\" dq=\"0\"/><revision>1</revision><topics>")
                        .append(x(String.join(",", topics))).append("</topics></subject>");
            }
            settings.put(kind, bySubject.isEmpty() ? "" : bank.append("</bank>").toString());
        }
        settings.put("learn", "true");
        plain.put(res + "ssetting.tds", LanServer.GSON.toJson(settings));
        // The lecture notes: each subject with its materials in topic order.
        List<Object> subjects = new ArrayList<>();
        for (Map<String, Object> subject : (List<Map<String, Object>>) read(new File(cls, "subjects.json"), LIST)) {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Object> topic : ((Map<String, Object>) subject.get("topics")).entrySet())
                for (Map<String, Object> m : (List<Map<String, Object>>) topic.getValue()) {
                    Map<String, Object> item = map("code", m.get("code"), "title", m.get("title"), "type", m.containsKey("test") ? "TEST" : "FILE", "path", topic.getKey());
                    if (m.containsKey("test")) {
                        item.put("attribute", m.get("test"));
                    } else {
                        String name = (String) m.get("file"), ext = name.substring(name.lastIndexOf('.')).toLowerCase();
                        item.put("attribute", map("Filename", name, "FileSize", new File(cls, "lecture/" + name).length(),
                                "FileType", fileType(ext), "FileExtension", ext, "Duration", m.getOrDefault("duration", 0),
                                "PageCount", m.getOrDefault("pages", 0), "Keywords", m.getOrDefault("keywords", "")));
                    }
                    items.add(item);
                }
            subjects.add(map("name", subject.get("name"), "item", items));
        }
        plain.put(res + "lecture/note.tds", LanServer.GSON.toJson(map("item_count", subjects.size(), "item", subjects)));
        Map<String, Object> product = new LinkedHashMap<>((Map<String, Object>) c.get("product"));
        product.put("data", LanServer.GSON.toJson(List.of(LanServer.GSON.toJson(map("path", c.get("path"), "mergeinfo", merge,
                "questioncount", String.valueOf(counts[0] + counts[1]), "objective_questioncount", String.valueOf(counts[0]),
                "theory_questioncount", String.valueOf(counts[1]))))));
        plain.put("res/mconf.tdl", LanServer.GSON.toJson(product));
        File[] icons = new File(cls, "lecture/icon").listFiles();
        StringBuilder all = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : plain.entrySet()) {
                String name = entry.getKey();
                byte[] body = name.endsWith("note.tds")
                        ? StandInCrypto.encrypt(entry.getValue(), aesKey).getBytes(StandardCharsets.UTF_8)
                        : Base64.getMimeDecoder().decode(StandInCrypto.encryptContent(entry.getValue(), name.endsWith("mconf.tdl") ? "CHANGEME" : desKey));
                put(zip, name, body);
                all.append(name).append('\n').append(entry.getValue()).append('\n');
            }
            for (File icon : icons == null ? new File[0] : icons) {
                byte[] body = Files.readAllBytes(icon.toPath());
                put(zip, res + "lecture/icon/" + icon.getName(), body);
                all.append(icon.getName()).append('\n').append(Base64.getEncoder().encodeToString(body)).append('\n');
            }
        }
        return StandInCrypto.hash(all.toString());
    }

    /** LectureFileAttribute's type of an extension. */
    private static String fileType(String ext) {
        String[][] types = {{"IMAGE", ".png.jpg.jpeg"}, {"VIDEO", ".mp4"}, {"AUDIO", ".mp3.wav"}, {"PDF", ".pdf"},
                {"TEXT", ".txt.html.rtf"}, {"SHEET", ".csv.xlsx"}, {"ZIP", ".zip"}};
        for (String[] type : types)
            if ((type[1] + ".").contains(ext + ".")) return type[0];
        return "FILE";
    }

    private static void put(ZipOutputStream zip, String name, byte[] body) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(body);
        zip.closeEntry();
    }

    private static String x(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static Map<String, Object> loadProgress() {
        return PROGRESS.isFile() ? json(PROGRESS) : new LinkedHashMap<>();
    }

    private static Map<String, Object> json(File file) {
        return read(file, MAP);
    }

    private static <T> T read(File file, Type type) {
        try {
            return LanServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
