/*
 * Finds or creates the lecture test record for one lecture and material, lets a listener fill it
 * in, saves it and reports it. onPause looks up the row by lecture code and the material's code.
 * If a row is found, the listener edits it and it is updated; otherwise a new row is built from
 * the lecture, regno, content and material codes and the current time, passed to the listener and
 * inserted. Either way the saved object goes into the first slot of the shared tables array, which
 * onStop hands to the completion callback, so onPause must run before onStop.
 */
package app.db.ops;

import com.gallatec.testcentreclient.db.AppDB;
import com.gallatec.testcentreclient.db.LectureTestTable;

import exam.ContentItem;

import util.CommonUtils;

import app.math.LifecycleCallbacks;
import app.math.ResultCallback;

public final class LectureTestLoader implements LifecycleCallbacks {
    public final String lectureCode;
    public final ContentItem material;
    public final ResultCallback listener;
    public final LectureTestTable[] tables;
    public final String regno;
    public final String contentCode;
    public final ResultCallback completion;

    public LectureTestLoader(String lectureCode, ContentItem mat, ResultCallback listener, LectureTestTable[] tables, String regno, String contentCode, ResultCallback completion) {

        this.lectureCode = lectureCode;

        this.material = mat;
        this.listener = listener;
        this.tables = tables;
        this.regno = regno;
        this.contentCode = contentCode;
        this.completion = completion;

    }

    @Override
    public void onStop() {

        if (completion != null) {

            completion.onResult(tables[0]);
        }


    }

    @Override
    public void onPause() {

        AppDB appdb = AppDB.getDatabase();

        LectureTestTable table = appdb.getLectureTestDao()
                .findByCodes(
                        lectureCode,
                        material.getCode());

        // existing record: let the listener modify it, then update
        if (table != null) {

            if (listener != null) {
                listener.onResult(table);
            }

            // The update reaches the row by the Id read back from it, so the listener's changes
            // land on the same record.
            appdb.getLectureTestDao().update(table);

            tables[0] = table;

            // Returning here keeps an existing record from being inserted a second time.
            return;
        }

        table = new LectureTestTable();

        table.LectureCode = lectureCode;
        table.Regno = regno;
        table.ContentCode = contentCode;
        table.MaterialCode = material.getCode();
        table.LastDate = CommonUtils.currentTime();
        table.EntryDate = CommonUtils.currentTime();

        // The listener runs before the insert, so anything it sets is stored. The insert fills in
        // the Id of table.
        if (listener != null) {
            listener.onResult(table);
        }

        appdb.getLectureTestDao().insert(table);

        tables[0] = table;

    }

    @Override
    public void onStart() {

    }
}
