package com.obbetia.connect.SleepQuiet.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.app.main.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the phone: Robolectric plays it. prepare() gives the app what a phone gives it
 * (Bluetooth LE on, location on, the permissions granted, external storage mounted); start() is
 * the launcher that README's start command runs: it starts MainActivity as the launcher icon does,
 * runs the main looper for a while, prints the texts on the screen and writes target/start.png.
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
	 * every 10 ms of the clock it creates and starts the services the app started, and destroys the
	 * ones it stopped.
	 */
	public static void runServices() {
		services.clear();
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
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
				for (Intent i; (i = app.getNextStoppedService()) != null; ) {
					ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
					if (c != null) {
						c.destroy();
					}
				}
				main.postDelayed(this, 10);
			}
		});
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
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		run(Duration.ofSeconds(5));
		View screen = controller.get().getWindow().getDecorView();
		printTexts(screen);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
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
