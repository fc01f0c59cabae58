/*
 * Reads one material's progress from a JSON object into fields with defaults (page 0, time 0,
 * empty note, not saved); a missing key keeps its default, and any parse or cast failure stops
 * loading at that point.
 */
package app.classroom;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import util.CommonUtils;

// Progress of a single lecture material, read from JSON
public final class PageProgress {

    public int page;
    public double videoTime;
    public int pageViewCount;
    public int watchTime;
    public String note;
    public boolean fileSaved;

    public PageProgress(String json) {
        page = 0;
        videoTime = 0;
        pageViewCount = 0;
        watchTime = 0;
        note = "";
        fileSaved = false;
        try {
            // Gson maps JSON numbers to Double in an untyped map, which is why video_time is cast
            // to double and the integer fields go through CommonUtils.toInt.
            Map<String, Object> valueMap = new Gson().fromJson(json, (new HashMap()).getClass());
            loadFrom(valueMap);
        }
        catch(Exception ex){}
    }

    public final void loadFrom(Map<String, Object> values) {

        // A null map leaves every default unchanged.
        if(values == null) return;

        if (values.containsKey("page_number")) page = CommonUtils.toInt(values.get("page_number"));
        if (values.containsKey("video_time")) videoTime = (double) values.get("video_time");
        if (values.containsKey("page_view_count")) pageViewCount = CommonUtils.toInt(values.get("page_view_count"));
        if (values.containsKey("watch_time")) watchTime = CommonUtils.toInt(values.get("watch_time"));
        if (values.containsKey("note")) note = values.get("note").toString();
        // A non-boolean here throws ClassCastException, which the constructor swallows; fields set
        // on the lines above keep their parsed values.
        if (values.containsKey("file_saved")) fileSaved = (boolean) values.get("file_saved");

    }

}
