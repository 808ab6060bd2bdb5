/*
 * Owns the app's SQLite database: it creates four tables on first open and offers generic insert,
 * update, replace, delete and query helpers for subclasses such as DiaryDB. One static connection,
 * shared by every instance, is opened in the constructor and reopened by getDatabase whenever it
 * is found closed. Each data method locks on that connection, so calls made through it are
 * serialized. Object writes and reads convert through ClassReflection, Map writes copy entries as
 * strings, and raw SQL goes through execSQL or rawQuery. Methods that return a Cursor leave it
 * open, and the caller must close it.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.app.utils.ClassReflection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so all helper subclasses share one connection and one lock object.
     */
    public static SQLiteDatabase db;
    public static String TAG = "SQLiteOpenHelper";
    /**
     * Needed only to locate the database file and read the bundled asset in
     * copyAssetsToFilesystem.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        this.context = context;
        // Opened here, so the static connection that each query locks on is never null.
        getDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite derives column affinity from the declared type text, so any type containing INT,
        // including intger, gets integer affinity.
        String snore_sql = "               CREATE TABLE snore_details(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid text," +
                "record_date text," +
                "minute integer," +
                "datadate date," +
                "snore integer," +
                "stop_level integer," +
                "upflag integer," +
                "deviceid integer," +
                "eng integer," +
                "peak integer," +
                "clientype integer," +
                "ratio integer," +
                "gsensor integer," +
                "posture intger," +
                "source intger," +
                "cmdstr intger," +
                "device_set intger," +
                "delay_state intger," +
                "anitsnore_sta intger," +
                "proid intger," +
                "adddate date default (datetime(\'now\', \'localtime\'))," +
                "sound intger);";
        // onCreate runs only when getWritableDatabase opens a database file that has no schema
        // yet, so these tables are created once.
        db.execSQL(snore_sql);
        String snoreminute_sql = "create     table  snore_minute (" +
                "id  " +
                "INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid integer," +
                "minute  " +
                "integer," +
                "gsensor_max" +
                " integer," +
                "gsensor_sum integer,anit_count  integer,posture     " +
                "integer,sleep_mode  " +
                "float,vox_avg integer,datadate date,failure_count integer," +
                "up_flag  integer," +
                "nosignlas  integer," +
                "add_date date default (datetime(\'now\', \'localtime\'))," +
                "record_date  text);";
        db.execSQL(snoreminute_sql);


        // adddate and add_date default to the local time at which the row is inserted.
        String sql = "CREATE TABLE diary (id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                "stress int," +
                "drinks int, " +
                "illness int," +
                "comments text " +
                ",record_date text, " +
                " add_date date default (datetime(\'now\', \'localtime\')))";
        db.execSQL(sql);


        String sql_agent = "     CREATE TABLE statistics(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_date text," +
                "successrate  REAL," +
                "startminute  integer," +
                "endminute  integer," +
                "sph  integer," +
                "signalph  integer," +
                "vox  integer," +
                "duration integer" +
                ");";
        db.execSQL(sql_agent);

    }

    /**
     * Returns an open cursor over every row and column of the table.
     */
    public Cursor select(String table) {
        synchronized (db) {
            return select(table, null, null, null, null, null, null, null);
        }
    }

    /**
     * 获取最后一条数据的ID
     *
     * @param table 数据库表名
     * @return long
     */
    protected long getLastId(String table) {
        synchronized (db) {

            // Stays -1 when the table is empty or the query throws, so callers can tell "no rows"
            // apart from a real id.
            long maxId = -1;
            getDatabase();
            Cursor cursor = null;
            String sql = "SELECT id FROM " + table + " ORDER BY id DESC LIMIT 1";
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    maxId = cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception e) {
                if (null != cursor)
                    cursor.close();
            }
            return maxId;
        }
    }

    /**
     * 删除某个id之后的所有数据
     *
     * @param table 数据库表名
     */
    protected void deleteOfId(String table, long id) {
        synchronized (db) {

            getDatabase();
            // Keeps ids up to and including id; because AUTOINCREMENT ids start at 1, passing 0
            // empties the table.
            String dsql = "DELETE FROM " + table + " WHERE id>" + id;
            excutSql(dsql);
        }
    }

    /**
     * The lock covers only the query call, so reading the returned cursor happens outside it.
     */
    public Cursor select(String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy, String having,
                         String orderBy, String limit) {
        synchronized (db) {

            getDatabase();
            return db.query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
        }
    }

    public long insert(String table, Map<String, String> map) {
        synchronized (db) {

            getDatabase();
            long row = 0;
            ContentValues cv = new ContentValues();
            // Every value goes in as a String; SQLite then converts it according to the column
            // affinity.
            Object[] keys = map.keySet().toArray();
            for (int i = 0; i < map.size(); i++) {
                cv.put((String) keys[i], map.get(keys[i]));
            }
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            row = db.insert(table, null, cv);
            return row;
        }
    }

    public int update(String table, String coulumName, String coulumValue,
                      Map<String, String> map) {
        synchronized (db) {
            getDatabase();
            int row = 0;
            ContentValues cv = new ContentValues();
            Object[] keys = map.keySet().toArray();
            for (int i = 0; i < map.size(); i++) {
                cv.put((String) keys[i], map.get(keys[i]));
            }
            // The column name is concatenated into the clause while the value is bound, so only
            // the value is passed as an argument.
            row = db.update(table, cv, coulumName + " = ? ",
                    new String[]{coulumValue});
            // This is the number of rows changed, which is 0 when no row matches.
            return row;
        }
    }

    /**
     * whereString is used as given, with no bound arguments.
     */
    protected int deleteRow(String table, String whereString) {
        synchronized (db) {

            getDatabase();
            int row = 0;
            row = db.delete(table, whereString, null);
            return row;
        }
    }

    protected void excutSql(String sql) {
        synchronized (db) {

            getDatabase();
            db.execSQL(sql);
        }
    }

    public int delete(String table, String coulumName, String coulumValue) {
        synchronized (db) {

            getDatabase();
            int row = 0;
            String where = "";
            // Without a column there is no placeholder, so no arguments are bound
            String[] args = null;
            if (coulumName != null) {
                where = coulumName + " = ? ";
                args = new String[]{coulumValue};
            }
            row = db.delete(table, where, args);
            return row;
        }
    }

    /**
     * coulumValues is bound in order to the placeholders, so it must match coulumNames in length
     * and order.
     */
    public int delete(String table, String[] coulumNames, String[] coulumValues) {
        synchronized (db) {

            getDatabase();
            int row = 0;
            // For example, {userid, record_date} builds "userid = ? and record_date = ? and ", and
            // trimming 4 characters leaves "userid = ? and record_date = ? ".
            String where = "";
            for (String coulumName : coulumNames) {
                where += coulumName + " = ? and ";
            }
            // An empty name array leaves where empty, indexOf returns -1, and nothing is trimmed.
            if (where.indexOf("and") > 0) {
                where = where.substring(0, where.length() - 4);
            }
            row = db.delete(table, where, coulumValues);
            return row;
        }
    }

    /**
     * Any failure while converting obj or inserting is reported as -1, the same value
     * SQLiteDatabase.insert returns on failure.
     */
    public long insert(String table, Object obj) {
        synchronized (db) {

            long row = 0;
            getDatabase();
            try {
                ContentValues cv = ClassReflection.refContentValuesAttr(obj);
                row = db.insert(table, null, cv);
            } catch (Exception e) {
                row = -1;
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that clashes on a unique key such as
     * id is deleted and the new row is written in its place.
     */
    public long replace(String table, Object obj) {
        synchronized (db) {

            long row = 0;
            getDatabase();
            try {
                ContentValues cv = ClassReflection.refContentValuesAttr(obj);
                row = db.replace(table, null, cv);
            } catch (Exception e) {
                row = -1;
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Uses refContentValuesAttrOfId instead of refContentValuesAttr; otherwise it handles results
     * the same way as insert(String, Object).
     */
    public long insertNoId(String table, Object obj) {
        synchronized (db) {

            long row = 0;
            getDatabase();
            try {
                ContentValues cv = ClassReflection.refContentValuesAttrOfId(obj);
                row = db.insert(table, null, cv);
            } catch (Exception e) {
                row = -1;
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * 根据SQL语句判断是否存在，存在返回TRUE，否则返回FALSE
     *
     * @param sql String
     * @return boolean
     */
    protected boolean queryExist(String sql) {
        synchronized (db) {

            getDatabase();
            boolean exists = false;
            Cursor cursor = null;
            try {
                // The query succeeds when it returns at least one row; a query that throws makes
                // the method report false.
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Exception e) {
                if (null != cursor)
                    cursor.close();
            }
            return exists;
        }
    }

    /**
     * 根据SQL语句和对象查询，返回一个实例对象
     *
     * @param sql String
     * @param t   Class<T>
     * @return object
     */
    @SuppressWarnings("unchecked")
    protected <T> T selectObject(String sql, Class<T> t) {
        synchronized (db) {

            getDatabase();
            Cursor cursor = null;
            T result = null;
            try {
                cursor = db.rawQuery(sql, null);
                // Converts only the first row; any exception during the query or the conversion
                // leaves the result null.
                cursor.moveToFirst();
                result = (T) ClassReflection.refToObjectOfCursor(cursor, t);
                cursor.close();
            } catch (Exception e) {
                if (null != cursor)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * 根据SQL语句和对象查询，返回一个实例对象集合
     *
     * @param sql String
     * @param t   Class<T>
     * @return list<Object>
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> selectAll(String sql, Class<T> t) {
        synchronized (db) {

            getDatabase();
            Cursor cursor = null;
            // Stays null, not an empty list, when the query returns no rows or throws, so callers
            // must check for null.
            List<T> list = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<T>();
                    cursor.moveToFirst();
                    do {
                        // A row that fails to convert is skipped and the remaining rows are still
                        // collected.
                        try {
                            list.add((T) ClassReflection
                                    .refToObjectOfCursor(cursor, t));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                if (null != cursor)
                    cursor.close();
            }
            return list;
        }
    }

    /**
     * Declared as long but carries the int count of updated rows, or -1 when conversion or the
     * update throws.
     */
    public long update(String table, String coulumName, String coulumValue,
                       Object obj) {
        synchronized (db) {

            getDatabase();
            int row = 0;
            try {
                ContentValues cv = ClassReflection.refContentValuesAttr(obj);
                row = db.update(table, cv, coulumName + " = ? ",
                        new String[]{coulumValue});
            } catch (Exception e) {
                row = -1;
                e.printStackTrace();
            }
            return row;
        }
    }


    /**
     * str is bound in order to the ? placeholders in sql, and the returned cursor stays open for
     * the caller to close.
     */
    public Cursor rawQuery(String sql, String[] str) {
        synchronized (db) {

            getDatabase();
            return db.rawQuery(sql, str);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the bundled snorecircle.db asset to the database path only when no file exists there
     * yet, so an existing database is never overwritten.
     */
    private void copyAssetsToFilesystem() {
        InputStream in = null;
        OutputStream out = null;
        try {
            File outFile = context.getDatabasePath(Constants.DATABASE_NAME);
            if (outFile.exists()) {
                return;
            }
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            outFile.createNewFile();

            in = context.getAssets().open("snorecircle.db");
            out = new FileOutputStream(outFile);

            // The stream is copied in 1024-byte chunks until read returns no more data.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reuses the shared connection while it is open; otherwise getWritableDatabase opens one,
     * running onCreate first if the file is new.
     */
    protected SQLiteDatabase getDatabase() {

        if (db != null && db.isOpen()) {
            return db;
        } else {
            db = getWritableDatabase();
            return db;
        }
    }
}
