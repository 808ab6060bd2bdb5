/*
 * Stores diary entries, one per date, in the diary table, using the shared DatabaseHelper
 * connection and its query helpers. Dates are kept as text in record_date and compared as strings,
 * so range and month queries rely on a date format that sorts as text. saveDiary replaces any
 * entry for the same date. The readers return Diary objects, a list of dates, or an
 * ExportCSVObject filled with the three scores, and update1to2 raises stored scores by one.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;

import java.util.ArrayList;
import java.util.List;

public class DiaryDB extends DatabaseHelper {

    public final static String TABLE_NAME = "diary";
    /**
     * Has the same column layout as the diary table that DatabaseHelper.onCreate creates.
     */
    public final static String create_sql = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "stress int,"
            + "drinks int, "
            + "illness int,"
            + "comments text " + ",record_date text, " + " add_date " +
            "date default " +
            "(datetime" +
            "('now', 'localtime')))";

    public DiaryDB(Context context) {
        super(context);
        getDatabase();
    }


    /**
     * Raises each score by one, so 0 to 3 become 1 to 4, for example a drinks value of 2 becomes
     * 3; a value outside 0 to 3 matches no branch and becomes NULL.
     */
    public void update1to2(SQLiteDatabase db) {
        String sql = " UPDATE diary " +
                "" +
                " SET " +
                "" +
                "drinks=(case drinks " +
                "when 3 then 4 " +
                "  when 2 THEN 3 " +
                " WHEN 1 THEN 2 " +
                "WHEN 0 THEN 1  " +
                "END) , " +
                "illness=(case illness " +
                "when 3 then 4 " +
                "  when 2 THEN 3 " +
                " WHEN 1 THEN 2 " +
                "WHEN 0 THEN 1  " +
                "END) , " +
                "stress=(case stress " +
                "when 3 then 4 " +
                "  when 2 THEN 3 " +
                " WHEN 1 THEN 2 " +
                "WHEN 0 THEN 1  " +
                "END) ";
        db.execSQL(sql);
    }

    public long saveDiary(Diary diary) {
        getDatabase();
        long r = -1;
        if (diary != null) {
            // Deleting the existing row for the date before inserting keeps at most one entry per
            // date through this method.
            String deleteDiarySql = "DELETE FROM " + TABLE_NAME
                    + " where record_date='" + diary.getRecord_date() + "'";
            excutSql(deleteDiarySql);
            // Returns the new row id, or -1 when diary is null or the insert fails.
            r = insert(TABLE_NAME, diary);
        }
        return r;
    }

    public List<Diary> getDiaryAll() {
        String sql = "select * from " + TABLE_NAME;
        return selectAll(sql, Diary.class);
    }

    public boolean getHasDiary(String date) {
        // SQLite column names are case-insensitive, so Record_date refers to record_date.
        String sql = "select id from " + TABLE_NAME
                + " WHERE Record_date='" + date + "'";
        return queryExist(sql);
    }

    public Diary getDiaryOfDay(String date) {
        String sql = "select * from " + TABLE_NAME
                + " where record_date='" + date + "'";
        return selectObject(sql, Diary.class);
    }

    public ExportCSVObject getDiary
            (ExportCSVObject csv, String date) {
        Cursor cursor;
        String sql = "select stress,drinks,illness from diary where " +
                "record_date=?";
        cursor = rawQuery(sql, new String[]{date});
        try {
            // Columns are read by their position in the select list: 0 is stress, 1 is drinks and
            // 2 is illness.
            cursor.moveToFirst();
            csv.setIllness(cursor.getInt(2));
            csv.setAlcoholicdrinks(cursor.getInt(1));


            csv.setStresslevel(cursor.getInt(0));
            return csv;
        } finally {
            // When no row matches, the getInt calls throw and the exception reaches the caller,
            // but the cursor is still closed here.
            cursor.close();
        }
    }

    public List<String> getMonthDiary(String date) {
        List<String> dates = null;
        String sql = "SELECT record_date FROM " + TABLE_NAME
                + " WHERE record_date>=?"
                + " and record_date<=?"
                + "GROUP BY record_date";
        Cursor cursor = null;
        try {
            dates = new ArrayList<String>();
            // A month prefix P gives the bounds P-01 and P-31, compared as text, so day strings of
            // that month written with two-digit days fall between them.
            cursor = rawQuery(sql, new String[]{date + "-01", date + "-31"});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dates.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            if (null != cursor)
                cursor.close();
        }
        return dates;
    }

    /**
     * GROUP BY record_date returns one row per date, and selectAll returns null when no date falls
     * in the range.
     */
    public List<Diary> getDiaryLimit(String startdate, String enddate) {
        String sql = "select * from " + TABLE_NAME
                + " where  record_date>='"
                + startdate + "' and record_date<='" + enddate + "'  GROUP BY " +
                "record_date " +
                "";
        return selectAll(sql, Diary.class);
    }
}
