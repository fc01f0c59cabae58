/*
 * Binds one entity into a Room UPDATE statement for one of three tables, with kind fixed at
 * construction choosing both the SQL text and the binding. Room's EntityDeletionOrUpdateAdapter
 * asks createQuery for the statement and then calls bind for each entity it updates. Bind's
 * placeholder positions must therefore follow the column order in the matching createQuery string
 * exactly. Each statement sets every column, id included, and matches the row by id in its WHERE
 * clause.
 */
package app.db.ops;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

// kind 0: candidate_table, 1: lecture_activity_table, otherwise lecture_test_table
public final class EntityUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    /**
     * Read by both bind and createQuery, so one value keeps the SQL and its bound arguments for
     * the same table.
     */
    public final int kind;
    /**
     * The object this adapter was built for; CandidateLoadTask passes itself.
     */
    public final Object dao;

    public EntityUpdateAdapter(final Object dao, final RoomDatabase database, final int kind) {
        // Hands the database to Room's base class, which prepares the statement from createQuery.
        super(database);
        this.kind = kind;
        this.dao = dao;
    }

    @Override
    public final void bind(final SupportSQLiteStatement supportSQLiteStatement, final Object o) {
        switch (this.kind) {
            default: {
                final LectureTestTable lectureTestTable = (LectureTestTable)o;
                // Id is bound twice: here for SET id and at position 18 for WHERE id. With the id
                // unchanged, the row is updated in place.
                supportSQLiteStatement.bindLong(1, lectureTestTable.Id);
                // Nullable text is bound with bindNull because bindString does not accept null;
                // the same pattern repeats for every text column below.
                if (lectureTestTable.Regno == null) {
                    supportSQLiteStatement.bindNull(2);
                }
                else {
                    supportSQLiteStatement.bindString(2, lectureTestTable.Regno);
                }
                // Position 3 is lecture_code because this table has no subject column; the
                // activity case puts subject at 3 and shifts its codes one place later.
                if (lectureTestTable.LectureCode == null) {
                    supportSQLiteStatement.bindNull(3);
                }
                else {
                    supportSQLiteStatement.bindString(3, lectureTestTable.LectureCode);
                }
                if (lectureTestTable.ContentCode == null) {
                    supportSQLiteStatement.bindNull(4);
                }
                else {
                    supportSQLiteStatement.bindString(4, lectureTestTable.ContentCode);
                }
                if (lectureTestTable.MaterialCode == null) {
                    supportSQLiteStatement.bindNull(5);
                }
                else {
                    supportSQLiteStatement.bindString(5, lectureTestTable.MaterialCode);
                }
                // Int fields widen to long through bindLong; SQLite stores them as INTEGER either
                // way.
                supportSQLiteStatement.bindLong(6, lectureTestTable.FirstScore);
                supportSQLiteStatement.bindLong(7, lectureTestTable.BestScore);
                supportSQLiteStatement.bindLong(8, lectureTestTable.AttemptCount);
                supportSQLiteStatement.bindLong(9, lectureTestTable.BestAttemptNumber);
                if (lectureTestTable.FirstResult == null) {
                    supportSQLiteStatement.bindNull(10);
                }
                else {
                    supportSQLiteStatement.bindString(10, lectureTestTable.FirstResult);
                }
                if (lectureTestTable.BestResult == null) {
                    supportSQLiteStatement.bindNull(11);
                }
                else {
                    supportSQLiteStatement.bindString(11, lectureTestTable.BestResult);
                }
                // First and best time spent and the three dates fill positions 12 to 17, in the
                // same order as the SET list.
                supportSQLiteStatement.bindLong(12, lectureTestTable.FirstTimeSpent);
                supportSQLiteStatement.bindLong(13, lectureTestTable.BestTimeSpent);
                supportSQLiteStatement.bindLong(14, lectureTestTable.FirstDate);
                supportSQLiteStatement.bindLong(15, lectureTestTable.BestDate);
                supportSQLiteStatement.bindLong(16, lectureTestTable.LastDate);
                supportSQLiteStatement.bindLong(17, lectureTestTable.EntryDate);
                // Seventeen SET placeholders come first, so the WHERE id is the 18th.
                supportSQLiteStatement.bindLong(18, lectureTestTable.Id);
                return;
            }
            case 1: {
                final LectureActivityTable lectureActivityTable = (LectureActivityTable)o;
                // Positions follow the lecture_activity_table statement: 14 SET columns, then the
                // WHERE id at 15.
                supportSQLiteStatement.bindLong(1, lectureActivityTable.Id);
                if (lectureActivityTable.Regno == null) {
                    supportSQLiteStatement.bindNull(2);
                }
                else {
                    supportSQLiteStatement.bindString(2, lectureActivityTable.Regno);
                }
                if (lectureActivityTable.Subject == null) {
                    supportSQLiteStatement.bindNull(3);
                }
                else {
                    supportSQLiteStatement.bindString(3, lectureActivityTable.Subject);
                }
                if (lectureActivityTable.LectureCode == null) {
                    supportSQLiteStatement.bindNull(4);
                }
                else {
                    supportSQLiteStatement.bindString(4, lectureActivityTable.LectureCode);
                }
                if (lectureActivityTable.ContentCode == null) {
                    supportSQLiteStatement.bindNull(5);
                }
                else {
                    supportSQLiteStatement.bindString(5, lectureActivityTable.ContentCode);
                }
                if (lectureActivityTable.MaterialCode == null) {
                    supportSQLiteStatement.bindNull(6);
                }
                else {
                    supportSQLiteStatement.bindString(6, lectureActivityTable.MaterialCode);
                }
                if (lectureActivityTable.MaterialType == null) {
                    supportSQLiteStatement.bindNull(7);
                }
                else {
                    supportSQLiteStatement.bindString(7, lectureActivityTable.MaterialType);
                }
                // TimeSpent, ActiveTimeSpent and ViewCount fill positions 8 to 10, between
                // MaterialType and StateData, as in the SET list.
                supportSQLiteStatement.bindLong(8, lectureActivityTable.TimeSpent);
                supportSQLiteStatement.bindLong(9, lectureActivityTable.ActiveTimeSpent);
                supportSQLiteStatement.bindLong(10, lectureActivityTable.ViewCount);
                if (lectureActivityTable.StateData == null) {
                    supportSQLiteStatement.bindNull(11);
                }
                else {
                    supportSQLiteStatement.bindString(11, lectureActivityTable.StateData);
                }
                supportSQLiteStatement.bindLong(12, lectureActivityTable.CompletionLevel);
                supportSQLiteStatement.bindLong(13, lectureActivityTable.UpdateDate);
                supportSQLiteStatement.bindLong(14, lectureActivityTable.EntryDate);
                // The WHERE id must stay last so that it lines up with the final ? in the query.
                supportSQLiteStatement.bindLong(15, lectureActivityTable.Id);
                return;
            }
            case 0: {
                final CandidateTable candidateTable = (CandidateTable)o;
                // Candidate rows use 9 SET columns, so the WHERE id is at 10.
                supportSQLiteStatement.bindLong(1, candidateTable.Id);
                if (candidateTable.Regno == null) {
                    supportSQLiteStatement.bindNull(2);
                }
                else {
                    supportSQLiteStatement.bindString(2, candidateTable.Regno);
                }
                // From position 3 the candidate fields follow the SET order: name, email, phone,
                // photo, class name, telegram id.
                if (candidateTable.Name == null) {
                    supportSQLiteStatement.bindNull(3);
                }
                else {
                    supportSQLiteStatement.bindString(3, candidateTable.Name);
                }
                if (candidateTable.Email == null) {
                    supportSQLiteStatement.bindNull(4);
                }
                else {
                    supportSQLiteStatement.bindString(4, candidateTable.Email);
                }
                if (candidateTable.Phone == null) {
                    supportSQLiteStatement.bindNull(5);
                }
                else {
                    supportSQLiteStatement.bindString(5, candidateTable.Phone);
                }
                if (candidateTable.Photo == null) {
                    supportSQLiteStatement.bindNull(6);
                }
                else {
                    supportSQLiteStatement.bindString(6, candidateTable.Photo);
                }
                if (candidateTable.ClassName == null) {
                    supportSQLiteStatement.bindNull(7);
                }
                else {
                    supportSQLiteStatement.bindString(7, candidateTable.ClassName);
                }
                if (candidateTable.TelegramId == null) {
                    supportSQLiteStatement.bindNull(8);
                }
                else {
                    supportSQLiteStatement.bindString(8, candidateTable.TelegramId);
                }
                supportSQLiteStatement.bindLong(9, candidateTable.EntryDate);
                // Must equal the id of the row to change; a value with no matching row makes the
                // UPDATE change nothing.
                supportSQLiteStatement.bindLong(10, candidateTable.Id);
                return;
            }
        }
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            // Any kind other than 0 or 1 lands here and targets lecture_test_table.
            default: {
                return "UPDATE OR ABORT `lecture_test_table` SET `id` = ?,`regno` = ?,`lecture_code` = ?,`content_code` = ?,`material_code` = ?,`first_score` = ?,`best_score` = ?,`attempt_count` = ?,`best_attempt_number` = ?,`first_result` = ?,`best_result` = ?,`first_time_spent` = ?,`best_time_spent` = ?,`first_date` = ?,`best_date` = ?,`last_date` = ?,`entry_date` = ? WHERE `id` = ?";
            }
            case 1: {
                // Column order here must mirror bind case 1: id, regno, subject, the three codes
                // and material type, then the numbers and dates.
                return "UPDATE OR ABORT `lecture_activity_table` SET `id` = ?,`regno` = ?,`subject` = ?,`lecture_code` = ?,`content_code` = ?,`material_code` = ?,`material_type` = ?,`time_spent` = ?,`active_time_spent` = ?,`view_count` = ?,`state_data` = ?,`completion_level` = ?,`update_date` = ?,`entry_date` = ? WHERE `id` = ?";
            }
            case 0: {
                // Ten placeholders in all, matching bind case 0.
                return "UPDATE OR ABORT `candidate_table` SET `id` = ?,`regno` = ?,`name` = ?,`email` = ?,`phone` = ?,`photo` = ?,`class_name` = ?,`telegram_id` = ?,`entry_date` = ? WHERE `id` = ?";
            }
        }
    }
}
