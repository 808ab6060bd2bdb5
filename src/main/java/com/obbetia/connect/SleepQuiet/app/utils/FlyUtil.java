/*
 * Android helpers that choose a Locale from a numeric language code, build a device ID string from
 * phone and settings identifiers, rebuild a Date from day and time values held in a byte array,
 * and count minutes since midnight for a Date. The methods are static and independent of each
 * other; convertDateByByte relies on ByteDataConvertUtil to turn single bytes into strings.
 */
package com.obbetia.connect.SleepQuiet.app.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FlyUtil {
	/**
	 * @param context
	 * @param type 0: 系统语言 1: 中文 2: 英文 3: 德文 4: 波兰文
	 * @return
	 */
	public static Locale getLanguageLocale(Context context,int type) {
		// Codes outside 0 to 4 leave this system locale in place.
		Locale locale = context.getResources().getConfiguration().locale;
		switch (type){
			case 0:locale = context.getResources().getConfiguration().locale;break;
			case 1:locale = Locale.CHINA;break;
			case 2:locale = Locale.ENGLISH;break;
			case 3:locale = new Locale("de","DE");break;
			case 4:locale = new Locale("pl","PL");break;
		}
		return locale;
	}

	public static String getUniqueID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null identifier into the text "null", so hashCode is never
		// called on null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android ID hash fills the high 64 bits; the low 64 combine the device ID hash
		// shifted left 32 with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * 将16进制时间转成日期
	 * @param bytes  第4~7字节依次为 日 时 分 秒
	 * @return
	 */
	public static Date convertDateByByte(byte[] bytes) {
		Calendar calendar = Calendar.getInstance();
		int day = 0;
		int hour = 0;
		int min = 0;
		int second = 0;
		try {
			// Only day, hour, minute and second come from the bytes at offsets 4 to 7, each
			// to16String result parsed as decimal; year and month start from the current date.
			day = Integer.parseInt(ByteDataConvertUtil.to16String(bytes,4, 1));

			// A day later than today's is taken to be in an earlier month: on the 5th, day 20
			// points to the previous month.
			if(calendar.get(Calendar.DAY_OF_MONTH)<day){
				calendar.add(Calendar.MONTH, -1);
				// A month too short for the day (the 30th in February) is passed over for the one before.
				while (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) < day) {
					calendar.add(Calendar.MONTH, -1);
				}
			}
			calendar.set(Calendar.DAY_OF_MONTH, day);
			hour = Integer.parseInt(ByteDataConvertUtil.to16String(bytes,5, 1));
			min = Integer.parseInt(ByteDataConvertUtil.to16String(bytes,6, 1));
			second = Integer.parseInt(ByteDataConvertUtil.to16String(bytes,7, 1));
			// MILLISECOND is never set, so the current millisecond stays in the result.
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, second);
		} catch (Exception e) {
			// Any exception while reading or parsing, such as a non-numeric string, gives null
			// instead of a partly set date.
			return null;
		}
		return calendar.getTime();
	}

	/**
	 * 根据日期获取从零点起的分钟数
	 * @return
	 */
	public static int getMinuteByDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 13:45 gives 45 + 13 * 60 = 825.
		return calendar.get(Calendar.MINUTE)+ calendar.get(Calendar.HOUR_OF_DAY)*60;
	}
}
