/*
 * Application object that holds process-wide screen metrics, the list of live activities and a
 * crash handler. BaseActivity adds itself to the list in onCreate and removes itself in onDestroy,
 * which lets exit finish every tracked activity and getActivity find one by class. The static
 * metrics fields are filled by the base activity and fragment classes and read by the title bar
 * code. On an uncaught exception the handler gathers app, memory and Build details, appends them
 * with the stack trace to a log file, then shuts down all activities and the process.
 */
package com.obbetia.connect.SleepQuiet.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CurrentApp extends Application {
	private String mTAG = "APP";
	/**
	 * Screen size in pixels. A height of 0 means not measured yet, which makes BaseActivity call
	 * initCurrapp.
	 */
	public static int device_w = 0, device_h = 0; // 屏幕
	public static float device_h_dips, device_w_dips;
	public static float density; //默认为  dpi;比率
	/**
	 * Status bar height in pixels, cached by BaseActivity after its first lookup.
	 */
	public static int notifyHeight;
	public static List<BluetoothDevice> deviceList=new ArrayList<>();
	public boolean m_bKeyRight = true;
	public String deviceId="";

	public static Map<String,Long> map;

	/**
	 * Activities in the order they were added.
	 */
	private LinkedList<Activity> activities = new LinkedList<>();

	public static CurrentApp obtainApp(Context context) {
		// Works only when this class is the application declared in the manifest; otherwise the
		// cast throws ClassCastException.
		return (CurrentApp) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// Replaces the default handler for every thread in the process, so any uncaught crash ends
		// here.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// Failures while collecting or writing are only printed, and the finally block
					// still shuts everything down.
					Map<String, String> infoMap = collectDeviceInfo(CurrentApp.this);
					saveCrashInfo2File(ex,infoMap);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.printStackTrace();
					// Finishes every tracked activity before the process is killed and the VM
					// exits with status 1.
					exit();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}
		});

	}
	public void addActivity(Activity activity) {
		activities.add(activity);
		Log.i(mTAG,"当前栈数量:"+activities.size());
		echoAllActivity();
	}
	public void removeActivity(Activity activity) {
		activities.remove(activity);
		Log.i(mTAG,"当前栈数量:"+activities.size());
		echoAllActivity();
	}
	@Deprecated
	private void echoAllActivity(){
		for (Activity activity:activities) {
			Log.i(mTAG,"当前栈："+String.valueOf(activity.getClass()));
		}
	}

	public void exit() {
		// Skips null entries, then kills this process once every tracked activity has been asked
		// to finish.
		for (Activity activity : activities) {
			if(activity != null){
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public Activity getActivity(Class<?> cls){
		for (Activity activity : activities) {

			// Exact class match with ==, so an instance of a subclass of cls is not returned; the
			// first match in added order wins.
			if(activity != null && activity.getClass() == cls){
				return activity;
			}
		}
		return null;
	}

	private String TAG = "APP";
	private void saveCrashInfo2File (Throwable crash, Map<String, String> infoMap) {
		try {
			// Each entry starts with a blank line and a timestamp in yyyy-MM-dd_HH-mm-ss form,
			// followed by key=value device lines and the stack traces.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry: infoMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append(key + "=" + value + "\n");
			}

			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			crash.printStackTrace(printWriter);
			Throwable cause = crash.getCause();
			// Walks the cause chain and prints each cause's trace as well.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();
			Log.d("TAG", "\n" + result);
			sb.append(result);
	    // Writes the file only while external storage is mounted; otherwise the report is just
	    // logged.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      String path = FileUtils.getPath(Constants.path.SYNCLOGPATH);
	      File dir = new File(path);

	      if (!dir.exists()) {
	        dir.mkdirs();
	      }
	      String time = sdf.format(new Date());

	      String fileName = Constants.name.Exceptionlog;

	      File fullPathFile = new File(dir, fileName);

	      if (!fullPathFile.exists()) {
	        fullPathFile.createNewFile();
	      }

	      // true opens the file in append mode, so the one fixed log file keeps earlier crash
	      // reports.
	      FileOutputStream fos = new FileOutputStream(fullPathFile, true);
	      fos.write(("\n" + time + "\n" + sb.toString()).getBytes());
	      fos.flush();
	      fos.close();
	    }
    } catch (Exception e) {
      // Any I/O failure is logged and swallowed, so the caller still goes on to shut down.
      Log.e(TAG, "an error occured while writing file...", e);
    }

	}
	/**
   * 收集设备参数信息
   *
   * @param ctx
   *            Context
   */
   public Map<String, String> collectDeviceInfo(Context ctx) {
     Map<String, String> infos = new HashMap<String, String>();
    try {
      PackageManager pm = ctx.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
        PackageManager.GET_ACTIVITIES);
      if (pi != null) {
        String versionName = pi.versionName == null ? "null"
          : pi.versionName;
        String versionCode = pi.versionCode + "";
        infos.put("versionName", versionName);
        infos.put("versionCode", versionCode);
     }
      // Bytes divided twice by 1024 give whole megabytes, e.g. 268435456 bytes becomes "256M".
      int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
      infos.put("maxMemory", maxMemory + "M");
      long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
      infos.put("totalMemory", totalMemory + "M");
      float freeMemory = (int) Runtime.getRuntime().freeMemory() * 1.0f / 1024 / 1024;
      infos.put("freeMemory", freeMemory + "M");
      ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(mi);
      infos.put("lowMemory",mi.lowMemory+"");
      infos.put("totalMem",mi.totalMem/1024/1024+"M");
      infos.put("availMem ",mi.availMem/1024/1024+"M");
      infos.put("getTotalMemory",getTotalMemory());


      // Every field declared by android.os.Build is read by reflection and stored under its own
      // name, e.g. MODEL. An exception stops the loop, but what was gathered so far is still
      // returned.
      Field[] fields = android.os.Build.class.getDeclaredFields();
      for (Field field : fields) {
        field.setAccessible(true);
        infos.put(field.getName(), field.get(null).toString());
        Log.d(TAG, field.getName() + " : " + field.get(null));
     }
    } catch (Exception e) {
      Log.e(TAG, "an error occured when collect crash info", e);
   }
    return infos;
  }

  private String getTotalMemory() {
    String memInfoPath = "/proc/meminfo";//系统内存信息文件
    String firstLine;

    try {
      FileReader localFileReader = new FileReader(memInfoPath);
      BufferedReader localBufferedReader = new BufferedReader(
        localFileReader, 8192);
      // On Linux the first line of /proc/meminfo is the MemTotal line, returned as is with its
      // label and kB unit; an empty string comes back if the file cannot be read.
      firstLine = localBufferedReader.readLine();//读取meminfo第一行，系统总内存大小

      localBufferedReader.close();

      return firstLine;
    } catch (IOException e) {
    }
    return "";
  }



	private void initFont() {

	}

}
