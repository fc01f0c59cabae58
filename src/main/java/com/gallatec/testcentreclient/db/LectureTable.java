/*
 * Holds one row per lecture code with its regno, subject, content code and two license strings. A
 * soft license is derived by hashing the row's own fields, and IsSoftLicenseValid checks it
 * against the stored value.
 */
package com.gallatec.testcentreclient.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import app.db.ops.DialogHelper;

import java.util.Map;

import util.CommonUtils;

/**
 * The unique index on code makes Room reject a second row with the same Code under the default
 * conflict strategy.
 */
@Entity(tableName = "lecture_table",
        indices = {@Index(value = {"code"}, unique = true)})

public class LectureTable extends BaseTable {

    //Member Data


    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long Id;

    @ColumnInfo(name  = "regno")
    public String Regno = "";

    @ColumnInfo(name  = "subject")
    public String Subject;

    @ColumnInfo(name = "contentCode")
    public String ContentCode;

    @ColumnInfo(name  = "code")
    public String Code;

    @ColumnInfo(name  = "license")
    public String License;

    @ColumnInfo(name = "soft_license")
    public String SoftLicense;

    @ColumnInfo(name = "update_date")
    public long UpdateDate;

    @ColumnInfo(name = "entry_date")
    public long EntryDate;

    //Constructors
    public LectureTable() {}

    public LectureTable(Map<String, Object> item) {
        SetProperties(item);
    }


    public String GetClassCode() {
        // For example, Regno "AB12" with ContentCode "Math" gives "ab12math". A null ContentCode
        // throws NullPointerException, while Regno defaults to "".
        return Regno.toLowerCase() + ContentCode.toLowerCase();
    }

    public boolean IsLicensed() {
        // Licensed means License is not empty by CommonUtils.isEmpty, and SoftLicense is checked
        // the same way below.
        return (!CommonUtils.isEmpty(License));
    }

    public boolean IsSoftLicensed() {
        return (!CommonUtils.isEmpty(SoftLicense));
    }

    public void UpdateWith(LectureTable item) {
        // Only the license fields and UpdateDate change, and the identity fields stay as they are.
        License = item.License;
        SoftLicense = item.SoftLicense;
        UpdateDate = (int)CommonUtils.now();
    }

    public static String GenerateSoftLicense(LectureTable table) {
        // Hashes Regno, Code and the lowercased Subject, joins that with a hash of Code, hashes
        // the result again, and keeps 30 characters. A null Subject throws NullPointerException.
        String str = table.Subject.toLowerCase();
        str  = table.Regno + table.Code + str;
        str = DialogHelper.hash(str) + DialogHelper.hash(table.Code);
        str = DialogHelper.hash(str);
        return str.substring(0,30);
    }

    public static boolean IsSoftLicenseValid(LectureTable table) {
        // An empty soft license fails without any hashing. Otherwise the comparison is exact and
        // case-sensitive.
        if(!table.IsSoftLicensed()) return false;
        String str = GenerateSoftLicense(table);
        return str.equals(table.SoftLicense);
    }
}
