/*
 * Parses a bank descriptor XML into one ExamSection per subject element, each given this bank as
 * its parent, and joins file_path with the folder name into path. findSubject looks a section up
 * by name, ignoring case and surrounding spaces, and returns null when none matches.
 */
package exam;

import util.CommonUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class QuestionBank {
    public String path;
    public final ExamSection subjects[];
    public final boolean isObjective;
    public final String folderName;
    public final String[] subjectNames;
    public ContentConfig config;

    public final ExamSection findSubject(String name){
        String subject_name = name.toLowerCase().trim();
        int index = -1;
        for (int j = 0; j < subjectNames.length; j++){
            // Slots left null when subjectcount exceeds the number of subject elements are skipped
            // here.
            if ( subjectNames[j] != null && subjectNames[j].toLowerCase().equals(subject_name) ){
                index = j;
                break;
            }
        }
        if (index < 0) return null;
        return subjects[index];
    }

    public QuestionBank(String xml, String file_path, ContentConfig config, boolean isObjective){
        path = "";
        this.config = null;
        this.config = config;
        this.isObjective = isObjective;
        Document documentXML = CommonUtils.parseXml(xml);
        int n = Integer.valueOf( CommonUtils.getDocumentValue(documentXML, "subjectcount") ).intValue();
        CommonUtils.getDocumentValue(documentXML, "tabname");
        folderName = CommonUtils.getDocumentValue(documentXML, "foldername");
        path = CommonUtils.joinPath(new String[]{
        		file_path,
        		folderName
        });
        // Both arrays are sized by subjectcount, which must be at least the number of subject
        // elements found anywhere below the root.
        subjects = new ExamSection[n];
        subjectNames = new String[n];
        NodeList nodelist = documentXML.getDocumentElement().getElementsByTagName("subject");
        for (int j = 0; j < nodelist.getLength(); j++){
            subjects[j] = new ExamSection( (Element) nodelist.item(j), this);
            subjectNames[j] = subjects[j].sectionName;
        }
    }
}
