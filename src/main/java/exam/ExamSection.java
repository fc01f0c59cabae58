/*
 * Describes one section of a question bank as read from an XML element: its subset names,
 * per-subset question counts, default subject and question count, and the folder that holds its
 * encrypted files. The key comes from the owning bank's configuration at construction, and
 * folderPath is the bank's path joined with the element's "folder" text. activeSubject chooses
 * between an override and the default. loadDocument uses that choice either to decrypt one subset
 * file or to merge every subset file, and returns the root element of the parsed XML.
 */
package exam;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.calc.FileUtil;
import app.db.ops.DialogHelper;
import util.CommonUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ExamSection {
    /**
     * Names come from the comma-separated "subset" text; split leaves each part untrimmed, so "A,
     * B" yields "A" and " B".
     */
    public final String[] subsets;
    public String cipherKey;
    public int defaultQuestion;
    public String defaultSubject;
    public String folderPath;
    public final ArrayList topics;
    public final QuestionBank parentPart;
    public final String sectionName;
    public int[] sectionCounts = null;
    public String subjectOverride;

    public ExamSection(Element xmlNode, QuestionBank bank) {
        String delimiter;
        this.defaultSubject = "";
        this.defaultQuestion = 0;
        this.topics = new ArrayList();
        this.folderPath = "";
        this.cipherKey = "";
        this.parentPart = bank;
        this.cipherKey = bank.config.decryptionKey;
        this.sectionName = CommonUtils.getChildText(xmlNode, "name").trim();
        String subsetCsv = CommonUtils.getChildText(xmlNode, "subset").trim();
        this.subsets = subsetCsv.split(",");
        String noqCsv = CommonUtils.getChildText(xmlNode, "noque").trim();
        String[] noqS = noqCsv.split(",");
        int[] noq = new int[noqS.length];
        for (int i = 0; i < noqS.length; i++) {
            // Parsing through Double accepts both "10" and "10.0" and truncates toward zero, so
            // "12.7" becomes 12.
            noq[i] = Double.valueOf(noqS[i]).intValue();
        }
        Boolean.valueOf(CommonUtils.getChildText(xmlNode, "compulsary").trim()).booleanValue();
        String folder = CommonUtils.getChildText(xmlNode, "folder").trim();
        NodeList defaultNodes = xmlNode.getElementsByTagName("default");
        // The first "default" element must carry both "ds" and "dq"; "ds" indexes subsets and "dq"
        // indexes the "noque" counts. With subset "A,B", noque "10,20", ds 1 and dq 0,
        // defaultSubject is "B" and defaultQuestion is 10, and an index past either array throws.
        int defSub = Integer.valueOf(((Element) defaultNodes.item(0)).getAttribute("ds").trim()).intValue();
        int defQue = Integer.valueOf(((Element) defaultNodes.item(0)).getAttribute("dq").trim()).intValue();
        this.defaultSubject = this.subsets[defSub];
        this.defaultQuestion = noq[defQue];
        CommonUtils.getChildText(xmlNode, "id").getClass();
        CommonUtils.getChildText(xmlNode, "revision").getClass();
        String topicStr = CommonUtils.getChildText(xmlNode, "topics").trim();
        if (topicStr != null && topicStr.length() > 0) {
            if (topicStr.contains("|")) {
                delimiter = "|";
                topicStr.split(Pattern.quote(delimiter));
            } else {
                topicStr.split(",");
            }
        }
        if (xmlNode.getElementsByTagName("quiz").getLength() > 0) {
            Boolean.valueOf(CommonUtils.getChildText(xmlNode, "quiz")).booleanValue();
        }
        // sectionCounts stays null unless an "sqcount" element exists, whose values are parsed the
        // same way as "noque".
        if (xmlNode.getElementsByTagName("sqcount").getLength() > 0) {
            String sqCsv = CommonUtils.getChildText(xmlNode, "sqcount").trim();
            String[] sqStrs = sqCsv.split(",");
            int[] sqc = new int[sqStrs.length];
            for (int i = 0; i < sqc.length; i++) {
                sqc[i] = Double.valueOf(sqStrs[i]).intValue();
            }
            this.sectionCounts = sqc;
        }
        this.folderPath = CommonUtils.joinPath(bank.path, folder);
    }

    /**
     * An empty override counts as unset, so setting subjectOverride to "" falls back to
     * defaultSubject.
     */
    public final String activeSubject() {
        String str = this.subjectOverride;
        if (str != null && str.length() != 0) {
            return this.subjectOverride;
        }
        return this.defaultSubject;
    }

    /**
     * Names are given without an extension; ".tdx" is appended before the name is joined onto
     * folderPath.
     */
    public final String resolvePath(String pathOrName) {
        return CommonUtils.joinPath(this.folderPath, pathOrName + ".tdx");
    }

    public final Element loadDocument() {
        boolean isRandom = "RANDOM".equals(activeSubject());
        String xmlPayload = null;
        String key = this.cipherKey;
        // Only a subject other than "RANDOM" and "ALL" loads the single file named after it.
        if (!isRandom && !"ALL".equals(activeSubject())) {
            String xmlFile = resolvePath(activeSubject());
            try {
                // If reading or decryption fails, the failure is thrown on with its cause.
                xmlPayload = DialogHelper.decrypt(FileUtil.readTextOrBase64(xmlFile, true), key, key);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            // Merge the bodies of all subsets into one document
            String combined = "";
            for (String subset : this.subsets) {
                String xmlFile = resolvePath(subset);
                String decrypted = null;
                try {
                    decrypted = DialogHelper.decrypt(FileUtil.readTextOrBase64(xmlFile, true), key, key);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                int payloadLength = decrypted.length();
                // Each payload loses its first 5 and last 11 characters before the joined text is
                // wrapped in a new "xml" root, so a payload shorter than 16 characters makes
                // substring throw.
                combined += decrypted.substring(5, payloadLength - 11);
            }
            xmlPayload = "<xml>" + combined + "</xml>";
        }
        Document doc = CommonUtils.parseXml(xmlPayload);
        return doc.getDocumentElement();
    }
}
