package com.obbetia.connect.SleepQuiet.app.utils;

public class AppUtils {

	/**
	 * 10 for SL60, 2 otherwise. Like the search list's label, any other name, null included,
	 * counts as SL70.
	 */
	public static int getDeviceTypeOfName(String name) {
		return "SL60".equals(name) ? 10 : 2;
	}
}
