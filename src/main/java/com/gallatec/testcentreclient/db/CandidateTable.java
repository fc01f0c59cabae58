package com.gallatec.testcentreclient.db;

import android.database.Cursor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.tasks.TaskRunner;

import app.math.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.CommonUtils;

import app.db.ops.CandidateLoadTask;
import app.db.ops.DbBatchTask;
import app.db.ops.DialogHelper;
import app.db.ops.LectureTestSyncTask;

@Entity(tableName = "candidate_table",indices = {@Index(value={"regno"},unique = true) })
public class CandidateTable extends BaseTable
{
    // Left at 0 before insert so that SQLite assigns the key.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name="id")
    public long Id;


    @ColumnInfo(name="regno")
    public String Regno="";

    @ColumnInfo(name="name")
    public String Name="";

    @ColumnInfo(name="email")
    public String Email;

    @ColumnInfo(name="phone")
    public String Phone;

    @ColumnInfo(name="photo")
    public String Photo;

    @ColumnInfo(name="class_name")
    public String ClassName;


    @ColumnInfo(name="telegram_id")
    public String TelegramId;

    // Set only when the row is first inserted. UpdateWith leaves it alone, so later updates keep
    // the original time.
    @ColumnInfo(name="entry_date")
    public long EntryDate;

    public CandidateTable()
    {

    }

    // Map keys with no matching field are skipped, so those fields keep the defaults above, such
    // as empty strings for Regno and Name.
    public CandidateTable(Map<String,Object> map)
    {
        SetProperties(map);
    }


    public static void InsertOrUpdate(CandidateTable candidateTable)
    {
        List<CandidateTable> arr=new ArrayList<>();
        arr.add(candidateTable);
        InsertOrUpdate(arr);
    }


    // substring(20) keeps the hash from its 21st character on, and a hash shorter than 20
    // characters throws.
    public static String CreateRegnoHash(String regno)
    {
        return DialogHelper.hash(regno).substring(20);
    }

    // Lookup and write run per candidate rather than in one transaction across the list, so a
    // failure partway leaves earlier candidates saved.
    public static void InsertOrUpdate(List<CandidateTable> arr)
    {
        final AppDB db=AppDB.getDatabase();
       for(CandidateTable ct:arr) {
           CandidateLoadTask dao = db.getCandidateDao();
           RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM candidate_table WHERE `regno`=? LIMIT 1", 1);
           // A null Regno binds NULL, and `regno`=NULL never matches in SQL, so such a candidate
           // always takes the insert path.
           if (ct.Regno == null) {
               query.bindNull(1);
           } else {
               query.bindString(1, ct.Regno);
           }
           RoomDatabase queryDb = (RoomDatabase) dao.database;
           queryDb.assertNotSuspendingTransaction();
           CandidateTable candiate = null;
           Cursor cursor = DBUtil.query(queryDb, query, false, null);
           try {
               // Each index lookup throws if the column is missing, so these names must follow the
               // @ColumnInfo names.
               int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
               int regnoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "regno");
               int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
               int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
               int photoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo");
               int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
               int telegramIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "telegram_id");
               int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
               // With no row, candiate stays null and the candidate is inserted below.
               if (cursor.moveToFirst()) {
                   candiate = new CandidateTable();
                   candiate.Id = cursor.getLong(idIndex);
                   if (cursor.isNull(regnoIndex)) {
                       candiate.Regno = null;
                   } else {
                       candiate.Regno = cursor.getString(regnoIndex);
                   }
                   if (cursor.isNull(nameIndex)) {
                       candiate.Name = null;
                   } else {
                       candiate.Name = cursor.getString(nameIndex);
                   }
                   if (cursor.isNull(emailIndex)) {
                       candiate.Email = null;
                   } else {
                       candiate.Email = cursor.getString(emailIndex);
                   }
                   if (cursor.isNull(phoneIndex)) {
                       candiate.Phone = null;
                   } else {
                       candiate.Phone = cursor.getString(phoneIndex);
                   }
                   if (cursor.isNull(photoIndex)) {
                       candiate.Photo = null;
                   } else {
                       candiate.Photo = cursor.getString(photoIndex);
                   }
                   if (cursor.isNull(classNameIndex)) {
                       candiate.ClassName = null;
                   } else {
                       candiate.ClassName = cursor.getString(classNameIndex);
                   }
                   if (cursor.isNull(telegramIdIndex)) {
                       candiate.TelegramId = null;
                   } else {
                       candiate.TelegramId = cursor.getString(telegramIdIndex);
                   }
                   candiate.EntryDate = cursor.getLong(entryDateIndex);
               }
           } finally {
               // The cursor is closed and the pooled query released even when reading fails.
               cursor.close();
               query.release();
           }
            if (candiate == null) {
                // Example: a regno not yet stored gets EntryDate set to now here. A later call
                // with the same regno updates that row and keeps this time.
                ct.EntryDate = CommonUtils.now();
                CandidateLoadTask insertDao = db.getCandidateDao();
                RoomDatabase database = (RoomDatabase) insertDao.database;
                database.assertNotSuspendingTransaction();
                database.beginTransaction();
                // The returned row id is not written back, so ct.Id keeps its previous value.
                try {
                    ((EntityInsertionAdapter) insertDao.callback).insertAndReturnId(ct);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } else {
                // The stored row keeps its own Id, Regno and EntryDate. Only the six copied fields
                // change, and the update targets that Id.
                candiate.UpdateWith(ct);
                CandidateLoadTask updateDao = db.getCandidateDao();
                RoomDatabase database = (RoomDatabase) updateDao.database;
                database.assertNotSuspendingTransaction();
                database.beginTransaction();
                try {
                    ((EntityDeletionOrUpdateAdapter) updateDao.updateAdapter).handle(candiate);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    // Each Has method is true when CommonUtils.isEmpty rejects the field.
    public boolean HasEmail()
    {
        return !CommonUtils.isEmpty(Email);
    }

    public boolean HasPhone()
    {
        return !CommonUtils.isEmpty(Phone);
    }

    public boolean HasPhoto()
    {
        return !CommonUtils.isEmpty(Photo);
    }
    public boolean HasClassName()
    {
        return !CommonUtils.isEmpty(ClassName);
    }

    // Id, Regno and EntryDate are not copied, which is what lets InsertOrUpdate keep the stored
    // key and entry time.
    public void UpdateWith(final CandidateTable candidate)
    {
        Name=candidate.Name;
        Email=candidate.Email;
        Phone=candidate.Phone;
        Photo=candidate.Photo;
        ClassName=candidate.ClassName;
        TelegramId=candidate.TelegramId;
    }
    // Runs on the caller's thread, which AppDB allows to be the main thread.
    public static List<CandidateTable> GetAll()
    {
        return AppDB.getDatabase().getCandidateDao().loadCandidates();
    }

    // No rows come back from this method. The empty list and the callback go to the task that
    // TaskRunner starts.
    public static void GetAllAsync(ResultCallback resultCallback)
    {
        List<CandidateTable> arr=new ArrayList<>();
        new TaskRunner(2,new LectureTestSyncTask(0,arr,resultCallback)).start();
    }


    // The list and run are handed to DbBatchTask, which TaskRunner starts. This method writes
    // nothing itself.
    public static void InsertOrUpdateAsync(List<CandidateTable> candidateTableList,Runnable run)
    {
        new TaskRunner(2,new DbBatchTask(candidateTableList,run,3)).start();
    }
}
