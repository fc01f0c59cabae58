/*
 * Gives Room one of three DELETE statements on lecture_activity_table, picked by kind: 0 empties
 * the table, 1 deletes the row with a given id, and any other value deletes rows with a given
 * lecture_code, with the caller binding each ?.
 */
package app.db.ops;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LectureActivityDeleteStatement extends SharedSQLiteStatement
{
    public final int kind;

    public LectureActivityDeleteStatement(final RoomDatabase roomDatabase, final int kind) {
        super(roomDatabase);
        this.kind = kind;
    }
    
    @Override
    public final String createQuery() {
        switch (this.kind) {
            default: {
                return "DELETE FROM lecture_activity_table WHERE lecture_code=?";
            }
            case 1: {
                return "DELETE FROM lecture_activity_table WHERE `id`=?";
            }
            case 0: {
                return "DELETE FROM lecture_activity_table";
            }

        }
    }
}
