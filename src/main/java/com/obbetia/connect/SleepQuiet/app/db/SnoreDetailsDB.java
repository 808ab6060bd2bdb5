/*
 * Stores and queries the snore_details table, whose rows carry a record_date, a minute number, a
 * datadate, a stop_level, an upflag and sensor readings. Rows enter through saveSnoreDatetail and
 * come back in three forms: raw (the getSnoreDetails variants), rolled up to one row per
 * record_date and minute (getSnoreMinuteList), or counted per record_date (findbyDate). Most reads
 * skip rows whose stop_level is -2, and the per-minute rollups also skip -1. The upflag column
 * links getNoUpdateData, which pulls rows still at 0, to updateUploadState, which sets an id range
 * to 1. The date helpers compare record_date as text, so their ordering is string ordering.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import android.content.Context;
import android.database.Cursor;

import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnoreDetailsDB extends DatabaseHelper {

    /**
     * Several queries below, and create_sql, spell snore_details literally instead of using this
     * constant, so changing the constant alone does not move every statement to another table.
     */
    public static final String TABLE_NAME = "snore_details";

    public SnoreDetailsDB(Context context) {
        super(context);
        // The inherited getDatabase is called here at construction. saveSnoreDatetail and
        // deletaDataOfId call it again before writing, while the other methods use db or the
        // inherited helpers directly.
        getDatabase();
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
        // a'b becomes a''b. String.valueOf turns null into the text null, so a null argument
        // matches that literal string, not SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }

    public long saveSnoreDatetail(SnoreDetails snoreDetails) {
        getDatabase();
        // A null argument writes nothing and returns 0. Otherwise the result of the inherited
        // replace is passed back unchanged.
        if (snoreDetails != null) {
            return replace(TABLE_NAME, snoreDetails);
        }
        return 0;
    }

    @Override
    public boolean queryExist(String cmdstr){
        // Both sides are cut to their first 30 characters with SQLite's 1-based substr, so two
        // commands that differ only after character 30 compare equal. The finished statement then
        // goes to the parent's queryExist.
        String  sql="select id FROM  "+
                TABLE_NAME+" " +
                "where substr(cmdstr,1,30)=substr('"+escapeSql(cmdstr)+"',1,30)" +
                "" ;
        return super.queryExist(sql);
    }

    /***
     * 获得每分钟统计数据
     * @param id
     * @return
     */
    public synchronized List<SnoreMinute> getSnoreMinuteList(int id) {

        // 姿势不一致时记为7
        String sql="select sum(CASE WHEN stop_level==100 THEN 1  ELSE 0 end)as nosignlas ," +
                "sum (anitsnore_sta) AS failureCount, "
                + "datadate,date(record_date) as record_date," +
                "sum(case when Stop_level>0 AND Stop_level!=100 then 1 else 0 end) as anit_count, "

                +"minute,max(gsensor) as gsensor_max,sum(gsensor) as gsensor_sum, " +
                "case when Avg(posture)= cast(Avg(posture) as int) then Avg(posture) else 7 end "
                + " as posture,cast (Max(sound) as int)AS voxAvg,userid"
                + "   from  " + TABLE_NAME +
                " where id>=" + id + " " +
                "and stop_level!=-1 "+" and stop_level!=-2 "
               + " group by record_date, minute ORDER BY datadate " +
                "";
        // Each result row is one record_date and minute group. nosignlas counts rows with
        // stop_level 100, anit_count counts rows above 0 other than 100, failureCount sums
        // anitsnore_sta, and voxAvg holds the largest sound value cast to int. Postures 2 and 2
        // average to 2 and keep it, while 2 and 3 average 2.5 and yield 7.
        return selectAll(sql, SnoreMinute.class);

    }

    /**
     * Builds the same rollup as the id overload, but picks rows by comparing Record_date to
     * startDate as text. Both overloads are synchronized on this instance, so through one object
     * they never run at the same time.
     */
    public synchronized List<SnoreMinute> getSnoreMinuteList(String startDate) {

            String sql="select sum(CASE WHEN stop_level==100 THEN 1  ELSE 0 end)as nosignlas ," +
                    "sum (anitsnore_sta) AS failureCount, "
                    + "datadate,date(record_date) as record_date," +
                    "sum(case when Stop_level>0 AND Stop_level!=100 then 1 else 0 end) as anit_count, "

                    +"minute,max(gsensor) as gsensor_max,sum(gsensor) as gsensor_sum, " +
                    "case when Avg(posture)= cast(Avg(posture) as int) then Avg(posture) else 7 end "
                    + " as posture,cast (Max(sound) as int)AS voxAvg,userid"
                    + "   from  " + TABLE_NAME +
                    " where Record_date>='" + escapeSql(startDate) + "' " +
                    "and  stop_level!=-1 "+" and stop_level!=-2 "
                    + " group by record_date, minute ORDER BY datadate " +
                    "";
            return selectAll(sql, SnoreMinute.class);

    }

    /**
     * 查询最后一条分钟内数的最的数据ID
     * @param maxMinuteid
     * @return
     */
    public int getLastMinuteId(int maxMinuteid) {
        // The two subqueries read the minute and record_date of the row whose id is maxMinuteid.
        // The outer query then returns the smallest id that shares both values. If ids 40, 41 and
        // 42 fall in one minute, passing 42 returns 40.
        String minute_ = "( SELECT minute FROM " + TABLE_NAME
                + " WHERE id= " + maxMinuteid
                + " ORDER BY id LIMIT 1)";
        String recorddate_ = "( SELECT record_date FROM " + TABLE_NAME
                + " WHERE id= " + maxMinuteid
                + " ORDER BY id LIMIT 1)";


        String sql = "SELECT id FROM  "
                + TABLE_NAME
                + " WHERE record_date=" + recorddate_ + " and "
                + "minute= " + minute_
                + "  ORDER BY id LIMIT 1"
                + "";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                maxMinuteid = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When no row matches or the query throws, the argument comes back unchanged.
        return maxMinuteid;
    }

    /**
     * 获得指定日期之前最近的日期
     * @param date
     * @return
     */
    public String getBeforedate(String date) {
        // SQLite's max over no rows still yields one row holding NULL, so moveToFirst succeeds and
        // getString gives null when no earlier record_date exists. Null is also returned if the
        // query throws.
        String selectsql = "select max(record_date) from snore_details where record_date<?";
        String str = null;
        Cursor myCursor = null;
        try {
            myCursor = db.rawQuery(selectsql, new String[]{date});
            if (myCursor.moveToFirst()) {
                str = myCursor.getString(0);
            }

            myCursor.close();
        } catch (Exception e) {
            if (myCursor != null) {
                myCursor.close();
            }
        }

        return str;
    }

    public int getLastId() {
        // Rows with stop_level -2 are ignored. The result is 0 when no other row exists or the
        // query fails.
        String sql="select id from "+TABLE_NAME+" where stop_level!=-2  order by id desc   limit  1";
        int lastId = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                lastId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastId;
    }

    public String getLastDate(){
        // Takes the latest non-null Record_date by text ordering and closes the cursor before
        // returning it.
        String sql="select Record_date from "+TABLE_NAME+" WHERE Record_date NOTNULL order by Record_date  DESC  limit  1";
        Cursor myCursor = null;
        try {
            myCursor = rawQuery(sql, null);
            if (myCursor.moveToFirst()) {
                String  data=myCursor.getString(0);
                myCursor.close();
                return  data;
            }
            myCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (myCursor != null) {
                myCursor.close();
            }
        }
        // Reached when no non-null Record_date exists or the query failed, so callers always get a
        // non-null string.
        return "2000-01-01";
    }

    public String getAfterdate(String date) {
        // Mirrors getBeforedate: returns the smallest record_date strictly after date, or null
        // when none exists or the query fails.
        String selectsql = "select min(record_date) from snore_details where record_date>?";

        String str = null;
        Cursor myCursor = null;
        try {
            myCursor = db.rawQuery(selectsql, new String[]{date});
            if (myCursor.moveToFirst()) {
                str = myCursor.getString(0);
            }

            myCursor.close();
        } catch (Exception e) {
            if (myCursor != null) {
                myCursor.close();
            }
        }

        return str;
    }



    public List<String> getCurrentSyncDate(String lastdate) {

        // GROUP BY yields one entry per distinct Record_date at or after lastdate. A date is
        // listed only if at least one of its rows has a Stop_level other than -2.
        String  sql="SELECT Record_date FROM "+TABLE_NAME+" " +
                "WHERE Record_date>='"+escapeSql(lastdate)+"'" +
                " and Stop_level!=-2 " +
                "GROUP BY Record_date";
        List<String> datalist = new ArrayList<String>();
        Cursor myCursor = null;
        try {
            myCursor = rawQuery(sql, null);
            while (myCursor.moveToNext()) {
                datalist.add(myCursor.getString(0));
            }
            myCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (myCursor != null) {
                myCursor.close();
            }
        }
        // On an exception, the list keeps the dates read so far; it is empty if the query itself
        // failed.
        return datalist;
    }
    @Deprecated
    public void updateSnoreFlag(int oldflag, int newflag) {
        // Rewrites every row whose upflag is oldflag in one statement, going through db.execSQL
        // directly rather than the inherited excutSql.
        String sql ="update snore_details set upflag="+newflag+" " +
                "where upflag="+oldflag;
        db.execSQL(sql);
    }

    public Map<String, HashMap<String, Integer>> findbyDate(String startDate, String endDate) {
        // For each record_date in the inclusive range, only rows with stop_level above 0 are
        // counted. A date holding stop levels 0, 3, 9 and 9 yields snoring 3 and stop_no_snoring9
        // 2.
        String query="select count(*) as count, sum (" +
                " case " +
                "when stop_level = 9 then 1 " +
                "else 0 end " +
                ") as stoplevel9, record_date as date from snore_details where stop_level>0 and record_date >= ? and record_date <= ? group by record_date ";
        Cursor myCursor = null;
        // Stays null if rawQuery throws, so callers can receive null instead of an empty map. A
        // failure partway through the loop returns the dates filled so far.
        Map<String, HashMap<String, Integer>> times = null;
        try {

            myCursor = rawQuery(query, new String[] { startDate, endDate });
            times = new HashMap<>();
            HashMap<String, Integer> csv;
            String subDate = "";
            for (; myCursor.moveToNext();) {

                csv = new HashMap<>();
                csv.put("snoring", myCursor.getInt(myCursor.getColumnIndex("count")));
                csv.put("stop_no_snoring9", myCursor.getInt(myCursor.getColumnIndex("stoplevel9")));
                subDate = myCursor.getString(myCursor.getColumnIndex("date"));
                times.put(subDate, csv);
            }
            myCursor.close();
        } catch (Exception e) {
            if (myCursor != null) {
                myCursor.close();
            }
        }

        return times;

    }

    public  String getlastDate(){
        // Unlike getLastDate, this takes the largest datadate over every row with no filter. It
        // returns null, not a fallback, when the table is empty or the query fails.
        String sql = "select max(datadate) from snore_details";
        String str = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                str = cursor.getString(0);
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    public List<SnoreDetails> getNoUpdateData(int maxrow) {
        // Returns at most maxrow rows still at upflag 0, lowest id first, so repeated calls move
        // forward once earlier rows are marked.
        String nouploadSql = "select * FROM " + TABLE_NAME + " " +
                "WHERE upflag=0 "
                + "ORDER BY id LIMIT  " + maxrow ;
        return selectAll(nouploadSql, SnoreDetails.class);
    }

    public void updateUploadState(int startID, int endID) {
        // Marks every id from startID to endID inclusive. Passing the first and last id of a
        // getNoUpdateData batch marks the whole batch, plus any rows in that range that held
        // another upflag.
        String UPDATASQL="UPDATE   "+ TABLE_NAME +" " +
                "SET upflag=1 " +
                "WHERE id>="+startID+" AND id<="+endID+"";
        excutSql(UPDATASQL);

    }
    public void updateProId(int proid) {
        // Only rows still at proid -1 receive the new value; rows that already hold a proid keep
        // it.
        String sql="UPDATE   "+ TABLE_NAME +" " +
                "SET proid="+proid+" " +
                "WHERE proid=-1";
        excutSql(sql);
    }

    // 查询结果不被使用，始终返回1
    public int getLastMinute(int lastMinuteId) {
        String sql="select minute from "+TABLE_NAME+" where id ="+lastMinuteId+" order by id desc   limit  1";
        Cursor lastminute_cur = null;
        try {
            lastminute_cur = db.rawQuery(sql,null);
            if (lastminute_cur.moveToFirst()) {
                lastminute_cur.getInt(0);
            }
            lastminute_cur.close();
        }catch (Exception e){

            if (lastminute_cur != null) {
                lastminute_cur.close();
            }
        }
        return 1;
    }

    public int getMinuteTop1(int maxminuteid){
        return 1;
    }

    public int getCurrentDayFirstID(int lastid) {

        // The inner query finds the record_date of the first row, by id, after lastid whose
        // stop_level is not -2. The outer query returns the row of that date with the earliest
        // datadate, which may have an id at or below lastid. Returns -1 when no later row exists
        // or the query fails.
        String sql="SELECT id FROM  "+TABLE_NAME+" WHERE  record_date=(   SELECT record_date FROM "+TABLE_NAME+" WHERE id>? and stop_level!=-2  ORDER BY id LIMIT 1   ) ORDER BY datadate ASC LIMIT 1";
        int firstId = -1;
        Cursor cursor = null;

        try {
            // lastid is bound as text, and the INTEGER affinity of id makes SQLite compare it as a
            // number.
            cursor= db.rawQuery(sql, new String[]{lastid + ""});
            if (cursor.moveToFirst()) {
                firstId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstId;
    }

    public List<SnoreDetails> getSnoreDetails(int lastid) {
        List<SnoreDetails> datalist = new ArrayList<SnoreDetails>();
          // Only six columns are read, so the other SnoreDetails fields keep their defaults. Rows
          // start at id lastid inclusive and come back in datadate order, not id order.
          String sql=" SELECT id,minute,snore,datadate,record_date,stop_level FROM "+TABLE_NAME+" WHERE id>=? and stop_level!=? ORDER BY datadate ";

        Cursor cursor  = null;
        try {
            // The -2 bound as text is compared numerically against the integer stop_level column
            // through column affinity.
            cursor = db.rawQuery(sql, new String[]{lastid + "","-2"});
            while (cursor.moveToNext()) {
                SnoreDetails snoreDetails = new SnoreDetails();
                snoreDetails.setId(cursor.getInt(cursor.getColumnIndex("id")));
                snoreDetails.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
                snoreDetails.setSnore(cursor.getInt(cursor.getColumnIndex("snore")));
                snoreDetails.setDatadate(cursor.getString(cursor.getColumnIndex("datadate")));
                snoreDetails.setRecordDate(cursor.getString(cursor.getColumnIndex("record_date")));
                snoreDetails.setStopLevel(cursor.getInt(cursor.getColumnIndex("stop_level")));
                datalist.add(snoreDetails);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datalist;
    }

    public List<SnoreDetails> getSnoreDetails(String startdate) {
        List<SnoreDetails> datalist = new ArrayList<SnoreDetails>();
        // Copies the same six columns as the id overload, but keeps rows whose record_date is at
        // or after startdate by text comparison.
        String sql=" SELECT id,minute,snore,datadate,record_date,stop_level " +
                "FROM "+TABLE_NAME+" " +
                "WHERE record_date>=? " +
                "and stop_level!=? " +
                "ORDER BY datadate ";
        Cursor cursor  = null;
        try {
            cursor = db.rawQuery(sql, new String[]{startdate + "","-2"});
            while (cursor.moveToNext()) {
                SnoreDetails snoreDetails = new SnoreDetails();
                snoreDetails.setId(cursor.getInt(cursor.getColumnIndex("id")));
                snoreDetails.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
                snoreDetails.setSnore(cursor.getInt(cursor.getColumnIndex("snore")));
                snoreDetails.setDatadate(cursor.getString(cursor.getColumnIndex("datadate")));
                snoreDetails.setRecordDate(cursor.getString(cursor.getColumnIndex("record_date")));
                snoreDetails.setStopLevel(cursor.getInt(cursor.getColumnIndex("stop_level")));
                datalist.add(snoreDetails);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datalist;
    }


    public List<SnoreDetails> getSnoreDetails2(String sdate) {
        List<SnoreDetails> datalist = new ArrayList<SnoreDetails>();
        // Restricts rows to one exact record_date and is otherwise identical to the overloads
        // above.
        String sql=" SELECT id,minute,snore,datadate,record_date,stop_level " +
                "FROM "+TABLE_NAME+" " +
                "WHERE record_date=? " +
                "and stop_level!=? " +
                "ORDER BY datadate ";
        Cursor cursor  = null;
        try {
            cursor = db.rawQuery(sql, new String[]{sdate + "","-2"});
            while (cursor.moveToNext()) {
                SnoreDetails snoreDetails = new SnoreDetails();
                snoreDetails.setId(cursor.getInt(cursor.getColumnIndex("id")));
                snoreDetails.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
                snoreDetails.setSnore(cursor.getInt(cursor.getColumnIndex("snore")));
                snoreDetails.setDatadate(cursor.getString(cursor.getColumnIndex("datadate")));
                snoreDetails.setRecordDate(cursor.getString(cursor.getColumnIndex("record_date")));
                snoreDetails.setStopLevel(cursor.getInt(cursor.getColumnIndex("stop_level")));
                datalist.add(snoreDetails);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datalist;
    }

    public void deletaDataOfId(long olddailyid) {
        getDatabase();
        // Deletes at most one row, since id is the primary key.
        excutSql("delete  FROM "+TABLE_NAME+" WHERE id="+olddailyid);
    }

    /**
     * upmin is the lower bound and dwmin the upper, and both are inclusive. If upmin is greater
     * than dwmin, the window wraps past midnight.
     */
    public void deleteDateLimet(String recorddate, int upmin, int dwmin) {
        // With upmin 1380 and dwmin 60, the clause becomes minute>=1380 or minute<=60, so both
        // ends of the date are removed. With upmin 60 and dwmin 120 it uses and, removing only
        // minutes 60 through 120; equal bounds remove that single minute.
        String sql="DELETE FROM "+TABLE_NAME+" WHERE  " +
                " record_date='"+escapeSql(recorddate)+"' " +
                " AND (minute>="+upmin+"" +
                (upmin > dwmin ? " or" : " and") + " minute <="+dwmin+") ";

        excutSql(sql);
    }


	/**
	 * Because id is AUTOINCREMENT, SQLite never reuses an id after a delete, so new rows always
	 * sort after older ones in the id-range reads. adddate defaults to the local time of
	 * insertion.
	 */
	static final String create_sql = "  " +
            "             CREATE TABLE "+
            "snore_details(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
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
            "adddate date default (datetime('now', 'localtime'))," +
            "sound intger);";
    //升级版本兼容代码

    static final String update_sqleng= "ALTER TABLE `" + TABLE_NAME + "` ADD COLUMN `eng`  text DEFAULT 0";
    /**
     * Each ALTER adds one column with default 0, which SQLite applies to existing rows. Running
     * one against a table that already has the column fails with a duplicate column error.
     */
    static final String update_sqlpeak="ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN peak int  DEFAULT 0 ";
    static final String update_sqlratio="ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN ratio int  DEFAULT 0 ";
    static final String update_sqlsource="ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN source int  DEFAULT 0 ";
}
