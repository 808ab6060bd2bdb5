/*
 * Holds standalone static helpers, and main does nothing. changeFileName walks a folder tree and
 * gives files whose paths contain certain titles short png names. daysBetween prints the gap
 * between two fixed dates, first in days and then as rough years, months and days. get searches
 * all four-digit strings for a number whose ninefold equals its own digits reversed. The methods
 * share no state.
 */
package com.obbetia.connect.SleepQuiet.app;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class test {

	public static void main(String[] args) {
	}

	/**
	 * 修改文件名
	 * 
	 * @param file
	 */
	public static void changeFileName(File file) {
		// file must be a directory, because listFiles returns null otherwise and the loop then
		// throws.
		File[] fileList = file.listFiles();
		for (File temp : fileList) {
			if (temp.isDirectory()) {
				changeFileName(temp);
			} else {
				String imgPath = temp.getAbsolutePath();
				System.out.print(imgPath);

				// The first matching title wins; the file keeps its folder but takes the new png
				// name in place of its old name and extension.
				if (imgPath.contains("SleepQuiet - Anwendung 1")) {
					imgPath = imgPath.replace(temp.getName(), "c5.png");
				} else if (imgPath.contains("SleepQuiet - Anwendung 2")) {
					imgPath = imgPath.replace(temp.getName(), "c6.png");
				} else if (imgPath.contains("SleepQuiet - Einrichtung 1")) {
					imgPath = imgPath.replace(temp.getName(), "c1.png");
				} else if (imgPath.contains("SleepQuiet - Einrichtung 2")) {
					imgPath = imgPath.replace(temp.getName(), "c2.png");
				} else if (imgPath.contains("SleepQuiet - Einrichtung 3")) {
					imgPath = imgPath.replace(temp.getName(), "c3.png");
				} else if (imgPath.contains("SleepQuiet - Einrichtung 4")) {
					imgPath = imgPath.replace(temp.getName(), "c4.png");
				} else if (imgPath.contains("Tutorial SleepQuiet - Funktionen 1")) {
					imgPath = imgPath.replace(temp.getName(), "c7.png");
				} else if (imgPath.contains("Tutorial SleepQuiet - Funktionen 2")) {
					imgPath = imgPath.replace(temp.getName(), "c8.png");
				} else if (imgPath.contains("Tutorial SleepQuiet - Funktionen 3")) {
					imgPath = imgPath.replace(temp.getName(), "c9.png");
				} else if (imgPath.contains("Tutorial SleepQuiet - Funktionen 4")) {
					imgPath = imgPath.replace(temp.getName(), "c19.png");
				}

				// A file that matches no title keeps its path and is renamed onto itself; the
				// rename result is not checked.
				File fileName = new File(imgPath);
				temp.renameTo(fileName);
				System.out.println("  " + fileName.getAbsoluteFile());

			}

		}

	}

	
	/**
	 * 计算相差天数
	 */

	public static void daysBetween() { 
		try { 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			// UTC has no summer time, so every day between the two is 24 hours long.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date from = sdf.parse("1991-10-15"); 
			Date to = sdf.parse("1995-04-02"); 
			
			// Formatting and then parsing again cuts a value to its day; these dates have no time
			// part, so it changes nothing here.
			Date fmt_from = sdf.parse(sdf.format(from));
			Date fmt_to = sdf.parse(sdf.format(to));
			
			Calendar cal = Calendar.getInstance();
			// 获得两个时间的毫秒时间差异
			cal.setTime(fmt_from);
			long fromMs = cal.getTimeInMillis();
			cal.setTime(fmt_to);
			long toMs = cal.getTimeInMillis();
			// A day is 86,400,000 ms, and the two dates are 1,265 days apart, so days is 1265.
			int days = Integer
					.parseInt(String.valueOf((toMs - fromMs) / (1000 * 60 * 60 * 24)));
			
			// 1年=365天, 1月=30天
			System.out.print("相差" + days + "天");
			
			
			// With these dates, 1265 / 365 gives 3 years with 170 left, and 170 / 30 gives 5
			// months and 20 days, all printed on the same line as the day count.
			System.out.println("相差" + days/365 + "年" + days%365/30 + "月"+days%365%30+"日"); 

		} catch (Exception ex) {
		} 
	}
	
	public static void get(){
		for(int a=0;a<10;a++){
			for(int b=0;b<10;b++){
				for(int c=0;c<10;c++){
					for(int d=0;d<10;d++){
						// The left side is 9 times the number abcd and the right side is its
						// digits reversed; the search prints "0000" and then "9801", since 9 ×
						// 1089 = 9801.
						if(9*a*1000+9*b*100+9*c*10 + 9*d== d*1000+c*100+b*10+a){
							System.out.println(""+d+c+b+a);
						}
					}
				}
			}
		}
		
	}

}
