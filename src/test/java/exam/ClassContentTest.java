/*
 * Builds a class's zip with VirtualClass from the data folder, unpacks it into the app's content
 * folder under the class code, and loads it back through ProductManifest. The first test checks
 * lectures, item kinds, file attributes, both question banks and scoring, then checks a class
 * without tests. The second test parses one question and a bank index on their own, then shows
 * that loading fails once the class's settings file is gone.
 */
package exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.calc.FileUtil;
import app.settings.AppSettings;
import util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.StandIns;
import stubs.VirtualClass;

/** The class content the LAN stand-in builds, read back through the app's content formats. */
@RunWith(RobolectricTestRunner.class)
public class ClassContentTest {
    /** Unpacks the stand-in's zip of a class where the app does and reads it as Worker does. */
    static ContentConfig unpack(String code) throws Exception {
        // The zip is built in memory and then written to a temp file, because FileUtil.unzip takes
        // a path rather than a stream.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        VirtualClass.build(new File(StandIns.DATA, "class/" + code), zip);
        File file = File.createTempFile("class", ".zip");
        Files.write(file.toPath(), zip.toByteArray());
        // Unpacks into contentFolder/<code>, the same folder and code that ProductManifest is
        // given on the next line.
        FileUtil.unzip(file.getPath(), new File(AppSettings.contentFolder, code).getPath());
        // Only the first content entry is read, and the cast expects ProductManifest to list a
        // ContentConfig first.
        return (ContentConfig) new ProductManifest(AppSettings.contentFolder, code).contentList.get(0);
    }

    @Test
    public void theStandInsClassReadsBackThroughProductManifest() throws Exception {
        ContentConfig config = unpack("BIO101");
        LectureItem cells = config.learnContent.items.get(0);
        assertEquals("Genetics", config.learnContent.items.get(1).name);
        StringBuilder types = new StringBuilder();
        // Test items are recorded by their type; every other item is recorded by its file
        // attribute's FileType. The resulting order fixes the indexes used below: 3 is the PDF, 5
        // the video, and 7 and 8 the two tests.
        for (ContentItem item : cells.items) types.append(item.type.equals("TEST") ? "TEST" : item.fileAttribute.FileType).append(' ');
        assertEquals("TEXT TEXT IMAGE PDF AUDIO VIDEO SHEET TEST TEST ", types.toString());
        ContentItem pdf = cells.items.get(3);
        assertEquals(2, pdf.fileAttribute.PageCount);
        // FileSize must equal the source file's byte length, so the size survives the zip and
        // unzip unchanged.
        assertEquals(new File(StandIns.DATA, "class/BIO101/lecture/handout.pdf").length(), pdf.fileAttribute.FileSize);
        // getFilePath resolves against the unpacked class's basePath, not against the data folder
        // the zip was built from.
        assertEquals(new File(config.basePath, "lecture/handout.pdf").getPath(), pdf.getFilePath());
        assertEquals("Cells>Structure", pdf.topicPath);
        assertEquals(1.0, cells.items.get(5).fileAttribute.Duration, 0);

        // the objective test: its section counts its season's questions, the .tdx holds them
        com.gallatec.testcentreclient.cqu.LectureTestAttribute quiz = cells.items.get(7).testAttribute;
        assertEquals("PASS", quiz.Mode);
        ExamSection section = config.objectivePart.findSubject(quiz.Subject);
        // sectionCounts runs parallel to subsets, so the season's index in subsets picks its
        // count, here three questions.
        assertEquals(3, section.sectionCounts[CommonUtils.indexOf(section.subsets, quiz.Season)]);
        section.subjectOverride = quiz.Season;
        Question first = new QuestionSet(section, false, false, true).questions.get(0);
        assertEquals("Which part of the cell releases energy from food?", first.question);
        assertEquals("Mitochondrion", first.options[1]);
        // userAnswer is the 1-based option number as text, so "2" selects options[1],
        // "Mitochondrion", and earns the full mark of 1.0.
        first.userAnswer = "2";
        assertEquals(1.0, first.score(), 0);

        // the theory test
        section = config.theoryPart.findSubject(cells.items.get(8).testAttribute.Subject);
        // Limiting the theory section to "Week 1" gives exactly two questions.
        section.subjectOverride = "Week 1";
        QuestionSet theory = new QuestionSet(section, false, false, true);
        assertEquals(2, theory.questions.size());
        // A theory answer is free text; "Mitosis" earns that question's 2.0 marks.
        theory.questions.get(0).userAnswer = "Mitosis";
        assertEquals(2.0, theory.questions.get(0).score(), 0);

        // a class without tests has no question banks
        ContentConfig chemistry = unpack("CHM101");
        // For a class without tests, both parts are null rather than empty.
        assertNull(chemistry.objectivePart);
        assertNull(chemistry.theoryPart);
        assertEquals("What Is An Atom", chemistry.learnContent.items.get(0).items.get(0).title);
    }

    @Test
    public void trimmedAnswersShortIndexesAndFailedSettings() throws Exception {
        ContentConfig config = unpack("BIO101");
        // an answer written on its own line scores, with and without shuffled options
        org.w3c.dom.Element node = CommonUtils.parseXml("<queset id=\"q1\" nopt=\"2\" grp=\"1\"><que>Q</que><opt>A</opt><opt>B</opt>"
                + "<ans>\n2\n</ans><sol>S</sol><mrk>1</mrk><top>T</top></queset>").getDocumentElement();
        // The <ans> text is "\n2\n", yet "2" scores 1.0, so the whitespace around the answer is
        // dropped.
        Question question = new Question(node, true, false, "", "");
        question.userAnswer = "2";
        assertEquals(1.0, question.score(), 0);
        // With the shuffle flag on, answer is renumbered to follow the options, so that as a
        // 1-based index it still points at "B".
        question = new Question(node, true, true, "", "");
        assertEquals("B", question.options[Integer.parseInt(question.answer) - 1]);
        // an index that counts more subjects than it lists finds no unknown subject
        QuestionBank bank = new QuestionBank("<bank><subjectcount>2</subjectcount><tabname>objective</tabname><foldername>obj</foldername>"
                + "<subject><id>1</id><name>Biology</name><subset>Week 1</subset><noque>3</noque><compulsary>true</compulsary><folder>biology</folder>"
                + "<default ds=\"0\" dq=\"0\"/><revision>1</revision><topics>Cells</topics></subject></bank>", config.basePath, config, true);
        // The lowercase "biology" matches the subject's folder, not its name "Biology".
        assertEquals("Biology", bank.findSubject("biology").sectionName);
        // subjectcount says 2 but only one subject is listed; an unlisted name gives null instead
        // of failing on the absent entry.
        assertNull(bank.findSubject("Physics"));
        // a class whose settings are missing fails to load, and says so
        new File(config.basePath, "ssetting.tds").delete();
        assertThrows(IllegalStateException.class, () -> new ProductManifest(AppSettings.contentFolder, "BIO101"));
    }
}
