package com.obbetia.connect.SleepQuiet.app.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** The external storage root, with no trailing slash. */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** rel starts with a slash, e.g. "/sleepquiet/pdf". */
	public static String getPath(String rel) {
		return getSDPath() + rel;
	}

	/**
	 * The sync log folder with a trailing separator. It is created here, because the report
	 * image writers append "1.jpg" without creating it.
	 */
	public static String getSyncLogPath() {
		String path = getPath("/sleepquiet/synclog") + File.separator;
		new File(path).mkdirs();
		return path;
	}
}
