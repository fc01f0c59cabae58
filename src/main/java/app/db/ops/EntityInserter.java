/*
 * One Room insertion adapter serves three tables, chosen by kind at construction. createQuery
 * returns the INSERT text for that table, and bind fills its placeholders from an entity of the
 * matching class. Room prepares the statement from createQuery and then calls bind for each entity
 * inserted. The cast in bind therefore requires the entity class to agree with kind, or a
 * ClassCastException follows. Because every statement uses INSERT OR IGNORE, a row that breaks a
 * constraint is skipped without an error.
 */
package app.db.ops;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gallatec.testcentreclient.db.CandidateTable;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import com.gallatec.testcentreclient.db.LectureTestTable;

/**
 * Shared adapter whose behaviour is fixed by kind for its whole lifetime. Create one instance per
 * target table.
 */
public final class EntityInserter extends EntityInsertionAdapter {

  // 0: candidate_table, 1: lecture_activity_table, otherwise lecture_test_table
  public final int kind;
  public final Object dao;

  /**
   * Any kind other than 0 or 1, such as 2 or -1, selects lecture_test_table in both switches
   * below.
   */
  public EntityInserter(Object dao, RoomDatabase db, int kind) {
    super(db);
    this.kind = kind;
    this.dao = dao;
  }

  @Override
  public final String createQuery() {
    switch (kind) {
      case 0:
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement value.
        // For example, Id 0 gets a fresh id, while Id 5 inserts row 5, or is ignored if row 5
        // exists. A repeated non-null regno is likewise ignored by the unique index.
        return "INSERT OR IGNORE INTO `candidate_table` (`id`,`regno`,`name`,`email`,`phone`,`photo`,`class_name`,`telegram_id`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      case 1:
        // Column order here fixes the bind indexes: id is 1, and entry_date is 14.
        return "INSERT OR IGNORE INTO `lecture_activity_table` (`id`,`regno`,`subject`,`lecture_code`,`content_code`,`material_code`,`material_type`,`time_spent`,`active_time_spent`,`view_count`,`state_data`,`completion_level`,`update_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      default:
        // Seventeen placeholders, filled by indexes 1 to 17 in the default branch of bind.
        return "INSERT OR IGNORE INTO `lecture_test_table` (`id`,`regno`,`lecture_code`,`content_code`,`material_code`,`first_score`,`best_score`,`attempt_count`,`best_attempt_number`,`first_result`,`best_result`,`first_time_spent`,`best_time_spent`,`first_date`,`best_date`,`last_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object entity) {
    switch (kind) {
      case 0: {
        CandidateTable candidateTb = (CandidateTable)entity;
        // Index 1 is always the id, bound as a long so the nullif in the query can map 0 to a new
        // key.
        statement.bindLong(1, candidateTb.Id);
        // Each text field takes the null branch because bindString needs a non-null value, and
        // bindNull stores SQL NULL instead.
        if (candidateTb.Regno == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, candidateTb.Regno);
        }
        if (candidateTb.Name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, candidateTb.Name);
        }
        if (candidateTb.Email == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, candidateTb.Email);
        }
        if (candidateTb.Phone == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, candidateTb.Phone);
        }
        if (candidateTb.Photo == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, candidateTb.Photo);
        }
        if (candidateTb.ClassName == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, candidateTb.ClassName);
        }
        if (candidateTb.TelegramId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, candidateTb.TelegramId);
        }
        // Last of the nine placeholders. A primitive long, so it can never be NULL, which matches
        // the column's NOT NULL.
        statement.bindLong(9, candidateTb.EntryDate);
        break;
      }
      case 1: {
        LectureActivityTable activityTb = (LectureActivityTable)entity;
        statement.bindLong(1, activityTb.Id);
        if (activityTb.Regno == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, activityTb.Regno);
        }
        if (activityTb.Subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, activityTb.Subject);
        }
        if (activityTb.LectureCode == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, activityTb.LectureCode);
        }
        if (activityTb.ContentCode == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, activityTb.ContentCode);
        }
        if (activityTb.MaterialCode == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, activityTb.MaterialCode);
        }
        if (activityTb.MaterialType == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, activityTb.MaterialType);
        }
        // Numeric fields are bound directly with no null check, satisfying the NOT NULL columns at
        // indexes 8, 9, 10, 12, 13 and 14.
        statement.bindLong(8, activityTb.TimeSpent);
        statement.bindLong(9, activityTb.ActiveTimeSpent);
        statement.bindLong(10, activityTb.ViewCount);
        if (activityTb.StateData == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, activityTb.StateData);
        }
        statement.bindLong(12, activityTb.CompletionLevel);
        statement.bindLong(13, activityTb.UpdateDate);
        statement.bindLong(14, activityTb.EntryDate);
        break;
      }
      default: {
        // Default branch: the entity must be a LectureTestTable whenever kind is neither 0 nor 1.
        LectureTestTable testTb = (LectureTestTable)entity;
        statement.bindLong(1, testTb.Id);
        if (testTb.Regno == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, testTb.Regno);
        }
        if (testTb.LectureCode == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, testTb.LectureCode);
        }
        if (testTb.ContentCode == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, testTb.ContentCode);
        }
        if (testTb.MaterialCode == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, testTb.MaterialCode);
        }
        // Scores and counts occupy indexes 6 to 9, then the two nullable result texts take 10 and
        // 11.
        statement.bindLong(6, testTb.FirstScore);
        statement.bindLong(7, testTb.BestScore);
        statement.bindLong(8, testTb.AttemptCount);
        statement.bindLong(9, testTb.BestAttemptNumber);
        if (testTb.FirstResult == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, testTb.FirstResult);
        }
        if (testTb.BestResult == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, testTb.BestResult);
        }
        statement.bindLong(12, testTb.FirstTimeSpent);
        statement.bindLong(13, testTb.BestTimeSpent);
        statement.bindLong(14, testTb.FirstDate);
        statement.bindLong(15, testTb.BestDate);
        statement.bindLong(16, testTb.LastDate);
        // Index 17 closes the statement. Adding a column means changing the query text and this
        // numbering together.
        statement.bindLong(17, testTb.EntryDate);
        break;
      }
    }
  }
}
