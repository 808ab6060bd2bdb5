/*
 * Static helpers for graph dates, working on yyyy-MM-dd or yyyy-MM strings. They shift a date by
 * six or seven days, reformat it for labels, name weekdays and months from string resources, and
 * compare two dates. Helpers that fail to parse return null, except DateFormatDaySimpleName (empty
 * string) and the comparisons (false). One method also pulls firmware, hardware and id strings out
 * of a device reply and saves them through SharedPreferencesUtils.
 */
package com.obbetia.connect.SleepQuiet.app.graphical;

import android.content.Context;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.utils.ByteDataConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tools {

    /**
     * 传入日期，返回日期的前六天
     */
    public static String getStarDay(String date){
        // Going back 6 days gives the first day of a 7-day window ending on the input.
        // Calendar.add carries across month and year ends, so day 3 of a month gives day 27 of a
        // preceding 30-day month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date currentDate = sdf.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.DATE, -6);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 传入日期，返回日期的前7天
     *
     * @param date
     * @return
     */
    public static String getBeforeDay(String date) {
        // Goes back 7 days, a whole week, so repeated calls step the window one week earlier; day
        // 10 gives day 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date currentDate = sdf.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.DATE, -7);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 传入日期，返回日期的后7天
     *
     * @param date
     * @return
     */
    public static String getAfterDay(String date) {
        // Goes forward 7 days, the mirror of getBeforeDay; day 28 of a 30-day month gives day 5 of
        // the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date currentDate = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.DATE, 7);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reorders the parsed parts into zero-padded day/month/year; DayFragment shows the result as
     * its date label.
     */
    public static String DateFormatDDMMYYYY(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        SimpleDateFormat rdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date currentDate = sdf.parse(date);
            return rdf.format(currentDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always gives the full English month name whatever the device language. DateFormat.parse
     * stops after the yyyy-MM prefix, so a trailing day part is accepted and ignored.
     */
    public static String DateFormatMonthName(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

        SimpleDateFormat rdf = new SimpleDateFormat("MMMM", Locale.US);
        try {
            Date currentDate = sdf.parse(date);
            return rdf.format(currentDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the resources are shifted by one:
     * Monday (2) maps to week1 and Sunday (1) to week7.
     */
    public static String DateFormatWeekName(Context context, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String res = "";
        try {
            Date currentDate = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            int week = cal.get(Calendar.DAY_OF_WEEK);

            switch (week) {
                case 1:
                    res = context.getResources().getString(R.string.week7);

                    break;
                case 2:
                    res = context.getResources().getString(R.string.week1);

                    break;
                case 3:
                    res = context.getResources().getString(R.string.week2);

                    break;
                case 4:
                    res = context.getResources().getString(R.string.week3);

                    break;
                case 5:
                    res = context.getResources().getString(R.string.week4);

                    break;
                case 6:
                    res = context.getResources().getString(R.string.week5);

                    break;
                case 7:
                    res = context.getResources().getString(R.string.week6);

                    break;

                default:
                    res = "";
                    break;
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike DateFormatMonthName, the name comes from localized resources. Date.getMonth is
     * 0-based, hence the +1, so a month part of 03 gives 3 and mon3.
     */
    public static String DateFormatMonthName2(Context context, String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String res = "";
        try {
            Date currentDate = sdf.parse(date);
            int month = currentDate.getMonth() + 1;
            switch (month) {
                case 1:
                    res = context.getResources().getString(R.string.mon1);
                    break;
                case 2:
                    res = context.getResources().getString(R.string.mon2);
                    break;
                case 3:
                    res = context.getResources().getString(R.string.mon3);
                    break;
                case 4:
                    res = context.getResources().getString(R.string.mon4);
                    break;
                case 5:
                    res = context.getResources().getString(R.string.mon5);
                    break;
                case 6:
                    res = context.getResources().getString(R.string.mon6);
                    break;
                case 7:
                    res = context.getResources().getString(R.string.mon7);
                    break;
                case 8:
                    res = context.getResources().getString(R.string.mon8);
                    break;
                case 9:
                    res = context.getResources().getString(R.string.mon9);
                    break;
                case 10:
                    res = context.getResources().getString(R.string.mon10);
                    break;
                case 11:
                    res = context.getResources().getString(R.string.mon11);
                    break;
                case 12:
                    res = context.getResources().getString(R.string.mon12);
                    break;

                default:
                    res = "";
                    break;
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same mapping from a Calendar, whose MONTH field is also 0-based (January is 0).
     */
    public static String DateFormatMonthName3(Context context, Calendar cal) {

        String res = "";
        try {
            int month = cal.get(Calendar.MONTH) + 1;
            switch (month) {
                case 1:
                    res = context.getResources().getString(R.string.mon1);
                    break;
                case 2:
                    res = context.getResources().getString(R.string.mon2);
                    break;
                case 3:
                    res = context.getResources().getString(R.string.mon3);
                    break;
                case 4:
                    res = context.getResources().getString(R.string.mon4);
                    break;
                case 5:
                    res = context.getResources().getString(R.string.mon5);
                    break;
                case 6:
                    res = context.getResources().getString(R.string.mon6);
                    break;
                case 7:
                    res = context.getResources().getString(R.string.mon7);
                    break;
                case 8:
                    res = context.getResources().getString(R.string.mon8);
                    break;
                case 9:
                    res = context.getResources().getString(R.string.mon9);
                    break;
                case 10:
                    res = context.getResources().getString(R.string.mon10);
                    break;
                case 11:
                    res = context.getResources().getString(R.string.mon11);
                    break;
                case 12:
                    res = context.getResources().getString(R.string.mon12);
                    break;

                default:
                    res = "";
                    break;
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * EE in English gives the short weekday name, such as Mon; a parse failure returns "" rather
     * than null.
     */
    public static String DateFormatDaySimpleName(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        SimpleDateFormat rdf = new SimpleDateFormat("EE", Locale.ENGLISH);
        try {
            return rdf.format(sdf.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits on '-' without parsing and returns month.year from the first two parts. Input without
     * a '-' has only one part and throws ArrayIndexOutOfBoundsException; null input throws
     * NullPointerException.
     */
    public static String DateFormatMMYYYY(String date) {

        String[] split = date.split("-");
        return split[1] + "." + split[0];
    }

    /**
     * Short label of zero-padded day and month joined by a dot, with the year dropped.
     */
    public static String DateFormatDDMM(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        SimpleDateFormat rdf = new SimpleDateFormat("dd.MM");
        try {
            Date currentDate = sdf.parse(date);

            return rdf.format(currentDate);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 比较date2是不是后面的日期
     *
     * @param date1
     * @param date2
     * @return true 前面小，后面大 false 前面大，后面小
     */
    public static boolean isBigtoday(String date1, String date2) {
        // True only when date2 is strictly later than date1; equal dates or a parse failure give
        // false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date currentDate = sdf.parse(date1);
            Date date = sdf.parse(date2);
            if (date.getTime() > currentDate.getTime())
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSmalltoday(String date1, String date2) {
        // Same strict test as isBigtoday, worded from date1's side: true when date1 is earlier
        // than date2; equal or unparseable dates give false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date currentDate = sdf.parse(date1);
            Date date = sdf.parse(date2);
            if (currentDate.getTime() < date.getTime())
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads three strings from result with fixed offset and count pairs (4,2), (6,2) and (8,8)
     * passed to ByteDataConvertUtil.to16String, so the array must reach far enough for those
     * positions.
     */
    public static void saveDeviceInfore(Context mContext, byte[] result) {
        //软体版本
        String fwversion = ByteDataConvertUtil.to16String(result, 4, 2);
        String fw_version = "";
        // Every piece of the split string (one digit each) is followed by a dot. The substring
        // below then drops the final dot.
        String[] split = fwversion.split("");
        for (int i = 0; i < split.length; i++) {
            fw_version = fw_version + split[i] + ".";

        }
        // For the text 0102 the loop builds 0.1.0.2. and this drops the last dot. Empty text
        // splits into one empty piece, leaving "." and then "".
        if (fw_version.length() > 0) {
            fw_version = fw_version.substring(0, fw_version.length() - 1);
        }
        String deviceID = ByteDataConvertUtil.to16String(result, 8, 8);
        Deviceinfor deviceinfor=new Deviceinfor();
        //硬体版本
        String hwversion = ByteDataConvertUtil.to16String(result, 6, 2);
        String hw_version = "";
        // Same dotted layout for the hardware string as for the firmware string above.
        String[] split2 = hwversion.split("");
        for (int i = 0; i < split2.length; i++) {
            hw_version = hw_version + split2[i] + ".";

        }
        if (hw_version.length() > 0) {
            hw_version = hw_version.substring(0, hw_version.length() - 1);
        }
        // All three strings go into one Deviceinfor, which is saved in a single
        // SharedPreferencesUtils call.
        deviceinfor.setFwversion(fw_version);
        deviceinfor.setHwversions(hw_version);
        deviceinfor.setDevice_id(deviceID);
        SharedPreferencesUtils.saveDeviceInfor(mContext,deviceinfor);
    }

}
