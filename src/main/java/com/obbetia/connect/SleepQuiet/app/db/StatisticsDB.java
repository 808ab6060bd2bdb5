/*
 * Stores sleep and snore session statistics in a SQLite table and reads them back for charts and
 * CSV export. Rows are written by saveStatistics and removed by date, by id or for short duration,
 * and most reads keep only sessions of at least 2 minutes and collapse each record_date to one row
 * with GROUP BY and max(duration). Results come through the inherited selectAll and selectObject
 * helpers or through hand-written Cursor loops that map columns by position into Statistics or
 * ExportCSVObject. Dates are joined into the SQL as text, so they must use the stored
 * year-month-day form for comparisons and strftime to work.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import android.content.Context;
import android.database.Cursor;

import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsDB extends DatabaseHelper {
	public static final String TABLE_NAME = "statistics";
	/**
	 * Schema for one recorded session; startminute, endminute and duration are minute counts,
	 * which the export methods turn into HH:MM strings.
	 */
	static final String create_sql = "     CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "record_date text," 
			+"successrate  REAL,startminute  integer,endminute  integer,sph  integer,signalph  integer,vox  integer,duration integer);"
			;

	public StatisticsDB(Context context) {
		super(context);
		// Opens the database at construction so the query methods, which do not call getDatabase
		// themselves, have a connection.
		getDatabase();
	}

	/** 保存睡眠数据质量 */
	public long saveStatistics(Statistics obj) { 
		getDatabase();
		if (obj != null) {
			return insert(TABLE_NAME, obj);
		}
		// A null object writes nothing and returns 0; otherwise the result of insert is returned.
		return 0;
	}
	/**删除某日期及之后的数据*/
	public  void deletaDayAfter(String endDay){
		getDatabase();
		// record_date is text, so >= compares strings; this works for the date order because the
		// year-month-day form sorts like the calendar.
		excutSql("delete  FROM "+TABLE_NAME +" WHERE record_date>='"+endDay+"' ");
	}
	/**删除某日期数据*/
	public  void deletaDay(String endDay){
		getDatabase();
		excutSql("delete  FROM "+TABLE_NAME +" WHERE record_date='"+endDay+"' ");
	}
	/**删除 指定ID的测量值*/
	public  void deleteOfId(long id){
		getDatabase();
		excutSql("delete  FROM "+TABLE_NAME +" WHERE id="+id);
	}
	@Override
	public boolean queryExist(String cmdStr) {

		// Checks the snore_details table for a row whose cmdstr equals the argument, not this
		// class's table.
		return super.queryExist("SELECT id FROM snore_details WHERE cmdstr='"
				+ cmdStr + "'");
	}

	/**查询所有数据*/
	public List<Statistics> getStatisticsAll(){ 
		String sql = "SELECT * FROM " + TABLE_NAME
				+" ORDER BY record_date ASC";
		return selectAll(sql,Statistics.class); 
	}	
	/**以日期分组 查询每日最大*/
	public List<Statistics> getStatisticsMax(String startDay,String endDay){
		// In SQLite, bare columns next to max() take their values from the row holding that
		// maximum, so each day yields the fields of its longest session.
		String sql = "SELECT id,record_date,signalph,sph,vox,successrate,startminute,endminute,max(duration) as duration FROM " + TABLE_NAME
				+"  where duration>=2 and record_date >='"+startDay+"' and record_date<='"+endDay+"'  GROUP BY record_date ";
		return selectAll(sql,Statistics.class); 
	}	
	/**指定天最大Statistics*/
	public Statistics getStatisticsMaxDay(String day){
		String sql = "SELECT id,record_date,signalph,sph,vox,successrate,startminute,endminute,max(duration) as duration FROM " + TABLE_NAME
				+"  where duration>=2 and record_date ='"+day+"'  GROUP BY record_date ";
		return selectObject(sql,Statistics.class); 
	}	
	/**返回所有有测量数据的日期*/
	public List<String> getAllRecordDate(){
		// Returns an empty list when nothing matches; the list stays null only if rawQuery throws
		// before it is created.
		List<String> list=null;
		Cursor c=null;
		String sql="select record_date FROM "+TABLE_NAME +" where duration>=2 GROUP BY record_date ORDER BY record_date ASC ";
		try {
			c=rawQuery(sql,null); 
			list=new ArrayList<String>();
			c.moveToFirst();
			while(!c.isAfterLast()){
				list.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}		 
		return list;
	}
	/**取每日时长>=60的最大记录 并在此基础上统计该年每月的平均 每日数据
	 *params year 年份  格式为 2013*/
	public List<Statistics> getSnoreMonthAll(String year){ 
		// The inner query keeps each day's longest session of at least 60 minutes in the given
		// year, and the outer query averages sph and signalph per month; for year 2013 and month
		// 05 the third column reads "2013-05".
		String sql="SELECT  avg(sph),avg(signalph),'"+year+"-'|| M ,duration FROM(SELECT max(duration ) AS duration ,sph,signalph ,strftime('%m',record_date) as M ,record_date FROM statistics " +
				" WHERE duration>=60 and strftime('%Y',record_date)='"+year+"' GROUP BY record_date) GROUP BY  M";
		List<Statistics> lis=new ArrayList<Statistics>();
		Statistics stu = null;
		Cursor c=null;
		try {
			c=rawQuery(sql,null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				stu=new Statistics();
				// The averages are read with getInt, so a monthly average such as 7.6 is stored as
				// a whole number.
				stu.setSph(c.getInt(0));
				stu.setSignalph(c.getInt(1));
				stu.setRecordDate(c.getString(2));
 				stu.setDuration(c.getInt(3));
				lis.add(stu); 
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)
			c.close(); 
		}
		return lis;
	}
	/**统计>=2分钟的每日sph总和 并在此基础上绘制每月的日数*/
	public List<Statistics> getSnoreDayNumberMonth(String yearmonth){ 
		// Sums sph over every session of at least 2 minutes on each day; the "-31" upper bound
		// covers every day of any month as a string, e.g. "2013-02" spans '2013-02-01' to
		// '2013-02-31'.
		String sql="SELECT sum(sph),record_date FROM statistics WHERE duration>=2 and record_date>= '"+yearmonth+"-01' AND record_date<='"+yearmonth+"-31' GROUP BY record_date  ";
		List<Statistics> lis=new ArrayList<Statistics>();
		Statistics stu = null;
		Cursor c=null;
		try {
			c=rawQuery(sql,null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				stu=new Statistics();
				stu.setSph(c.getInt(0));
				stu.setRecordDate(c.getString(1));
				// Duration is set to 0 because this query returns only the per-day sph and the
				// date.
				stu.setDuration(0);
				lis.add(stu); 
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {

			if(c!=null)
				c.close(); 
		}
		return lis;
	}
	/**统计>=2分钟的每日sph 并在此基础上绘制每月的日数*/
	public List<Statistics> getSnoreDayNumberMonth1(String yearmonth){ 
		// Unlike getSnoreDayNumberMonth, sph is not aggregated here, so each day reports the sph
		// of one of its rows rather than a total.
		String sql="SELECT sph,record_date FROM statistics WHERE duration>=2 and record_date>= '"+yearmonth+"-01' AND record_date<='"+yearmonth+"-31' GROUP BY record_date  ";
		List<Statistics> lis=new ArrayList<Statistics>();
		Statistics stu = null;
		Cursor c=null;
		try {
			c=rawQuery(sql,null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				stu=new Statistics();
				stu.setSph(c.getInt(0));
				stu.setRecordDate(c.getString(1));
				stu.setDuration(0);
				lis.add(stu); 
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {

			if(c!=null)
				c.close(); 
		}
		return lis;
	}
	/** 查询第一条数据的数据 **/
	public String getFirstData() {
		// Stays null when no session of at least 2 minutes exists.
		String str=null;
		Cursor c=null;
		// Ordering by date and then id picks the earliest session of the earliest recorded day.
		String sql="SELECT record_date  FROM statistics where duration>=2  ORDER BY  record_date,id  LIMIT 1";

		try {
			c=rawQuery(sql,null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				str=c.getString(0);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}
		return str;
	}
	/**取一段时间内每天的最大值**/
	public List<Statistics> getSnoreDayLimitInfor(String startDay,String endDay){
		// Here startDay is the lower bound and endDay the upper bound of record_date.
		String sql="select *,max(duration) from statistics where duration>=2 and record_date>='"+startDay+"' and record_date<='"+endDay+"'  GROUP BY record_date ";
		return  selectAll(sql,Statistics.class);
	}
	//删除时长小于15的记录，最新一条除外
	public void delete15m(){
		// The subquery lists every id except the highest one (OFFSET 1 after a descending sort,
		// LIMIT the row count), so the newest row survives even when it is under 15 minutes.
		excutSql("DELETE  FROM statistics   where duration<15 and  id IN(SELECT id FROM statistics    ORDER BY id DESC LIMIT (SELECT count(*) FROM statistics) OFFSET 1)");
	}

	public ExportCSVObject getExportCSVobj(String date) {

		// Without GROUP BY, max() collapses the day to a single row taken from its longest
		// session, and the LEFT JOIN keeps that row when the day has no diary entry.
		String sql ="SELECT s.record_date,s.startminute,s.endminute, max(s.duration),s.sph,s.signalph ,s.successrate,s.vox," +
				" d.stress,d.drinks,d.illness" +
				" FROM statistics s" +
				" LEFT  JOIN diary d on d.record_date=s.record_date " +
				" where s.record_date='"+date+"'";
 
		ExportCSVObject obj=new ExportCSVObject();

		Cursor c=null;
		try {
			c=rawQuery(sql,null); 
			DecimalFormat df=new DecimalFormat("00");
			c.moveToFirst();
			while(!c.isAfterLast()){
				
				obj.setDate(date); 
				int slen=c.getInt(1);
				// Minutes become HH:MM, e.g. 125 gives "02" and "05", so "02:05".
				obj.setStartofrecord(df.format(slen/60)+":"+df.format(slen%60));
				int slen1=c.getInt(2);
				obj.setEndofrecord(df.format(slen1/60)+":"+df.format(slen1%60));
				int slen3=c.getInt(3);
				obj.setDuration(df.format(slen3/60)+":"+df.format(slen3%60)); 
				int slen6=c.getInt(4);
				obj.setSnoresperhour(slen6);
				obj.setAlarmsperhour(c.getInt(5));
				// The rating is filled with the snores-per-hour value.
				obj.setRating(slen6);
				obj.setSuccessrate(c.getFloat(6));
				obj.setLoudestsnoreofthenight(c.getInt(7));
				obj.setStresslevel(c.getInt(8));
				obj.setAlcoholicdrinks(c.getInt(9));
				obj.setIllness(c.getInt(10));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}
		return obj;
	}

	/**
	 * Fills the caller's object with statistics only, leaving any diary fields already set on it
	 * untouched.
	 */
	public ExportCSVObject getExportCSVobj(ExportCSVObject obj,String date) {

		String sql ="SELECT s.record_date,s.startminute,s.endminute, max(s.duration),s.sph,s.signalph ,s.successrate,s.vox" +
				" FROM statistics s  " +
				" where s.record_date='"+date+"'";

		Cursor c=null;
		try {
			c=rawQuery(sql,null);
			DecimalFormat df=new DecimalFormat("00");
			c.moveToFirst();
			
			int sec3=c.getInt(3);
			// A longest duration that reads as 0 marks the day as unrecorded: success rate -1 and
			// every time "00:00".
			if(sec3==0){
				obj.setSuccessrate(-1);
				obj.setStartofrecord("00:00");
				obj.setEndofrecord("00:00");
				obj.setDuration("00:00");
			}else{
				int  slen=c.getInt(1);
				obj.setStartofrecord(df.format(slen/60)+":"+df.format(slen%60));
				int   slen1=c.getInt(2);
				obj.setEndofrecord(df.format(slen1/60)+":"+df.format(slen1%60));
				obj.setDuration(df.format(sec3/60)+":"+df.format(sec3%60)); 
				int slen6=c.getInt(4);
				obj.setSnoresperhour(slen6);
				obj.setAlarmsperhour(c.getInt(5));
				obj.setRating(slen6);
				obj.setSuccessrate(c.getFloat(6));
				obj.setLoudestsnoreofthenight(c.getInt(7));
			}

			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}
		return obj;
	}

	/**
	 * Builds an export entry for a date from diary data alone, with statistics fields set to the
	 * unrecorded markers (-1 and "00:00").
	 */
	public ExportCSVObject getExportCSVobj1(String date) {

		String sql =" select stress,drinks,illness FROM diary where  record_date='"+date+"'";
		ExportCSVObject obj=new ExportCSVObject();
		Cursor c=null;
		try {
			c=rawQuery(sql,null);
			c.moveToFirst();
			obj.setDate(date);
			obj.setSuccessrate(-1);
			obj.setStartofrecord("00:00");
			obj.setEndofrecord("00:00");
			obj.setDuration("00:00");
			// With no diary row for the date, the three diary fields are set to -1.
			if(c.getCount()<=0){
				 obj.setStresslevel(-1);
				 obj.setAlcoholicdrinks(-1);
				 obj.setIllness(-1);
			 }else{
				 obj.setStresslevel(c.getInt(0));
				 obj.setAlcoholicdrinks(c.getInt(1));
				 obj.setIllness(c.getInt(2)); 
			 }
			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}
		return obj;
	}
	
	/**用于导出CSV格式**/
	@Deprecated
	public List<ExportCSVObject> getExportCSVList(String date) {

		// Grouping by date gives one export object per recorded day, with the fields of that day's
		// longest session and its diary values, if any.
		String sql ="SELECT s.record_date,s.startminute,s.endminute, max(s.duration),s.sph,s.signalph ,s.successrate,s.vox," +
				" d.stress,d.drinks,d.illness" +
				" FROM statistics s" +
				" LEFT  JOIN diary d on d.record_date=s.record_date  " +
				" GROUP BY s.record_date";
		
		List<ExportCSVObject> list=new ArrayList<ExportCSVObject>();

		Cursor c=null;
		try {
			c=rawQuery(sql,null); 
			DecimalFormat df=new DecimalFormat("00");
			c.moveToFirst();
			while(!c.isAfterLast()){ 
				ExportCSVObject obj=new ExportCSVObject();
				list.add(obj);
				obj.setDate(c.getString(0));
				int slen=c.getInt(1);
				obj.setStartofrecord(df.format(slen/60)+":"+df.format(slen%60));
				int slen1=c.getInt(2);
				obj.setEndofrecord(df.format(slen1/60)+":"+df.format(slen1%60));
				int slen3=c.getInt(3);
				obj.setDuration(df.format(slen3/60)+":"+df.format(slen3%60)); 
				int slen6=c.getInt(4);
				obj.setSnoresperhour(slen6);
				obj.setAlarmsperhour(c.getInt(5));
				obj.setRating(slen6);
				obj.setSuccessrate(c.getFloat(6));
				obj.setLoudestsnoreofthenight(c.getInt(7));
				obj.setStresslevel(c.getInt(8));
				obj.setAlcoholicdrinks(c.getInt(9));
				obj.setIllness(c.getInt(10));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)c.close();
		}
		return list;
	}

}
