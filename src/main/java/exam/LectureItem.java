package exam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One subject of a class's lecture notes: its materials in order, read from the subject's "item"
 * list, and the position of the current one.
 */
public final class LectureItem {
    public final String name;
    public final LectureNotes notes;
    public final ArrayList<ContentItem> items = new ArrayList<>();
    public int currentIndex = 0;

    public LectureItem(String name, LectureNotes notes) {
        this.name = name;
        this.notes = notes;
    }

    public final void load(Map map) {
        items.clear();
        for (Object entry : (List) map.get("item")) {
            ContentItem item = new ContentItem(this);
            item.load((Map) entry);
            items.add(item);
        }
    }

    /**
     * Clamps currentIndex into range and stores it back, returning -1 when there are no items.
     */
    public final int getCurrentIndex() {
        if (items.size() == 0) {
            currentIndex = -1;
            return currentIndex;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= items.size()) {
            currentIndex = items.size() - 1;
        }
        return currentIndex;
    }

    /**
     * Returns null when there are no items.
     */
    public final ContentItem getCurrentItem() {
        int j = getCurrentIndex();
        return j < 0 ? null : items.get(j);
    }

    public final ContentItem getCurrent() { return getCurrentItem(); }

    public final ContentItem current() { return getCurrentItem(); }

    /** The first segment of a topic path ("Unit" of "Unit>Topic"). */
    private static String unitOf(ContentItem item) {
        return item.topicPath.split(Pattern.quote(">"))[0];
    }

    /** The units of the topic paths, each once, in item order. */
    public final ArrayList<String> getClassroomSubjects() {
        ArrayList<String> units = new ArrayList<>();
        for (ContentItem item : items) {
            if (!units.contains(unitOf(item))) units.add(unitOf(item));
        }
        return units;
    }

    /** The items whose unit is filter, or all items when filter is empty. */
    public final ArrayList<ContentItem> filterItems(String filter) {
        ArrayList<ContentItem> result = new ArrayList<>();
        for (ContentItem item : items) {
            if (filter.isEmpty() || unitOf(item).equals(filter)) result.add(item);
        }
        return result;
    }

    /** The FILE items whose file is not on disk yet. */
    public final List<ContentItem> getMissingFiles() {
        List<ContentItem> missing = new ArrayList<>();
        for (ContentItem item : items) {
            if (item.type.equalsIgnoreCase("FILE") && !new File(item.getFilePath()).exists()) missing.add(item);
        }
        return missing;
    }
}
