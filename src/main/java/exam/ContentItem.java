package exam;

import com.gallatec.testcentreclient.cqu.LectureFileAttribute;
import com.gallatec.testcentreclient.cqu.LectureTestAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.calc.FileUtil;

/**
 * One material of a subject, read from an entry of the subject's "item" list in lecture/note.tds:
 * "code", "title", "type" ("FILE" or "TEST"), "path" (the topic path, "Unit>Topic") and
 * "attribute", the map of a LectureFileAttribute for a FILE or of a LectureTestAttribute for a
 * TEST. A FILE's file is lecture/&lt;Filename&gt; under the content folder.
 */
public final class ContentItem {
    /** The subject (lecture) the material belongs to. */
    public final LectureItem subject;
    public String code = "";
    public String title = "";
    public String type = "";
    public String topicPath = "";
    public LectureFileAttribute fileAttribute;
    public LectureTestAttribute testAttribute;

    public ContentItem(LectureItem subject) {
        this.subject = subject;
    }

    @SuppressWarnings("unchecked")
    public final void load(Map map) {
        code = map.get("code").toString();
        title = map.get("title").toString();
        type = map.get("type").toString();
        topicPath = map.get("path").toString();
        Map<String, Object> values = (Map<String, Object>) map.get("attribute");
        if (type.equalsIgnoreCase("TEST")) {
            testAttribute = new LectureTestAttribute(values);
            fileAttribute = new LectureFileAttribute();
        } else {
            fileAttribute = new LectureFileAttribute(values);
            testAttribute = new LectureTestAttribute();
        }
    }

    public final String getCode() {
        return code;
    }

    public final String getTitle() {
        return title;
    }

    /** Unique for the material across classes: the content folder, subject and code. */
    public final String getKey() {
        return new File(new File(subject.notes.rootDir, subject.name), code).getPath();
    }

    public final String getFilePath() {
        return new File(new File(subject.notes.rootDir, "lecture"), fileAttribute.Filename).getPath();
    }

    public final File getFile() {
        return new File(getFilePath());
    }

    public final InputStream openStream() throws IOException {
        return new FileInputStream(getFile());
    }

    /** The whole file in memory; empty when it cannot be read. */
    public final ByteArrayInputStream getStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = openStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        } catch (IOException ignored) {
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /** The file as text; "" when it cannot be read. */
    public final String getText() {
        return FileUtil.readTextOrBase64(getFilePath(), false);
    }
}
