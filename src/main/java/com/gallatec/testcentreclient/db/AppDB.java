/*
 * Single Room database holding the candidate, lecture, lecture test and lecture activity tables,
 * opened lazily through getDatabase and reused afterwards; subclasses supply the three DAO
 * getters.
 */
package com.gallatec.testcentreclient.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.gallatec.testcentreclient.act.AppController;

import app.db.ops.CandidateLoadTask;
import app.db.ops.LectureActivityDao;
import app.db.ops.LectureTestDao;

@Database(
        entities = {
                CandidateTable.class,
                LectureTable.class,
                LectureTestTable.class,
                LectureActivityTable.class
        },
        version = 7,exportSchema = false)
public abstract class AppDB extends RoomDatabase {

    public static AppDB instance;

    // Synchronized so that concurrent first calls build only one instance. A schema version change
    // with no migration drops and recreates the tables, so stored rows are lost.
    public static synchronized AppDB getDatabase()
    {
        final Context context=AppController.getInstance().getApplicationContext();
        if(instance==null)
        {
            instance= Room.databaseBuilder(context.getApplicationContext(),AppDB.class,"tcentrerepo").fallbackToDestructiveMigration().allowMainThreadQueries().build();
        }
        return instance;
    }


    public abstract CandidateLoadTask getCandidateDao();
    public abstract LectureActivityDao getLectureDao();
    public abstract LectureTestDao getLectureTestDao();

}
