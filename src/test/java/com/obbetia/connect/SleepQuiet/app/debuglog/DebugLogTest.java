/*
 * Covers the app's crash handling. CurrentApp installs a nested class as the default
 * uncaught-exception handler. Its saveCrashInfo2File, called here twice through reflection,
 * appends each crash with device info to exceptionlog_android.txt under the sync log path.
 * ShowDebugLog shows the exception passed in its "exception" extra and saves it as one file under
 * /sleepquiet/log. When no exception is passed, it saves nothing.
 */
package com.obbetia.connect.SleepQuiet.app.debuglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.phone.Phone;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

	@Test
	public void uncaughtExceptionsAppendToTheExceptionLog() throws Exception {
		CurrentApp app = (CurrentApp) Phone.prepare();
		// getEnclosingClass being CurrentApp shows that the installed handler is a class nested in
		// it.
		assertEquals(CurrentApp.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
		// what the handler does before it ends the process, which would end the test too
		Method save = CurrentApp.class.getDeclaredMethod("saveCrashInfo2File", Throwable.class, Map.class);
		// setAccessible lets the reflective call go through whatever the method's access level is.
		save.setAccessible(true);
		for (String crash : new String[]{"first", "second"})
			save.invoke(app, new IllegalStateException(crash), app.collectDeviceInfo(app));
		String log = new String(Files.readAllBytes(new File(FileUtils.getSyncLogPath() + "exceptionlog_android.txt").toPath()));
		// versionName=1.0 comes from the map that collectDeviceInfo builds.
		assertTrue(log.contains("versionName=1.0"));
		int first = log.indexOf("IllegalStateException: first");
		// Both crashes must appear in the file in call order, which shows the second write
		// appended rather than replaced.
		assertTrue(first > 0 && log.indexOf("IllegalStateException: second") > first);
	}

	@Test
	public void viewerShowsTheExceptionAndSavesItUnderLog() throws Exception {
		Intent intent = new Intent(Phone.prepare(), ShowDebugLog.class).putExtra("exception", new IllegalStateException("boom"));
		ShowDebugLog viewer = Robolectric.buildActivity(ShowDebugLog.class, intent).setup().get();
		String shown = ((TextView) viewer.findViewById(R.id.text_print)).getText().toString();
		assertTrue(shown.startsWith("java.lang.IllegalStateException: boom"));
		viewer.findViewById(R.id.butt_save).performClick();
		File[] saved = new File(FileUtils.getPath("/sleepquiet/log")).listFiles();
		assertEquals(1, saved.length);
		// The saved file holds exactly the text shown on screen.
		assertEquals(shown, new String(Files.readAllBytes(saved[0].toPath())));
		assertFalse(saved[0].getName().contains(":")); // FAT storage takes no colon
	}

	@Test
	public void viewerWithoutAnExceptionSavesNothing() {
		ShowDebugLog viewer = Robolectric.buildActivity(ShowDebugLog.class, new Intent(Phone.prepare(), ShowDebugLog.class)).setup().get();
		viewer.findViewById(R.id.butt_save).performClick();
		// File.list returns null for a folder that doesn't exist, so nothing was saved and not
		// even the folder was created.
		assertNull(new File(FileUtils.getPath("/sleepquiet/log")).list());
	}
}
