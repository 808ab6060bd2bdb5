/*
 * Static helpers that turn second counts into clock strings, format and parse dates in several
 * fixed patterns, shift dates by days, months or minutes, and read single calendar fields, all
 * through Calendar and SimpleDateFormat in the device's default time zone unless a zone is set.
 * Each method builds its own formatter or Calendar, so the only shared state is UTCTIME, which
 * toUtcTime removes and toDateByUtc adds back. Methods that parse with SimpleDateFormat catch
 * ParseException and fall back to the current time, 0, null or a default mask instead of throwing.
 */
package com.obbetia.connect.SleepQuiet.app.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Offset in seconds applied by toUtcTime and toDateByUtc; it is public and not final, so
	 * assigning it changes every later conversion in both directions.
	 */
	public static long UTCTIME=946656000;

	/**
	 * 将秒数转为 00:00:00格式
	 * @param time 秒数
	 * @return
	 */
	public static String getTime(Long time){
		StringBuilder sb = new StringBuilder();
		// Integer division splits the count: 3725 gives 1 hour, 3725 % 3600 / 60 = 2 minutes and
		// 3725 % 60 = 5 seconds, so "01:02:05"; hours are not capped, so 360000 seconds gives
		// "100:00:00".
		long hours =time/3600;
		long minutes = time % 3600/ 60 ;
		long seconds = time % 60 ;

		if (hours < 10){
			sb.append("0"+hours+":");
		}else{
			sb.append(hours+":");
		}

		if (minutes < 10){
			sb.append("0"+minutes+":");

		}else{
			sb.append(minutes+":");
		}

		if (seconds < 10){
			sb.append("0"+seconds);
		}else{
			sb.append(seconds);
		}
		return sb.toString();
	}

	/**
	 * 将time+hhmm 相加 00:00格式
	 * @param time 秒数
	 * @param hhmm hh:mm
	 * @return hh:mm
	 */
	public static String getAddHMTime(Long time,String hhmm){

		StringBuilder sb = new StringBuilder();
		String[] split = hhmm.split(":");
		// Both parts of hhmm are parsed as decimal; a string without a colon makes split[1] throw
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		Long temp = time + Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60;
		long hours =temp/3600;
		// Only one day is taken off: time 7200 with "23:00" sums to 90000 seconds, hour 25, shown
		// as "01:00"; sums of 48 hours or more still show an hour above 23.
		if (hours>= 24){
			hours= hours-24;
		}
		// Leftover seconds are dropped, not rounded.
		long minutes = temp % 3600/ 60 ;
		//数据拼接
		if (hours < 10){
			sb.append("0"+hours+":");
		}else{
			sb.append(hours+":");
		}
		if (minutes < 10){
			sb.append("0"+minutes);
		}else{
			sb.append(minutes);
		}
		return sb.toString();
	}

	/**
	 * 将秒数转为 hh:mm
	 * @param time 秒数
	 * @return
	 */
	public static String getHMTime(Long time){
		StringBuilder sb = new StringBuilder();
		long hours =time/3600;
		// Same single-day wrap as getAddHMTime, so 90000 seconds gives "01:00".
		if (hours>= 24){
			hours= hours-24;
		}
		long minutes = time % 3600/ 60 ;
		//数据拼接
		if (hours < 10){
			sb.append("0"+hours+":");
		}else{
			sb.append(hours+":");
		}
		if (minutes < 10){
			sb.append("0"+minutes);
		}else{
			sb.append(minutes);
		}
		return sb.toString();
	}

	/**
	 * 将秒数转为 mm:ss
	 * @param time
	 * @return
	 */
	public static String getMSTime(Long time){
		StringBuilder sb = new StringBuilder();
		// Minutes are not capped at 59, so 3725 seconds gives "62:05".
		long minutes = time / 60;
		long seconds = time % 60;
		//数据拼接
		if (minutes < 10){
			sb.append("0"+minutes+":");
		}else{
			sb.append(minutes+":");
		}
		if (seconds < 10){
			sb.append("0"+seconds);
		}else{
			sb.append(seconds);
		}
		return sb.toString();
	}

	/**
	 * 根据时间与天数获取新的天
	 * @param time
	 * @param num
	 */
	public static String getAddDateDay(String time, int num) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		Date begin = new Date();
		try {
			// If parsing fails the stack trace is printed and begin keeps the current time, so the
			// result counts from now.
			begin = dfs.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The cast to long comes before the multiplication because num * 86400000 in int
		// arithmetic overflows once num exceeds 24; each day is a fixed 86,400,000 ms.
		Date end = new Date(begin.getTime() + (long)num * 24 * 60 * 60 * 1000);
		// Only the two-digit day of month is returned: the 30th of a 31-day month plus 3 gives
		// "02".
		DateFormat df = new SimpleDateFormat("dd");
		return df.format(end);
	}
	/**
	 * 根据时间与天数获取新的日期
	 * @param time
	 * @param num
	 */
	public static String getAddDate(String time, int num) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		Date begin = new Date();
		try {
			begin = dfs.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Same arithmetic as getAddDateDay, but the full yyyy-MM-dd date is returned.
		Date end = new Date(begin.getTime() + (long)num * 24 * 60 * 60 * 1000);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(end);
	}

	/**
	 * 获取当前日期(MM月dd日)
	 *
	 * @return 日期
	 */
	public static String getMCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		// Setting the zone after getInstance makes the fields read in GMT+8 instead of the device
		// zone; MONTH counts from 0, hence +1, and neither number is zero-padded, giving e.g.
		// "3月5日".
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return String.valueOf(month) + "月" + String.valueOf(day) + "日";
	}


	/**
	 * 获取当前日期(yyyy年MM月dd日)
	 *
	 * @return 日期
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}
	/**
	 * 日历转为日期(yyyy-MM-dd)
	 *
	 * @return 日期
	 */
	public static String getyyyymmdd(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	public static byte[] getCurrentDateBytes() {
		Calendar calendar = Calendar.getInstance();
		// Each decimal field is read as hex digits, packing two decimal digits per byte (BCD):
		// minute 45 becomes 0x45 = 69, and the year keeps only its last two digits.
		byte[] data = new byte[]{
				(byte) Integer.parseInt((calendar.get(Calendar.YEAR)%100)+"",16),
				(byte) Integer.parseInt((calendar.get(Calendar.MONTH)+1)+"",16),
				(byte) Integer.parseInt(calendar.get(Calendar.DAY_OF_MONTH)+"",16),
				(byte) Integer.parseInt(calendar.get(Calendar.HOUR_OF_DAY)+"",16),
				(byte) Integer.parseInt(calendar.get(Calendar.MINUTE)+"",16),
				(byte) Integer.parseInt(calendar.get(Calendar.SECOND)+"",16)};
		return data;
	}

	/***
	 * 将 2014年11月1日 转 2014-11-1
	 * @param time
	 * @return
	 */
	public static String toDateStrbyMMDD(String time) {
		// Digits are left as given, so single-digit months and days stay unpadded; a string
		// without these characters comes back unchanged.
		time =   time.replace("年", "-")
				.replace("月", "-")
				.replace("日", "");
		return time;
	}

	/**
	 * 时间转为日期字符(MM月dd日)
	 *
	 * @return 日期
	 */
	public static String toDateStrMonthDay(Date date) {
		return new SimpleDateFormat("MM月dd日").format(date);
	}


	/**
	 * 获取当前日期(yyyy-MM-dd)
	 *
	 * @return
	 */
	public static String getCurrentDateymd() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}


	/**
	 * 获取当前日期(yyyy-MM-dd)
	 *
	 * @return
	 */
	public static String getCurrentDateyyyymmdd() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 获取当前日期(yyyy-MM)
	 * @return
	 */
	public static String getCurrentDateyyyymm() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/**
	 * 获取当前日期(yyyy-MM-dd HH:mm:ss)
	 *
	 * @return
	 */
	public static String getCurrentDateymdhms() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 获取当前日期时间
	 * @return
	 */
	public static String getDatatime(){
		return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
	}

	/**
	 * 获取小时：分钟
	 * @return
	 */
	public static String getHm(){
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/**
	 * 时间转为年
	 *
	 * @param date 时间
	 * @return 年
	 */
	public static int getYear(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		return calendarDate.get(Calendar.YEAR);
	}

	/**
	 * 时间转为月
	 *
	 * @param date 时间
	 * @return 月份
	 */
	public static int getMonth(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// Calendar.MONTH is 0-based, so +1 gives 1 to 12.
		return calendarDate.get(Calendar.MONTH)+1;
	}

	/**
	 * 获取时间的月份
	 * @param date
	 * @param local
	 * @return 该语言的月份缩写
	 */
	public static String getMonth(Date date, Locale local) {
		// The pattern "MMM" yields the locale's short month name.
		SimpleDateFormat monthDate = new SimpleDateFormat("MMM", local);
		return monthDate.format(date);
	}

	/**
	 * 时间转为周
	 *
	 * @param date 时间
	 * @return 周(从星期天开始)
	 */
	public static int getWeek(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// Calendar numbers the days 1 for Sunday through 7 for Saturday.
		return calendarDate.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 时间转为日
	 *
	 * @param date 时间
	 * @return 日
	 */
	public static int getDay(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		return calendarDate.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 时间转为一月中的第几周
	 *
	 * @param date 时间
	 * @return 一月中的第几周
	 */
	public static int getMonthWeek(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// Week numbering follows the default locale's first day of week and minimal days in the
		// first week, so the same date can give different numbers on different devices.
		return calendarDate.get(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * 时间转为一年中的第几周
	 *
	 * @param date 时间
	 * @return 一年中的第几周
	 */
	public static int getYearWeek(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// Same locale dependence as getMonthWeek; a date in the last days of December can report
		// week 1.
		return calendarDate.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 时间转为日期字符 2014-11-11
	 *
	 * @param date 实时间
	 * @return yyyy-MM-dd 格式的日期字符
	 */
	public static String toDateYYYYMMDD(Date date) {
		// A new SimpleDateFormat per call means no formatter instance is shared between threads.
		SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormatYYYYMMDD.format(date);
	}
	/**
	 * 时间转为日期字符 2014-11-11 08:00:00
	 *
	 * @param date 实时间
	 * @return yyyy-MM-dd HH:mm:ss 格式的日期字符
	 */
	public static String toDateYYYYMMDDhhmmss(Date date) {
		SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormatYYYYMMDD.format(date);
	}
	/**
	 * 时间转为日期字符 2014年11月11日
	 *
	 * @param date 实时间
	 * @return 2014年11月11日 格式的日期字符
	 */
	public static String toDateYYYYMMDD2(Date date) {
		SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormatYYYYMMDD.format(date);
	}

	/**
	 * 时间转为日期字符201411
	 *
	 * @param date 实时间
	 * @return yyyyMM 格式的日期字符
	 */
	public static String toDateYYYYMM(Date date) {
		SimpleDateFormat dateFormatYYYYMM = new SimpleDateFormat("yyyyMM");
		return dateFormatYYYYMM.format(date);
	}

	/**
	 * 计算几日后的时间
	 *
	 * @param date 时间
	 * @param num  天数
	 * @return 日期
	 */
	public static Date dateAddDay(Date date, int num) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// Calendar.add carries into month and year, so the last day of a month plus 1 gives the
		// first of the next; it counts calendar days, not the fixed 24-hour blocks of getAddDate.
		calendarDate.add(Calendar.DAY_OF_YEAR, num);
		return calendarDate.getTime();
	}

	/**
	 * 计算几月后的时间
	 *
	 * @param date 时间
	 * @param num  月数
	 * @return 日期
	 */
	public static Date dateAddMonth(Date date, int num) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		// The day is clamped to the target month's length: the 31st plus one month lands on the
		// 30th of a 30-day month.
		calendarDate.add(Calendar.MONTH, num);
		return calendarDate.getTime();
	}

	/**
	 * 获取从零点得到目前的分钟数
	 *
	 * @return
	 */
	public static int getCurrentMinutes() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// 13:45 gives 13 * 60 + 45 = 825, in the device's time zone.
		return hour * 60 + minute;
	}

	/**
	 * 时间 转成 自 UTCTIME 起的秒数
	 * @return
	 */
	public static long toUtcTime(Date date) {
		// Milliseconds are truncated to whole seconds before the offset is removed, so
		// toDateByUtc(toUtcTime(d)) loses the sub-second part of d.
		long time=date.getTime() / 1000;
		return time-UTCTIME;
	}
	/**
	 * 根据自 UTCTIME 起的秒数计算实际时间
	 * @param date
	 * @return
	 */
	public static Date toDateByUtc(long date) {
		// Inverse of toUtcTime: restores the offset, then turns seconds back into milliseconds.
		date+=UTCTIME;
		Date  temp= new Date();
		temp.setTime(date*1000);
		return temp;
	}

	/**
	 * 根据年份 月份 计算出总天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDay(int year,int month){
		Calendar instance = Calendar.getInstance();
		// clear() resets every field so nothing from the current time carries over and the day
		// defaults to 1; MONTH is 0-based, hence month-1; month 2 of a leap year gives 29.
		instance.clear();
		instance.set(Calendar.YEAR, year);
		instance.set(Calendar.MONTH, month-1);
		return instance.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取当前时间相差之间差(分钟)
	 * @param time
	 * @return 分钟
	 */
	public static long subtractCurrentDateMinutes(String time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date newdate = simpleDateFormat.parse(time);
			// Positive when time is in the past; division truncates toward zero, so 90 seconds ago
			// gives 1. A parse failure also returns 0, the same as no difference.
			return (new Date().getTime()-newdate.getTime())/(60*1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getCurrentDates() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getTomDate(String time, int num) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		Date begin = new Date();
		try {
			begin = dfs.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Same arithmetic and parse fallback as getAddDate.
		Date end = new Date(begin.getTime() + (long)num * 24 * 60 * 60 * 1000);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(end);
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String getAddTimeDate(String time, int num) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date begin = new Date();
		try {
			begin = dfs.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// num counts minutes; "08:50" plus 15 gives "09:05", carrying into the next day when the
		// sum passes midnight.
		Date end = new Date(begin.getTime() + (long)num * 60 * 1000);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(end);
	}


	/**
	 * 两个 yyyy-MM-dd HH:mm 时间相差的秒数
	 */
	public static int getDay(String time, String time2) {
		try {
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date begin = dfs.parse(time);
			Date end = dfs.parse(time2);
			// Seconds from time to time2, negative when time2 is earlier and always a multiple of
			// 60 since the pattern has no seconds; if either string fails to parse the result is
			// 0.
			long between = (end.getTime() - begin.getTime()) / 1000;
			return (int)between;
		}
		catch(ParseException e){
			return  0;
		}
	}


	/**
	 * 将yyyy-MM-dd 转 date
	 * @return
	 */
	public static Date toDate(String time) {
		SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return dateFormatYYYYMMDD.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据预约时间获取星期
	 * @param
	 * @return
	 */
	public static int getYuyueWeek(String time)  {
		SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
		// Mask returned if parsing fails: binary 10000000 = 128.
		String check = "10000000";
		try {
			Date date = dateFormatYYYYMMDD.parse(time);
			Calendar instance = Calendar.getInstance();
			instance.setTime(date);
			// Bit 7 is always set and one more bit marks the weekday, Monday bit 0 through
			// Saturday bit 5 and Sunday bit 6, so Sunday gives 11000000 = 192 and Monday 10000001
			// = 129.
			if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
				check = "11000000";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
				check = "10000001";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY){
				check = "10000010";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY){
				check = "10000100";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY){
				check = "10001000";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY){
				check = "10010000";
			}else if(instance.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){
				check = "10100000";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Integer.valueOf(check,2);
	}

	public static long getCount(String time1,String time2){
		String[] ta = time1.split(":");
		String[] tb = time2.split(":");
		// Subtracting 43200 seconds (12 hours) and adding a day to negatives measures from noon,
		// so an evening start and a next-morning end keep their order: "22:00:00" maps to 36000
		// and "06:00:00" to 64800.
		long a= Integer.parseInt(ta[0])*3600+Integer.parseInt(ta[1])*60+Integer.parseInt(ta[2])-43200;
		long b= Integer.parseInt(tb[0])*3600+Integer.parseInt(tb[1])*60+Integer.parseInt(tb[2])-43200;
		if(a<0){
			a=a+24*3600;
		}
		if(b<0){
			b=b+24*3600;
		}
		// The second difference is divided by 4 with truncation; the pair above gives 28800 / 4 =
		// 7200.
		return (b-a)/4;
	}

	/**
	 * 两个 HH:mm:ss 时间(以12点为起点)相差的秒数
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static long getsub(String s1,String s2){
		System.out.println(s1+"-----"+s2);
		String[] ts1 = s1.split(":");
		String[] ts2 = s2.split(":");
		// Same noon-based shift as getCount: "22:00:00" then "06:00:00" gives 28800, and a
		// negative result means s2 comes before s1 within the noon-to-noon span.
		long a= Integer.parseInt(ts1[0])*3600+Integer.parseInt(ts1[1])*60+Integer.parseInt(ts1[2])-43200;
		long b= Integer.parseInt(ts2[0])*3600+Integer.parseInt(ts2[1])*60+Integer.parseInt(ts2[2])-43200;
		if(a<0){
			a=a+24*3600;
		}
		if(b<0){
			b=b+24*3600;
		}
		return b-a;
	}


}
