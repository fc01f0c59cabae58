/*
 * Holds exam settings with defaults: exam mode, the basic calculator, a per-subject quick view,
 * 100 obtainable marks for each subject, no negative marking and no minimum time. The second
 * constructor overwrites these defaults from a map of string-keyed values. ButtonClickListener
 * reads minTimeToSubmit as a percentage of the session's total time.
 */
package app.exam;

import java.util.Map;

import util.CommonUtils;

public final class TestSettings {
    public boolean snapCandidate;
    public int minTimeToSubmit;
    public double negativeMark;
    public String obtainableMarkType;
    public int obtainableMark;
    public String mode;
    public boolean fullScreen;
    public String quickView;
    public String calculator;
    public boolean allowLogout;
    public boolean includeUserColumn;

    public TestSettings() {
        includeUserColumn = true;
        allowLogout = true;
        calculator = "BASIC";
        quickView = "PER SUBJECT";
        fullScreen = true;
        mode = "EXAM";
        obtainableMark = 100;
        obtainableMarkType = "EACH SUBJECT";
        negativeMark = 0.0;
        minTimeToSubmit = 0;
        snapCandidate = false;
    }

    /**
     * The eight keys read without a containsKey check must be present with non-null values, since
     * each value is converted with toString.
     */
    public TestSettings(Map settingMap) {
        // The defaults are set first, so the three optional keys at the end keep them when they
        // are absent.
        includeUserColumn = true;
        allowLogout = true;
        calculator = "BASIC";
        quickView = "PER SUBJECT";
        fullScreen = true;
        mode = "EXAM";
        obtainableMark = 100;
        obtainableMarkType = "EACH SUBJECT";
        negativeMark = 0.0;
        minTimeToSubmit = 0;
        snapCandidate = false;
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // such as "yes" or "1", gives false.
        includeUserColumn = Boolean.parseBoolean((settingMap.get("test_include_user_column").toString()));
        allowLogout = Boolean.parseBoolean((settingMap.get("test_allow_logout").toString()));
        String calculatorValue = settingMap.get("test_calculator").toString();
        this.calculator = calculatorValue;
        String quickViewValue = settingMap.get("test_quick_view").toString();
        this.quickView = quickViewValue;
        String fullScreenValue = settingMap.get("test_full_screen").toString();
        this.fullScreen = Boolean.parseBoolean(fullScreenValue);
        String modeValue = settingMap.get("test_mode").toString();
        this.mode = modeValue;
        String markValue = settingMap.get("test_obtainable_mark").toString();
        this.obtainableMark = CommonUtils.parseInt(markValue);
        String markTypeValue = settingMap.get("test_obtainable_mark_type").toString();
        this.obtainableMarkType = markTypeValue;
        if (settingMap.containsKey("test_negative_mark")) {
            String negativeMarkValue = settingMap.get("test_negative_mark").toString();
            // Double.parseDouble throws NumberFormatException on text that is not a number, such
            // as "none".
            this.negativeMark = Double.parseDouble(negativeMarkValue);
        }
        if (settingMap.containsKey("test_min_time_to_submit")) {
            String minTimeValue = settingMap.get("test_min_time_to_submit").toString();
            this.minTimeToSubmit = CommonUtils.parseInt(minTimeValue);
        }
        if (settingMap.containsKey("test_snap_candidate")) {
            String snapValue = settingMap.get("test_snap_candidate").toString();
            this.snapCandidate = Boolean.parseBoolean(snapValue);
        }
    }
}
