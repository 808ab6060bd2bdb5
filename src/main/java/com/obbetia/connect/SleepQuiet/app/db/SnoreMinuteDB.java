/*
 * Stores per-minute sleep-recording rows in the snore_minute SQLite table and turns them into the
 * totals, averages and per-hour, per-day or per-month lists used elsewhere in the program. Each
 * row is keyed by a text record_date plus a minute of the day, and most queries filter by one
 * record_date and a minute window. When the window's start is greater than its end, the window is
 * read as running past midnight. Reads go through the inherited rawQuery, which every method
 * follows by closing its cursor on each path. Writes go through excutSql and insert, and the save
 * method wraps a delete and a batch insert in one transaction on the shared db.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.obbetia.connect.SleepQuiet.app.entity.SnoreDayNumber;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreDayNumberList;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinuteId;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinuteNumber;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;

import java.util.ArrayList;
import java.util.List;

public class SnoreMinuteDB extends DatabaseHelper {
	public static final String TABLE_NAME = "snore_minute";
	/**
	 * record_date is declared as text, so every range test on it below is a string comparison.
	 * add_date is filled with the local time when a row is inserted without one.
	 */
	public static final String create_sql = "create     table  "
			+ TABLE_NAME
			+ " "
			+ "(id  INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userid integer," + "minute  integer,gsensor_max integer,gsensor_sum integer,"
			+ "anit_count  integer," + "posture     integer," + "sleep_mode  float,"
			+ "vox_avg integer," + "datadate date," + "failure_count integer," + "up_flag  integer,"
			+ "nosignlas  integer," + "add_date date default (datetime('now', 'localtime')),"
			+ "record_date  text);";
	/**
	 * Adds gsensor_sum to an existing table. SQLite rejects it with a duplicate-column error on a
	 * table built by create_sql, which already declares that column.
	 */
	static final String ALTER_TABLE = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN 'gsensor_sum' integer";
	/**
	 * Calls the helper's getDatabase during construction, so that work is done before any query
	 * method here runs.
	 */
	public SnoreMinuteDB(Context context) {
		super(context);
		getDatabase();
	}

	/**
	 * Removes the single row with the highest id. An empty table leaves the subquery with no
	 * result, so nothing is deleted.
	 */
	public void deleteLastMinute() {
		String sql = "DELETE FROM snore_minute WHERE id=(SELECT id FROM snore_minute id ORDER BY id DESC LIMIT 1)";
		this.excutSql(sql);
	}
	/**
	 * 删除所有超过特定日期的数据
	 * 
	 * @param startDate
	 */
	public void deleteLastMinute(String startDate) {
		String sql = "DELETE FROM snore_minute WHERE Record_date>="
				+ DatabaseUtils.sqlEscapeString(startDate);
		this.excutSql(sql);
	}

	/**
	 * avg of an empty set is NULL, and the aggregate still returns one row, so no match yields 0.
	 * A fractional average such as 12.5 comes back as 12 through getInt.
	 */
	public int getAvgVox(String date) {
		Cursor cursor = this
				.rawQuery(
						"select avg(vox_avg) from snore_minute WHERE  record_date=? ",
						new String[] { date });
		cursor.moveToFirst();
		int ret = cursor.getInt(0);
		cursor.close();
		return ret;
	}

	/**
	 * Returns the loudest vox_avg in the inclusive minute window. If no row matches, max is NULL
	 * and getInt reads it as 0.
	 */
	public int getMaxVox(String date, int startminute, int endminute) {
		String sql;
		// a start after the end means the range wraps past midnight
		if (startminute > endminute) {
			sql = "select max(vox_avg)  from snore_minute WHERE  (record_date=?"
					+ ") and  ("
					+ "(minute>="
					+ startminute
					+ " and minute<=1440)" + " or minute<=" + endminute + ")";
		} else {
			sql = "select max(vox_avg) from snore_minute WHERE  record_date=?"
					+ " and  minute>=" + startminute + " and minute<="
					+ endminute;
		}
		Cursor cursor = this.rawQuery(sql, new String[] { date });
		cursor.moveToFirst();
		int ret = 0;
		if (cursor.getCount() > 0)
			ret = cursor.getInt(0);
		cursor.close();
		return ret;
	}

	/**
	 * Returns {first minute, last minute, row count} for a date, with first and last picked by
	 * datadate rather than by minute. A date with no rows gives {0, 0, 0}.
	 */
	public int[] getLastSleepTime(String date) {
		Cursor cursor = this
				.rawQuery(
						"select minute from snore_minute WHERE  record_date=?"
								+ " order by datadate ASC LIMIT 1 ",
						new String[] { date });
		cursor.moveToFirst();
		if (cursor.getCount() <= 0) {
			cursor.close();
			return new int[] { 0, 0, 0 };
		}
		// The start is read before endCursor is opened, and both cursors are closed before
		// returning.
		int startMinute = cursor.getInt(0);
		// count(id) turns this into an aggregate, so the single row carries the total number of
		// rows for the date; the end minute comes from a subquery on the latest datadate.
		Cursor endCursor = this.rawQuery("select (select minute from snore_minute WHERE  record_date=?"
				+ " order by datadate DESC LIMIT 1) ,count(id) from snore_minute "
				+ "WHERE  record_date=?", new String[] { date, date });
		endCursor.moveToFirst();
		int endMinute = endCursor.getInt(0);
		int count = endCursor.getInt(1);
		endCursor.close();
		cursor.close();
		return new int[] { startMinute, endMinute, count };
	}

	/**
	 * Same result as getLastSleepTime, but only rows whose id lies in the inclusive range
	 * startid..endid are counted. An empty range gives {0, 0, 0}.
	 */
	public int[] getLastSleepTimeLinit(String date, long startid, long endid) {
		Cursor cursor = this.rawQuery("select minute from snore_minute "
				+ "WHERE  record_date=? and id>=" + startid
				+ " and id<=" + endid + " order by datadate ASC LIMIT 1 ",
				new String[] { date });
		cursor.moveToFirst();
		if (cursor.getCount() <= 0) {
			cursor.close();
			return new int[] { 0, 0, 0 };
		}
		int startMinute = cursor.getInt(0);
		Cursor endCursor = this.rawQuery(
				"select (select minute from snore_minute WHERE  record_date=?"
						+ "  and id>=" + startid + " and id<=" + endid
						+ " order by datadate DESC LIMIT 1) ,count(id) from snore_minute " + "WHERE  record_date=?"
						+ "  and id>=" + startid + " and id<=" + endid, new String[] { date, date });
		endCursor.moveToFirst();
		int endMinute = endCursor.getInt(0);
		int count = endCursor.getInt(1);
		endCursor.close();
		cursor.close();
		return new int[] { startMinute, endMinute, count };
	}

	/**
	 * Picks the greatest record_date by text order, or returns null when the table is empty.
	 */
	public String getLastRecordDate() {
		Cursor cursor = this.rawQuery(
				"select record_date from snore_minute "
						+ " order by record_date DESC  LIMIT 1 ", null);
		cursor.moveToFirst();
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		String ret = cursor.getString(0);
		cursor.close();
		return ret;
	}

	/**
	 * Sums anit_count per hour bucket inside the statistics window. minute/60 is integer division,
	 * so minute 125 falls in hour 2. Returns null only for null statistics. A query failure yields
	 * the rows read so far, or an empty list.
	 */
	public List<SnoreHourNumber> getSnoreHourNumber(Statistics statistics) {
		if (statistics == null)
			return null;
		int startMinute = statistics.getStartminute();
		int endMinute = statistics.getEndminute();
		String sql = "SELECT sum(anit_count),minute/60,record_date FROM snore_minute WHERE "
				+ "record_date=?";

		// Example: start 1320 and end 420 select minutes 1320..1440 plus 0..420. That wrapped
		// window spans two clock days under one record_date.
		if (startMinute > endMinute) {
			sql += " and  ((minute>=" + startMinute + " and minute<=1440)"
					+ " or minute<=" + endMinute + ")   GROUP BY minute/60 ORDER BY datadate";
		} else {
			sql += " and  minute>=" + startMinute + " and minute<=" + endMinute
					+ "   GROUP BY minute/60 ORDER BY datadate";
		}
		List<SnoreHourNumber> hournumber = new ArrayList<SnoreHourNumber>();
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql,
					new String[] { String.valueOf(statistics.getRecordDate()) });
			cursor.moveToFirst();
			SnoreHourNumber hour = null;
			while (!cursor.isAfterLast()) {
				hour = new SnoreHourNumber();
				hour.setSnore(cursor.getInt(0));
				hour.setHour(cursor.getInt(1));
				hour.setDate(cursor.getString(2));
				hournumber.add(hour);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return hournumber;

	}

	/**
	 * Lists the raw per-minute anit_count for one hour bucket of a date. Every item carries the
	 * requested hour, not a value read from the row.
	 */
	public List<SnoreMinuteNumber> getSnoreMinuteNumber(String date, int hour) {
		String sql = "SELECT anit_count,minute,record_date FROM snore_minute WHERE "
				+ "record_date=?"
				+ " and minute/60="
				+ hour
				+ "  ORDER BY datadate";
		List<SnoreMinuteNumber> minutenumber = new ArrayList<SnoreMinuteNumber>();
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { date });
			cursor.moveToFirst();
			SnoreMinuteNumber mnumber = null;
			while (!cursor.isAfterLast()) {
				mnumber = new SnoreMinuteNumber();
				mnumber.setHour(hour);
				mnumber.setSnore(cursor.getInt(0));
				mnumber.setMinute(cursor.getInt(1));
				mnumber.setDate(cursor.getString(2));
				minutenumber.add(mnumber);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return minutenumber;

	}

	/**
	 * The inner query sums each date's rows per hour, and the outer query averages those hourly
	 * sums per date. Example: hourly sums 10, 20 and 0 give sph 10. signals is the same average
	 * taken over nosignlas.
	 */
	public List<SnoreDayNumber> getSnoreDayNumberLimit(String startdatetime,
			String enddatetime) {

		// The date bounds are inclusive text comparisons, passed as bound arguments.
		String sql = "SELECT avg(anit_count) ,avg(nosignlas),record_date FROM"
				+ "("
				+ "select sum(anit_count) AS anit_count ,sum(nosignlas) AS nosignlas  ,minute/60 AS hour,record_date from snore_minute WHERE "
				+ "record_date >=?"
				+ " "
				+ "and "
				+ "record_date<=?"
				+ " GROUP BY  record_date ,minute/60) GROUP BY record_date";
		List<SnoreDayNumber> mnumber = new ArrayList<SnoreDayNumber>();
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { startdatetime, enddatetime });
			cursor.moveToFirst();
			SnoreDayNumber dnumber = null;
			while (!cursor.isAfterLast()) {
				dnumber = new SnoreDayNumber();
				dnumber.setSph(cursor.getInt(0));
				dnumber.setSignals(cursor.getInt(1));
				dnumber.setDate(cursor.getString(2));
				dnumber.setIsDate(true);
				mnumber.add(dnumber);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return mnumber;
	}

	/**
	 * Three levels of aggregation: hourly sums per date, then per-date averages of those, then
	 * per-month averages of the daily values for the given year. The year string must match
	 * strftime('%Y', record_date) exactly, such as a four-digit year.
	 */
	public List<SnoreDayNumber> getSnoreYear(String year) {

		String sql = "SELECT avg(anit_count) ,avg(nosignlas) ,record_date FROM "
				+ "(SELECT avg(anit_count) AS anit_count ,avg(nosignlas) AS nosignlas ,record_date FROM( "
				+ "select sum(anit_count) AS anit_count ,sum(nosignlas) AS nosignlas  ,minute/60 AS hour,record_date from snore_minute WHERE "

				+ "strftime('%Y',record_date)=?"
				+ " GROUP BY  record_date ,minute/60) GROUP BY record_date) GROUP BY strftime('%m',record_date)";
		List<SnoreDayNumber> mnumber = new ArrayList<SnoreDayNumber>();
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { year });
			cursor.moveToFirst();
			SnoreDayNumber dnumber = null;
			while (!cursor.isAfterLast()) {
				dnumber = new SnoreDayNumber();
				dnumber.setSph(cursor.getInt(0));
				dnumber.setSignals(cursor.getInt(1));
				dnumber.setDate(cursor.getString(2));
				dnumber.setIsDate(true);
				mnumber.add(dnumber);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return mnumber;
	}

	/**
	 * Builds one entry per Statistics, each the average of the hourly sums within that night's
	 * minute window. The outer aggregate has no GROUP BY, so each query returns exactly one row
	 * even when no minutes match; in that case sph reads as 0 and the date as null. A null or
	 * empty list returns null.
	 */
	public List<SnoreDayNumber> getSnoreDayNumberLimitnew(
			List<Statistics> stlist) {
		if(stlist == null || stlist.size() == 0)
			return null;
		List<SnoreDayNumber> mnumber = new ArrayList<SnoreDayNumber>();
		for (int i=0;i<stlist.size();i++){
		String sql = "";
            int startminute = stlist.get(i).getStartminute();
            int endminute = stlist.get(i).getEndminute();
			// Here a start equal to the end takes the plain branch and selects only that one
			// minute. The night-number methods below treat the equal case as wrapping instead.
			if(startminute > endminute) {
				sql = "SELECT avg(anit_count) ,avg(nosignlas),record_date FROM"
						+ "("
						+ "select sum(anit_count) AS anit_count ,sum(nosignlas) AS nosignlas  ,minute/60 AS hour,record_date from snore_minute WHERE "
						+ "record_date ="
						+ "? "
						+ "and "
						+ "  ((minute>=" + startminute
							+ " and minute<=1440) or minute<=" + endminute+")"
						+ " GROUP BY  minute/60) ";
			}else{
				sql = "SELECT avg(anit_count) ,avg(nosignlas),record_date FROM"
						+ "("
						+ "select sum(anit_count) AS anit_count ,sum(nosignlas) AS nosignlas  ,minute/60 AS hour,record_date from snore_minute WHERE "
						+ "record_date ="
						+ "? "
						+ "and "
						+ "  minute>=" + startminute
						+ " and minute<=" + endminute
						+ " GROUP BY   minute/60)";
			}

			Cursor cursor = null;
			try {
				cursor = this.rawQuery(sql,
						new String[] { String.valueOf(stlist.get(i).getRecordDate()) });
				cursor.moveToFirst();
				SnoreDayNumber dnumber = null;
				while (!cursor.isAfterLast()) {
					dnumber = new SnoreDayNumber();
					dnumber.setSph(cursor.getInt(0));
					dnumber.setSignals(cursor.getInt(1));
					dnumber.setDate(cursor.getString(2));
					dnumber.setIsDate(true);
					mnumber.add(dnumber);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}

		return mnumber;
	}
	/**
	 * Returns {sum of anit_count, sum of nosignlas+anit_count} over the window. A row where either
	 * column is NULL drops out of the second sum, and an empty window leaves both at 0.
	 */
	public int[] getsphofday1(String date, int starttime, int endtime) {
		String sql = "";
		int[] ret = new int[2];
		if (starttime > endtime) {
			sql = "SELECT sum(anit_count) ,sum(nosignlas+anit_count)from snore_minute  WHERE "
					+ "record_date=?"
					+ " and ((minute>="
					+ starttime
					+ " and minute<=1440) or minute<=" + endtime + ")";
		} else {
			sql = "SELECT sum(anit_count)  ,sum(nosignlas+anit_count) from snore_minute  WHERE "
					+ "record_date=?"
					+ " and minute>="
					+ starttime
					+ " AND minute<= " + endtime;
		}

		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { date });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ret[0] = cursor.getInt(0);
				ret[1] = cursor.getInt(1);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return ret;
	}


    /**
     * Reads snore_details, not snore_minute. It returns the largest sound among rows whose
     * stop_level is positive and not 100 within the window, or 0 when none match or the query
     * fails.
     */
    public int getdb(String date, int starttime, int endtime) {
        String sql = "";

        if(starttime > endtime){
            sql = "SELECT Max(sound) from snore_details  WHERE stop_level>0 and stop_level!=100 and record_date=" + "?"
                    + " and "
                    + "((minute>=" + starttime
                    + " and minute<=1440) or minute<=" + endtime + ")";
        }else{
            sql = "SELECT Max(sound) from snore_details  WHERE stop_level>0 and stop_level!=100 and record_date=" + "?"
                    + " and "
					+ "minute>=" + starttime + " AND minute<= " + endtime;
        }
                Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { date });
			cursor.moveToFirst();
			// The loop body returns on its first pass, so at most the single aggregate row is
			// read.
			while (!cursor.isAfterLast()) {
				int ret = cursor.getInt(0);
				cursor.close();
				return ret;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return 0;
	}


	/**
	 * Reads from the statistics table: the earliest record_date, with ties broken by lowest id.
	 * Returns null when that table is empty.
	 */
	public String getFirstData() {
		String endDate = null;
		String sql = "SELECT record_date  FROM statistics ORDER BY  record_date,id  LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				endDate = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return endDate;
	}

	/**
	 * A year-month prefix P becomes the text bounds P-01 and P-31, which cover every day of any
	 * month in string order. Unlike the other list methods, this one returns null when no row
	 * matches.
	 */
	public List<SnoreDayNumber> getSnoreDayNumberMonth(String limit) {
		String sql = "SELECT sum(anit_count),record_date FROM snore_minute WHERE record_date>= "
				+ "?"
				+ " AND record_date<=?"
				+ " GROUP BY record_date  ";
		List<SnoreDayNumber> mnumber = new ArrayList<SnoreDayNumber>();
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { limit + "-01", limit + "-31" });

			cursor.moveToFirst();
			if (cursor.getCount() <= 0) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			SnoreDayNumber dnumber = null;
			while (!cursor.isAfterLast()) {
				dnumber = new SnoreDayNumber();
				dnumber.setSph(cursor.getInt(0));
				dnumber.setDate(cursor.getString(1));
				dnumber.setIsDate(true);
				mnumber.add(dnumber);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return mnumber;
	}

	/**
	 * Inserts only when no row already has the same minute and record_date. A null input or a
	 * duplicate returns 0 and logs the pair. Otherwise it returns whatever the helper's insert
	 * gives back.
	 */
	public long saveSnoreMinute(SnoreMinute snoremin) {
		long ret = 0;
		if (snoremin == null)
			return ret;
		String querysql = "SELECT id FROM snore_minute WHERE minute="
				+ snoremin.getMinute() + " AND record_date ="
				+ DatabaseUtils.sqlEscapeString(snoremin.getRecordDate());
		if (!this.queryExist(querysql)) {
			ret = this.insert(TABLE_NAME, snoremin);
		}else
		{
			Log.i("save", "重复：  "+snoremin.getRecordDate()+":"+snoremin.getMinute());
		}
		return ret;
	}

	/**
	 * Deletes the given day and every later record_date by text order, not just that one day.
	 */
	public void deleteLastday(String lastday) {
		String sql = "DELETE FROM snore_minute WHERE record_date>="
				+ DatabaseUtils.sqlEscapeString(lastday);
		this.excutSql(sql);
	}
	
	/**
	 * Inclusive window; a start above the end wraps past midnight, as the night queries above do.
	 */
	public void deleteDateLimet(String recordDate, int startminute, int endminute) {
		// The OR form is kept inside the parentheses, so the date filter still applies to both
		// halves of a wrapped window.
		String sql = "DELETE FROM snore_minute WHERE   "+
	        "record_date=" + DatabaseUtils.sqlEscapeString(recordDate)
				+ "  AND (minute>="+startminute +(startminute > endminute ? " or" : " and")+" minute <="+endminute+") ";
		this.excutSql(sql);
	}

	/**
	 * Precondition: a non-empty list whose first item has the earliest date. Every row from that
	 * date onward is deleted before the list is inserted. Any exception, including from an empty
	 * list, skips setTransactionSuccessful, so endTransaction rolls back both steps together.
	 */
	public void save(List<SnoreMinute> snoremlist) {
		try {
			this.db.beginTransaction();
			// Deleting first means the duplicate check in saveSnoreMinute does not skip rows being
			// re-saved for these dates.
			this.deleteLastday(snoremlist.get(0).getRecordDate());
			this.saveSnoreMinuteList(snoremlist);
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			this.db.endTransaction();
		}
	}

	/**
	 * Adds up the per-item results of saveSnoreMinute, where null and duplicate items contribute
	 * 0. A null or empty list returns 0.
	 */
	public long saveSnoreMinuteList(List<SnoreMinute> snoreminlist) {
		long ret = 0;
		if (snoreminlist == null || snoreminlist.size() == 0)
			return ret;
		for (SnoreMinute sm : snoreminlist) {
			ret += this.saveSnoreMinute(sm);
		}
		return ret;
	}

	/**
	 * Maps a row from an unfiltered, unordered select of the whole table into a SnoreMinute
	 * through the helper's selectObject.
	 */
	public SnoreMinute getSnoreMinute() {
		return this.selectObject("select * from " + TABLE_NAME,
				SnoreMinute.class);
	}

	/**
	 * Distinct record dates in ascending text order. The list is created after the query runs, so
	 * a failing rawQuery leaves the result null rather than empty.
	 */
	public List<String> getAllRecordDate() {
		String sql = "select record_date FROM " + TABLE_NAME
				+ " GROUP BY record_date ORDER BY record_date ASC ";
		Cursor cursor = null;
		List<String> list = null;
		try {
			cursor = this.rawQuery(sql, null);
			list = new ArrayList<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return list;
	}

	/**
	 * Returns id and minute pairs for one date in no particular order. It is null only when
	 * rawQuery itself throws.
	 */
	public List<SnoreMinuteId> getLastRecordMinute(String datadate) {
		String sql = "SELECT id,minute FROM " + TABLE_NAME + " WHERE "
				+ "record_date=?";
		Cursor cursor = null;
		List<SnoreMinuteId> list = null;
		try {
			cursor = this.rawQuery(sql, new String[] { datadate });
			list = new ArrayList<SnoreMinuteId>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SnoreMinuteId sm = new SnoreMinuteId();
				sm.setId(cursor.getInt(0));
				sm.setMinute(cursor.getInt(1));
				list.add(sm);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * Nearest record_date strictly after the argument, or null if there is none. LIMIT 1 means the
	 * loop reads at most one row.
	 */
	public String getLastDateDay(String lastday) {
		String endDate = null;
		String sql = "SELECT record_date FROM snore_minute" + " WHERE "
				+ "record_date>? ORDER BY "
				+ "record_date ASC  LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { lastday });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				endDate = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return endDate;
	}

	/**
	 * Mirror of getLastDateDay: the nearest record_date strictly before the argument, or null if
	 * there is none.
	 */
	public String getBeforeDateDay(String lastday) {
		String endDate = null;
		String sql = "SELECT record_date FROM snore_minute" + " WHERE "
				+ "record_date<? ORDER BY "
				+ "record_date DESC  LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = this.rawQuery(sql, new String[] { lastday });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				endDate = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return endDate;
	}

	/**
	 * Fills each entry of snorelist in place from the rows of datetime whose id lies in that
	 * entry's firstId..lastId range, then returns the same list it was given. signals here
	 * averages anit_count+nosignlas per hour, not nosignlas alone as in getSnoreDayNumberLimit.
	 */
	public SnoreDayNumberList getSnoreDayNumberList(String datetime,
			SnoreDayNumberList snorelist) {
		SnoreDayNumberList allSnoreList = new SnoreDayNumberList();
		SnoreDayNumber snoreDayNumber = null;
		Cursor cursor = null;
		for (int j = 0; j < snorelist.getDayNumberList().size(); j++) {
			snoreDayNumber = snorelist.getDayNumberList().get(j);
			long start = snoreDayNumber.getFirstId();

			String sql = "SELECT avg(anit_count) ,avg(anit_count+nosignlas),record_date FROM( "
					+ "select sum(anit_count) AS anit_count ,sum(nosignlas) AS nosignlas  ,minute/60 AS hour,record_date from snore_minute "
					+ " WHERE "
					+ "record_date=?"
					+ " "
					+ "and"
					+ " id<="
					+ snoreDayNumber.getLastId()
					+ " and " + "id>= " +start +" GROUP BY  minute/60  ) ";

			// The cursor is closed and nulled in the try, so the finally block only acts when an
			// exception skipped that step.
			try {
				cursor = this.rawQuery(sql, new String[] { datetime });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						snoreDayNumber.setSph(cursor.getInt(0));
						snoreDayNumber.setSignals(cursor.getInt(1));
						snoreDayNumber.setDate(cursor.getString(2));
						cursor.moveToNext();
					}
				}
				cursor.close();
				cursor = null;
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

		}
		return snorelist;
	}

	/**
	 * Total anit_count in the night window. Here start >= end counts as wrapping, so start = end =
	 * 300 selects every minute of the date. Returns 0 when nothing matches or the query fails.
	 */
	public int getSnoreNightNumber(Statistics statistics) {
		String sql = "";
		if (statistics.getStartminute() >= statistics.getEndminute())
			sql = "SELECT sum(anit_count) FROM snore_minute WHERE "
					+ "record_date=?" + " and "
					+ " ((minute>=" + statistics.getStartminute()
						+ " and minute<=1440) or minute<="+statistics.getEndminute()+")";
		else
			sql = "SELECT sum(anit_count) FROM snore_minute  "
					+ " WHERE "
					+ " record_date=?" + " and "
					+ " minute>=" + statistics.getStartminute() + " and minute<="
					+ statistics.getEndminute();

		Cursor cursor = null;
		try {

			cursor = this.rawQuery(sql,
					new String[] { String.valueOf(statistics.getRecordDate()) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int ret = cursor.getInt(0);
				cursor.close();
				return ret;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return 0;
	}

    /**
     * Same window rule as getSnoreNightNumber, but it totals anit_count+nosignlas per row. A row
     * with either column NULL adds nothing.
     */
    public int getSingnalsNightNumber(Statistics statistics) {
        String sql = "";
        if (statistics.getStartminute() >= statistics.getEndminute())
            sql = "SELECT sum(anit_count+nosignlas) FROM snore_minute WHERE "
                    + "record_date=?" + " and "
                    + " ((minute>=" + statistics.getStartminute()
                    + " and minute<=1440) or minute<="+statistics.getEndminute()+")";
        else
            sql = "SELECT sum(anit_count+nosignlas) FROM snore_minute  "
                    + " WHERE "
                    + " record_date=?" + " and "
                    + " minute>=" + statistics.getStartminute() + " and minute<="
                    + statistics.getEndminute();

        Cursor cursor = null;
        try {

            cursor = this.rawQuery(sql,
                    new String[] { String.valueOf(statistics.getRecordDate()) });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int ret = cursor.getInt(0);
                cursor.close();
                return ret;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        }
        return 0;
    }

	/**
	 * Builds and runs the same query as getSnoreNightNumber, with the same wrapping rule and the
	 * same 0 result for no rows or a failure.
	 */
	public int getSnoreNightNumber2(Statistics statistics) {
		String sql = "";
		if (statistics.getStartminute() >= statistics.getEndminute())
			sql = "SELECT sum(anit_count) FROM snore_minute WHERE "
					+ "record_date=?" + " and "
					+ " ((minute>=" + statistics.getStartminute()
					+ " and minute<=1440) or minute<="+statistics.getEndminute()+")";
		else
			sql = "SELECT sum(anit_count) FROM snore_minute  "
					+ " WHERE "
					+ " record_date=?" + " and "
					+ " minute>=" + statistics.getStartminute() + " and minute<="
					+ statistics.getEndminute();

		Cursor cursor = null;
		try {

			cursor = this.rawQuery(sql,
					new String[] { String.valueOf(statistics.getRecordDate()) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int ret = cursor.getInt(0);
				cursor.close();
				return ret;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return 0;
	}

}
