/*
 * Supplies one of three reusable DELETE statements for lecture_test_table to Room's shared
 * statement support, with the SQL chosen by the kind number given at construction.
 */
package app.db.ops;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteLectureTestStatement extends SharedSQLiteStatement {
    public final int queryKind;
    public DeleteLectureTestStatement(RoomDatabase database, int queryKind) {
        super(database);
        this.queryKind = queryKind;
    }

    @Override
    public final String createQuery() {
        switch (this.queryKind) {
            case 0:
                return "DELETE FROM lecture_test_table";
            case 1:
                return "DELETE FROM lecture_test_table WHERE `id`=?";
            // Any kind other than 0 or 1, such as the 2 the DAO passes, deletes every row whose
            // lecture_code equals the bound value.
            default:
                return "DELETE FROM lecture_test_table WHERE lecture_code=?";
        }
    }
}
