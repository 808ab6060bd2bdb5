package com.obbetia.connect.SleepQuiet.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the phone: Robolectric plays it. prepare() gives the app what a phone gives it
 * (Bluetooth LE on, location on, the permissions granted, external storage mounted); start() is
 * the launcher that README's start command runs: it brings the stand-in SL60 up advertising, starts
 * MainActivity as the launcher icon does, then plays a user who searches, binds the SL60 and, after a
 * night of its records, sees them synced; it prints the texts of each screen and writes
 * target/start.png of the first and target/synced.png of the last. runServices() plays the
 * system's part for the app's services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setLocationEnabled(true);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames come every 16 ms of the clock, as a display's vsync gives them, instead of at
		// once: a screen that asks for a new layout on every frame then waits for the clock.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		return app;
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * Plays the system's part for the app's services from now on (Robolectric only records them):
	 * every 10 ms of the clock it destroys the services the app stopped, then creates and starts the
	 * ones it started (Robolectric queues the two apart, so a stop then a start in one 10 ms stays a
	 * restart).
	 */
	public static void runServices() {
		services.clear();
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
				for (Intent i; (i = app.getNextStoppedService()) != null; ) {
					ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
					if (c != null) {
						c.destroy();
					}
				}
				for (Intent i; (i = app.getNextStartedService()) != null; ) {
					String name = i.getComponent().getClassName();
					if (!services.containsKey(name)) {
						try {
							services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
						} catch (ClassNotFoundException e) {
							throw new AssertionError(e);
						}
					}
					services.get(name).get().onStartCommand(i, 0, 1);
				}
				main.postDelayed(this, 10);
			}
		});
	}

	/** Destroys the running services, as the end of the app's process does. */
	public static void stopServices() {
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	/** Gives the device a night's records (1: last night): 22:00 to 23:30, one every 2 minutes, every fourth a stop at level 20. */
	public static void night(Sl60 sl60, int daysAgo) {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, -daysAgo);
		t.set(Calendar.HOUR_OF_DAY, 22);
		t.set(Calendar.MINUTE, 0);
		t.set(Calendar.SECOND, 0);
		for (int i = 0; i < 46; i++, t.add(Calendar.MINUTE, 2)) {
			sl60.record(t, i % 4 == 3 ? 20 : 0, 40 + i % 20, 1, 0);
		}
	}

	/** The running instance of a service class, or null. */
	public static <T extends Service> T service(Class<T> c) {
		ServiceController<? extends Service> s = services.get(c.getName());
		return s == null ? null : c.cast(s.get());
	}

	/** Runs the main looper for the given time of Robolectric's clock, a frame (16 ms) at a time. */
	public static void run(Duration time) {
		for (long ms = 0; ms < time.toMillis(); ms += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void start() throws Exception {
		prepare();
		runServices();
		Sl60 sl60 = new Sl60();
		sl60.advertise(true);
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(Duration.ofSeconds(5));
		shot(show(app, "first screen (the stand-in SL60 advertises)"), "target/start.png");
		// A user: pages through the tutorial, searches, picks the SL60 and binds it.
		skipTutorial(app);
		screen(app, 100).findViewById(R.id.imageButton4).performClick();
		run(Duration.ofSeconds(2));
		show(app, "search");
		ListView list = screen(app, 101).findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		screen(app, 101).findViewById(R.id.button).performClick();
		run(Duration.ofSeconds(5));
		show(app, "bound (binding clears the device)");
		// Worn for a night (given after the bind, which clears it): the app's next link syncs it.
		night(sl60, 1);
		int records = sl60.records.size();
		run(Duration.ofSeconds(5));
		shot(show(app, "synced the night (" + records + " records)"), "target/synced.png");
		screen(app, 0).findViewById(R.id.imageButton2).performClick();
		run(Duration.ofSeconds(1));
		shot(show(app, "graphs"), "target/graphs.png");
	}

	private static void shot(View screen, String file) throws Exception {
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	/** The view of the screen with that index (MainActivity tags each screen with it), or null. */
	public static View screen(MainActivity app, int index) {
		Fragment f = app.getFragmentManager().findFragmentByTag("" + index);
		return f == null ? null : f.getView();
	}

	/** Pages through the first-use tutorial, a second a page. */
	public static void skipTutorial(MainActivity app) {
		for (int i = 0; i < 3; i++) {
			run(Duration.ofSeconds(1));
			screen(app, 8).findViewById(R.id.button1).performClick();
		}
		run(Duration.ofSeconds(1));
	}

	private static View show(MainActivity app, String what) {
		System.out.println("== " + what);
		View screen = app.getWindow().getDecorView();
		printTexts(screen);
		return screen;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
