/*
 * Static helpers that turn a Calendar or a "yyyy-MM-dd" string into zero-padded date parts or a
 * dd/MM/yyyy string, expand hex to bits, and build a dotted firmware version from the first file
 * name under assets/fw. Errors are caught: the parsers return null or the input, and getFwVersion
 * returns an empty string.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import android.content.Context;
import android.content.res.AssetManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、进制和固件版本工具
 *
 */
public class Dev_Utils {

    // 获取格式化后的年-月字符串
    public static String getMonthDate(Calendar calendar) {
        DecimalFormat f1 = new DecimalFormat("00");
        // Calendar.MONTH counts from 0, so a Calendar in its third month of year Y gives "Y-03".
        return calendar.get(Calendar.YEAR) + "-"
                + f1.format(calendar.get(Calendar.MONTH) + 1);
    }

    // 获取格式化后的日期字符串
    public static String getDate(Calendar calendar) {
        DecimalFormat f1 = new DecimalFormat("00");
        return calendar.get(Calendar.YEAR) + "-"
                + f1.format(calendar.get(Calendar.MONTH) + 1) + '-'

                + f1.format(calendar.get(Calendar.DAY_OF_MONTH));
    }

    // 获取格式化后的dd/MM/yyyy日期字符串
    public static String geDateddmmyyyy(Calendar calendar) {
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        return format1.format(calendar.getTime());
    }

    // 获取格式化后的dd/MM/yyyy日期字符串
    public static String geDateddmmyyyy(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Any exception, including null or non-matching input, yields null.
            return format1.format(format.parse(date));
        } catch (Exception e) {
            return null;
        }

    }

    // 获取格式化后的日字符串
    public static String getDayDate(Calendar calendar) {
        DecimalFormat f1 = new DecimalFormat("00");
        return f1.format(calendar.get(Calendar.DAY_OF_MONTH));
    }

    // 获取月字符串
    public static String getMonthDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        try {
            Date parse = format.parse(date);
            DecimalFormat f1 = new DecimalFormat("00");
            // Date.getMonth is zero-based as well; on a parse failure the input string is returned
            // unchanged.
            return f1.format(parse.getMonth() + 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // 获取日字符串
    public static String getDayDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        try {
            Date parse = format.parse(date);
            DecimalFormat f1 = new DecimalFormat("00");
            return f1.format(parse.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // 十六进制转二进制
    public static String hexString2binaryString(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // "0000" plus the digit's binary form, cut to its last four characters, gives exactly
            // four bits per digit: "A3" becomes "1010" + "0011". A non-hex character throws
            // NumberFormatException.
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    // 从assets/fw下的第一个文件名取固件版本号，各字符之间以"."分隔
    public static String getFwVersion(Context context) {
        try {
            AssetManager am = context.getResources().getAssets();
            String[] list = am.list("fw");
            // Keeps the text between the first "_" and the first "."; replace("", ".") puts a dot
            // around every character and the substring drops the outer two, so "fw_123.bin" gives
            // "123", then ".1.2.3.", then "1.2.3". An empty folder or a name that cannot be cut
            // this way ends in the catch and returns "".
            String fileName = list[0].substring(list[0].indexOf("_") + 1,
                    list[0].indexOf(".")).replace("", ".");
            return fileName.substring(1, fileName.length() - 1);
        } catch (Exception e) {

        }
        return "";

    }
}
