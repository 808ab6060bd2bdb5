/*
 * Drives MainActivity through Steps and checks which fragments, found by tag, are showing. On a
 * new install, the welcome screen "100" has the tutorial "8" over it, and the status bar stays
 * translucent until the tutorial is skipped. After that, a device event doesn't open "101", and a
 * destroyed activity is dropped from EventBus. With a stored address and the first-use flag saved,
 * start-up shows the snore screen "0" and starts BluetoothService. The last test walks the drawer
 * rows, the home buttons, the external pages and the back key.
 */
package com.obbetia.connect.SleepQuiet.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void newInstallShowsWelcomeWithTheTutorialOverIt() {
		MainActivity activity = Steps.start();
		FragmentManager screens = activity.getFragmentManager();
		assertNotNull(screens.findFragmentByTag("100"));
		assertNotNull(screens.findFragmentByTag("8"));
		// The welcome fragment must be created with arguments.
		assertNotNull(screens.findFragmentByTag("100").getArguments());
		int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Masking with the flag leaves the flag itself only when the status bar is translucent.
		assertEquals(translucent, activity.getWindow().getAttributes().flags & translucent);
		// Past the tutorial the status bar is plain again.
		Phone.skipTutorial(activity);
		assertNotNull(screens.findFragmentByTag("100"));
		assertEquals(0, activity.getWindow().getAttributes().flags & translucent);
		// A device reported after the welcome screen went moves no screen.
		Steps.openMenu(activity, 1, -1);
		// Posts the Sl60's device object on the default bus while the graphs screen is showing.
		EventBus.getDefault().post(new Sl60().device);
		Steps.idle();
		assertNull(screens.findFragmentByTag("101"));
		assertNotNull(screens.findFragmentByTag("1"));
		// An activity that is gone hears no more events.
		Steps.activity.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(activity));
	}

	@Test
	public void boundDeviceShowsSnoreScreenAndStartsTheService() {
		Context app = RuntimeEnvironment.getApplication();
		// With an address stored in this preferences file and the first-use flag saved, start-up
		// skips the tutorial.
		app.getSharedPreferences("binddevicezhq", Context.MODE_PRIVATE).edit().putString("address", "00:11:22:33:44:55").commit();
		SharedPreferencesUtils.SaveIsFirstUser(app);
		FragmentManager screens = Steps.start().getFragmentManager();
		assertNotNull(screens.findFragmentByTag("0"));
		assertNull(screens.findFragmentByTag("8"));
		// Only the next started service is looked at, and it must be BluetoothService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void drawerRowsOpenTheirScreensAndBackClosesItThenGoesHome() {
		SharedPreferencesUtils.SaveIsFirstUser(RuntimeEnvironment.getApplication());
		MainActivity activity = Steps.start();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		activity.findViewById(R.id.btn_left).performClick();
		Steps.run(1);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// Drawer rows 0 to 5 each open the fragment with the same number as its tag.
		for (int screen : new int[]{1, 2, 3, 4, 5, 0}) {
			Steps.openMenu(activity, screen, -1);
			assertNotNull("screen " + screen, activity.getFragmentManager().findFragmentByTag("" + screen));
		}
		// Export and My device show their second title button as home.
		for (int screen : new int[]{3, 5}) {
			Steps.openMenu(activity, screen, -1);
			activity.findViewById(R.id.btn_right2).performClick();
			Steps.idle();
			assertNotNull("home from " + screen, activity.getFragmentManager().findFragmentByTag("0"));
		}
		for (int screen : new int[]{7, 8, 9, 12, 13}) {
			// Sub-rows 0, 1, 2, 5 and 6 of row 6 open the fragments tagged 7, 8, 9, 12 and 13.
			// Sub-rows 3 and 4, FAQ and Rate, are tested below.
			Steps.openMenu(activity, 6, screen - 7);
			assertNotNull("screen " + screen, activity.getFragmentManager().findFragmentByTag("" + screen));
		}
		// FAQ and Rate open their page on every tap and leave the screen behind as it is.
		Steps.openMenu(activity, 1, -1);
		for (int tap = 0; tap < 2; tap++) {
			Steps.openMenu(activity, 6, 3);
			// getNextStartedActivity takes the intent off the queue, so the second pass of the
			// loop needs a new intent from each tap.
			assertEquals(activity.getString(R.string.faqurl), shadowOf(activity).getNextStartedActivity().getDataString());
			Steps.openMenu(activity, 6, 4);
			assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
		}
		// The title and button are still the graphs screen's, so the page taps left it as it was.
		assertEquals(activity.getString(R.string.menugv), ((TextView) activity.findViewById(R.id.text_title)).getText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_right2).getVisibility());
		drawer.openDrawer(GravityCompat.START, false);
		Steps.idle();
		// With the drawer open, back closes the drawer first.
		activity.onBackPressed();
		Canvas display = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			Steps.idle();
			activity.getWindow().getDecorView().draw(display); // the drawer slides as frames are drawn
		}
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Back on graphs shows the snore screen.
		assertNull(Steps.back(activity));
		Steps.idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("0"));
		// Back from graphs goes home and leaves the activity running.
		assertFalse(activity.isFinishing());
	}
}
