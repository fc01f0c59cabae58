/*
 * Loads a list of lecture items from lecture/note.tds under a root folder. The file is read,
 * decrypted with the given key and parsed by Gson into a map, which is handed to load to build one
 * LectureItem per entry. A cursor index picks the current item and is clamped into range each time
 * it is read.
 */
package exam;

import com.google.gson.Gson;

import app.calc.FileUtil;

import app.db.ops.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

public final class LectureNotes {
    public final ArrayList<LectureItem> items;
    public int             index;
    public String          rootDir;
    public final String    key;

    public LectureNotes(String folder, String encKey){
        items = new ArrayList();
        index = 0;
        rootDir = folder;
        key = encKey;
        String content = "";
        // Any failure in reading, decrypting or parsing ends the constructor quietly and leaves
        // items empty.
        try
        {
            File file = new File(rootDir, "lecture");
            String path = (new File(file.getPath(), "note.tds")).getPath();
            String read = FileUtil.readTextOrBase64(path, false);
            content = DialogHelper.decrypt(read, encKey);
            java.lang.reflect.Type mapType = (new HashMap<String, Object>()).getClass();
			load(folder, new Gson().fromJson(content, mapType));
        }
        catch (Exception exception)
        {
            return;
        }
    }
    /**
     * Clamps index into the list before returning it: with 3 items an index of 5 becomes 2 and -4
     * becomes 0, while an empty list stores and returns -1.
     */
    public final int currentIndex(){
    	int sz = items.size();
    	if ( sz == 0){
    		index = -1;
    		return index;
    	}
        if (index < 0){
        	index = 0;
        } else if (index >= items.size()){
        	index = items.size() - 1;
        }
        return index;
    }
    @SuppressWarnings("rawtypes")
	public final void load(String folder, Map map){
        rootDir = folder;
        File file = new File(rootDir, "lecture");
        String path = file.getPath();
        if ( !(new File(path)).exists() ){
            (new File(path)).mkdirs();
        }
        items.clear();
        try{
            int n = CommonUtils.toInt( map.get("item_count") );
            if (n <= 0 ) return;
            LectureItem lectItem;
            List itemList;
            itemList = (List) map.get("item");
            String name;
            Map itemMap;
            n = itemList.size();
            for (int j = 0; j < n; j++) {
            	itemMap = (Map) itemList.get(j);
            	name = itemMap.get("name").toString();
                lectItem = new LectureItem(name, this);
                lectItem.load(itemMap);
                items.add(lectItem);
            }
        } catch (Exception exception)
        {
            return;
        }
    }

    public final LectureItem currentItem(){
        int j = currentIndex();
        if (j < 0){
            return null;
        } else {
            return items.get(j);
        }
    }
}
