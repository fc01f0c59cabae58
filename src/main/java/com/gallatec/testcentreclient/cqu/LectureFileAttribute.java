/*
 * Holds metadata for one lecture file and classifies it by its type string. Seven type constants
 * each map to an extension array in AllExtensionMap, which the static block fills once.
 * FILE_FILTER lists the same extensions as pipe-separated pairs of description and pattern. Most
 * checks compare FileType exactly and case-sensitively, but IsHTML and IsRichText compare
 * FileExtension ignoring case. The map constructor fills every field from one key/value map.
 */
package com.gallatec.testcentreclient.cqu;

import java.util.HashMap;
import java.util.Map;

import util.CommonUtils;

public class LectureFileAttribute {
    public String Filename = "";
    public long FileSize = 0;
    public String FileType = "";
    public String FileExtension = "";
    public double Duration = 0.0;
    public int PageCount = 0;
    public String Keywords = "";

    public static final String IMAGE_TYPE = "IMAGE";
    public static final String VIDEO_TYPE = "VIDEO";
    public static final String AUDIO_TYPE = "AUDIO";
    public static final String PDF_TYPE = "PDF";
    public static final String TEXT_TYPE = "TEXT";
    public static final String SPREADSHEET_TYPE = "SHEET";
    public static final String ZIP_TYPE = "ZIP";

    public static final int MAX_KEYWORDS = 12;

    public static final String FILE_FILTER =
            "Lecture Files (*.png;*.jpg;*.pneg;*.jpeg;*.mp3;*.wav;*.mp4;*.txt;*.html;*.rtf;*.csv;*.xlsx;*.pdf;*.zip)" +
                    " | *.png;*.jpg;*.pneg;*.jpeg;*.mp3;*.wav;*.mp4;*.txt;*.html;*.rtf;*.csv;*.xlsx;*.pdf;*.zip;" +
                    "|Image Files (*.png;*.jpg;*.pneg;*.jpeg;)|*.png;*.jpg;*.pneg;*.jpeg;" +
                    "|Video Files (*.mp4;) | *.mp4; | Audio Files (*.mp3;*.wav;) | *.mp3;*.wav;" +
                    " | Text Files (*.txt;*.html;*.rtf;) | *.txt;*.html;*.rtf; | PDF (*.pdf;) | *.pdf; " +
                    "| Spreadsheet (*.csv;*.xlsx;) | *.csv;*.xlsx; | Zip File (*.zip;) | *.zip;";

    public static String IMAGE_EXTENSION[] = {".png", ".jpg", ".pneg", ".jpeg"};
    public static String VIDEO_EXTENSION[] = {".mp4"};
    public static String AUDIO_EXTENSION[] = {".mp3", ".wav"};
    public static String PDF_EXTENSION[] = {".pdf"};
    public static String TEXT_EXTENSION[] = {".txt", ".html", ".rtf"};
    public static String SHEET_EXTENSION[] = {".csv", ".xlsx"};
    public static String ZIP_EXTENSION[] = {".zip"};

    /**
     * Keyed by type constant, so for example "AUDIO" maps to {".mp3", ".wav"}; both the map and
     * the arrays are mutable statics.
     */
    public static Map<String, String[]> AllExtensionMap = new HashMap<String, String[]>();

    static {
        AllExtensionMap.put(IMAGE_TYPE, IMAGE_EXTENSION);
        AllExtensionMap.put(VIDEO_TYPE, VIDEO_EXTENSION);
        AllExtensionMap.put(AUDIO_TYPE, AUDIO_EXTENSION);
        AllExtensionMap.put(PDF_TYPE, PDF_EXTENSION);
        AllExtensionMap.put(TEXT_TYPE, TEXT_EXTENSION);
        AllExtensionMap.put(SPREADSHEET_TYPE, SHEET_EXTENSION);
        AllExtensionMap.put(ZIP_TYPE, ZIP_EXTENSION);
    }

    public boolean IsAudio() { return FileType.equals(AUDIO_TYPE); }
    /**
     * The comparison includes the leading dot, as in the extension arrays, so ".HTML" matches but
     * "html" does not.
     */
    public boolean IsHTML() { return FileExtension.equalsIgnoreCase(".html"); }
    public boolean IsImage() { return FileType.equals(IMAGE_TYPE); }
    /**
     * True for both audio and video, so it depends on FileType being one of those two constants.
     */
    public boolean IsMedia() { return IsAudio() || IsVideo(); }
    public boolean IsPDF() { return FileType.equals(PDF_TYPE); }
    public boolean IsRichText() { return FileExtension.equalsIgnoreCase(".rtf"); }
    public boolean IsSpreadsheet() { return FileType.equals(SPREADSHEET_TYPE); }
    public boolean IsText() { return FileType.equals(TEXT_TYPE); }
    public boolean IsVideo() { return FileType.equals(VIDEO_TYPE); }
    public boolean IsZip() { return FileType.equals(ZIP_TYPE); }

    public LectureFileAttribute() {
        // Empty constructor.
    }

    public LectureFileAttribute(Map<String, Object> item) {
        // Every key must be present and non-null, or toString throws NullPointerException.
        Filename = item.get("Filename").toString();
        // Parsed as a double and then truncated to long, so both "2048" and "2048.0" work, and
        // "1536.9" becomes 1536.
        FileSize = (long)Double.valueOf(item.get("FileSize").toString()).doubleValue();
        FileType = item.get("FileType").toString();
        FileExtension = item.get("FileExtension").toString();
        Duration = Double.valueOf(item.get("Duration").toString());
        // Uses the CommonUtils.toInt helper instead of parsing the string directly.
        PageCount = CommonUtils.toInt(item.get("PageCount"));
        Keywords = item.get("Keywords").toString();
    }
}
