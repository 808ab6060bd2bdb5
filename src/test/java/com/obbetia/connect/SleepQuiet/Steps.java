package com.obbetia.connect.SleepQuiet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;

import com.obbetia.connect.SleepQuiet.app.db.DatabaseHelper;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.utils.AppUtils;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does, shared by the tests: start the app on the phone, open a drawer row. */
public final class Steps {
	/** The lifecycle of the activity start() gave: to stop, restart or destroy it. */
	public static ActivityController<MainActivity> activity;

	/** A fresh phone and a fresh default EventBus (the app's subscribers of an earlier test stay registered on the old one). */
	public static MainActivity start() {
		try {
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		DatabaseHelper.db = null; // the app keeps its connection in a static field: a new test has a new database
		Phone.prepare();
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		return activity.get();
	}

	/** Runs what is due and the next frames (the phone draws a frame every 16 ms). */
	public static void idle() {
		Phone.run(Duration.ofMillis(50));
	}

	public static void run(int seconds) {
		Phone.run(Duration.ofSeconds(seconds));
	}

	/** Opens the drawer and taps a row: the group, then (child >= 0) the child row of that group. */
	public static void openMenu(MainActivity activity, int group, int child) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ExpandableListView list = activity.findViewById(R.id.expandableListView);
		int[] rows = child < 0 ? new int[]{group} : list.isGroupExpanded(group)
				? new int[]{group + 1 + child} : new int[]{group, group + 1 + child};
		for (int flat : rows) {
			idle();
			list.setSelection(flat);
			idle();
			list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		}
		idle();
	}

	/** Presses Back; returns the status the app passed to System.exit (trapped, the JVM goes on), or null. */
	public static Integer back(Activity activity) {
		Integer[] status = {null};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ")");
			}
		});
		try {
			activity.onBackPressed();
		} catch (SecurityException e) {
			if (status[0] == null) {
				throw e;
			}
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** The phone as a bind left it (the device and its type saved, the tutorial seen); call before start(). */
	public static void bound(Sl60 sl60) {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.saveBluetoothDevice(c, sl60.device);
		SharedPreferencesUtils.saveDeviceType(c, AppUtils.getDeviceTypeOfName(sl60.device.getName()));
		SharedPreferencesUtils.SaveIsFirstUser(c);
	}
}
