/*
 * Keeps a Bluetooth LE link to one bound anti-snore device, runs its command protocol and stores
 * the snore records it sends. A handler loop polls every 4 seconds and starts a scan when no link
 * is up. The scan callback connects to the bound address, and the GATT callback then discovers
 * services, enables notifications and sends a timed series of setup commands ending in a data
 * sync. Every incoming frame goes through broadcastUpdate, which dispatches on the command byte
 * and writes device settings to preferences and sync records to the detail and minute databases.
 * App broadcasts drive search, connect, sync and disconnect, and EventBus posts report status
 * back.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseService;
import com.obbetia.connect.SleepQuiet.app.db.SnoreDetailsDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.entity.DeviceModle;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.EventBusPostPower;
import com.obbetia.connect.SleepQuiet.app.utils.ByteDataConvertUtil;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.app.utils.FlyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Connection state, the adapter and the GATT handle are static and shared by every instance. The
 * handler's message codes are the only way commands reach the device, and every write goes through
 * writeRXCharacteristic.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class BluetoothService1 extends BaseService {

	private int STATUE = -1;
	private final int Scaning = 1, Connetion = 2, Sync = 3, Synced = 4;

	/**
	 * Set from the GATT callback and from the teardown paths, and read through isConnDevice;
	 * static, so other classes can check the link without a reference to the service.
	 */
	private static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	private static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Non-null from connectGatt until close() or disconDevice() clears it; the poll and the search
	 * logic treat null as "no link".
	 */
	private static BluetoothGatt mBluetoothGatt;
	/**
	 * Address of the bound device; when it is empty, the poll and the search reload it from
	 * preferences.
	 */
	private String mAddress;

	private String receivedLog = "";

	private String TAG = "BluetoothService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("yung", "蓝牙同步数据服务启动");
		registerBoradcastReceiver();
		initFileLog();
		mHandler.sendEmptyMessage(1);
		mBluetoothGatt = null;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * True only after the GATT callback has reported STATE_CONNECTED and before any path resets
	 * the state to disconnected.
	 */
	public static boolean isConnDevice() {
		return mConnectionState == BluetoothProfile.STATE_CONNECTED;
	}

	/**
	 * Besides the adapter's own state and discovery actions, the filter takes the app's command
	 * actions, each handled in mBroadcastReceiver below.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		myIntentFilter.addAction("SnoreCirclebroadcase.action.search.device");
		myIntentFilter.addAction("SnoreCirclebroadcase.stop.device");
		myIntentFilter.addAction("SnoreCirclebroadcase.conn.device");
		myIntentFilter.addAction("SnoreCirclebroadcase.conn.auto.device");
		myIntentFilter.addAction("SnoreCirclebroadcase.disconnection");
		myIntentFilter.addAction("SnoreCirclebroadcase.conn.time.auto.device");
		myIntentFilter.addAction("SnoreCirclebroadcase.data");
		myIntentFilter.addAction("SnoreCirclebroadcase.set.model");
		myIntentFilter.addAction("SnoreCirclebroadcase.fwupdata.start");
		myIntentFilter.addAction("SnoreCirclebroadcase.fwupdata.end");
		myIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		myIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		myIntentFilter.addAction("SnoreCirclebroadcase.remove.device");
		registerAppReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Hex of the last full record frame (type byte 0xA1), used to drop an immediate repeat of the
	 * same frame.
	 */
	private String oldcmd = "";

	/**
	 * 停止所有耗时操作
	 */
	private synchronized void stopService() {
		// Stops the LE scan and unregisters the receiver from the local broadcast manager.
		stopSearchBluetooth();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}


	/**
	 * Device id and product id are read once from the saved device info at the start of a sync and
	 * are stamped on every stored row.
	 */
	private String deviceId;
	private int proId = -1;

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Sync watchdog. Case 24 arms it with iskasi false, and each 0x24 frame sets
				// iskasi back to false. Every run sets iskasi true and schedules the next run in 8
				// s, so a run that still finds iskasi true means no sync frame came in the last 8
				// s.
				case 0:
					Log.i(TAG, "同步防卡死启动  iskasi" + iskasi + " isSync" + isSync);
					// Drops any extra pending watchdog message, so only the one scheduled below
					// stays queued.
					if (isSync) mHandler.removeMessages(0);
					if (iskasi && isSync) {
						isSync = false;
						iskasi = false;
						EventBus.getDefault().post("syncdataerror");
						mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
						if (mBluetoothGatt != null) {
							mBluetoothGatt.disconnect();
							mBluetoothGatt.close();
							mBluetoothGatt = null;
						}
						// Feeds a synthetic end-of-sync frame (bytes A0 24 03) into the normal
						// frame path, so the stall still ends with the minute table built and the
						// disconnect command queued.
						broadcastUpdate(new byte[]{(byte) Integer.valueOf("A0", 16).intValue(),
								(byte) Integer.valueOf("24", 16).intValue(), (byte) Integer.valueOf("03", 16).intValue()});
						Log.i(TAG, "检测到同步5s卡死重置同步状态");
					}
					mHandler.sendEmptyMessageDelayed(0, 8000);
					iskasi = true;
					break;
				// Reconnect poll. It reschedules itself first, so the early returns below skip
				// only this round and never end the loop.
				case 1:
					mHandler.sendEmptyMessageDelayed(1, 4000);
					if (TextUtils.isEmpty(mAddress)) {
						mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext);
						if (TextUtils.isEmpty(mAddress))
							return;
					}
					// Also posts the current connected or disconnected status on EventBus; it
					// returns false when the adapter is missing, off or turning on.
					if (!senBlueStatus()) return;
					// No GATT handle while the state says connected means the two are out of step.
					// Disabling the adapter makes the receiver's STATE_OFF branch turn it back on.
					if (mBluetoothGatt == null && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
						if (mBluetoothAdapter == null) {
							mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						}
						mBluetoothAdapter.disable();
					}

					// Search through message 15 when there is no handle or the link is down;
					// removing it first keeps a single search request queued.
					if (mBluetoothGatt == null) {
						mHandler.removeMessages(15);
						mHandler.sendEmptyMessage(15);
					} else if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
						mHandler.removeMessages(15);
						mHandler.sendEmptyMessage(15);
					}
					break;
				case 2:
					Dialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
					break;
				case 3:
					writeRXCharacteristic(Constants.Cmd.CMD_CLEAR);
					break;
				// Battery query every 5 minutes (300000 ms), skipped while a sync is running but
				// always rescheduled.
				case 6:
					if (!isSync)
						writeRXCharacteristic(Constants.Cmd.CMD_POWER);
					mHandler.sendEmptyMessageDelayed(6, 60 * 1000 * 5);
					break;
				case 7:
					writeRXCharacteristic(Constants.Cmd.CMD_CONN_CHECK);
					break;
				case 11:
					writeRXCharacteristic(Constants.Cmd.CMD_FW_UP);
				case 13:
					writeRXCharacteristic(Constants.Cmd.CMD_DEVICEINFO_QUERY);
					break;
				case 14:
					writeRXCharacteristic(Constants.Cmd.CMD_PRODUCT_QUERY);
					break;
				case 15:
					if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
						startSearchBluetooth();
					}
					break;
				case 16:
					// Writes the settings into the shared command array in place, at bytes 4 to 7.
					// Sensitivity is sent one higher: a stored 2 goes out as 3, masked to a byte
					// after the addition.
					byte[] cmd = Constants.Cmd.CMD_SNORSENSITIVITY;
					DeviceModle deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);

					cmd[4] = (byte) (deviceModle.getSensitivity() + 1 & 0xff);
					cmd[5] = (byte) (deviceModle.getIntensity() & 0xff);
					cmd[6] = (byte) (deviceModle.getDelayMins() & 0xff);
					cmd[7] = (byte) (deviceModle.getDelayTimes() & 0xff);
					writeRXCharacteristic(cmd);
					break;
				// Starts a sync only when none is running and the link is up, then arms the
				// watchdog in case 0.
				case 24:
					if (!isSync) {
						if (isConnDevice()) {
							writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
							isSync = true;
							iskasi = false;
							mHandler.sendEmptyMessage(0);
						}
					}
					break;
				// Asks the device to end the link, but not in the middle of a sync.
				case 26:
					if (!isSync) {
						writeRXCharacteristic(Constants.Cmd.CMD_DISCONECTION);
					}
					break;
				case 20:
					// Each field's decimal digits are parsed as hex, so the bytes come out as BCD:
					// minute 45 becomes 0x45, and the year is sent as its last two digits. The
					// shared command array is overwritten in place.
					byte[] cmdTime = Constants.Cmd.CMD_TIME;
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					cmdTime[4] = Byte.valueOf(calendar.get(Calendar.YEAR) % 2000 + "", 16);
					cmdTime[5] = Byte.valueOf((calendar.get(Calendar.MONTH) + 1) + "", 16);
					cmdTime[6] = Byte.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + "", 16);

					cmdTime[7] = Byte.valueOf(calendar.get(Calendar.HOUR_OF_DAY) + "", 16);
					cmdTime[8] = Byte.valueOf(calendar.get(Calendar.MINUTE) + "", 16);
					cmdTime[9] = Byte.valueOf(calendar.get(Calendar.SECOND) + "", 16);

					writeRXCharacteristic(cmdTime);
					break;
			}
		}

		;
	};

	/**
	 * Clearing mAddress makes the next poll or search reload the bound address. Only disconnect()
	 * is called here; the disconnected callback closes the handle.
	 */
	private synchronized void disconDevice() {
		mAddress = null;
		if (mBluetoothGatt != null) {
			senBlueStatus();
			mBluetoothGatt.disconnect();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Returns true only when an adapter exists and its state is STATE_ON. Any other state except
	 * TURNING_ON posts an error and broadcasts a request to turn Bluetooth on.
	 */
	public synchronized boolean senBlueStatus() {
		if (mBluetoothAdapter == null)
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "mBluetoothAdapter=" + mBluetoothAdapter);
			EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
			return false;
		}
		if (mBluetoothGatt == null) {
			EventBus.getDefault().post("SnoreCircledisconnectiondevice");
		}
		// Reports connected only when both the state is connected and a GATT handle exists.
		if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
			if (mConnectionState == BluetoothProfile.STATE_CONNECTED && mBluetoothGatt != null) {
				EventBus.getDefault().post("SnoreCircleconnectiondevice");
			} else {
				EventBus.getDefault().post("SnoreCircledisconnectiondevice");
			}
			return true;
		} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
			return false;
		} else {
			EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
			sendBroadcast(new Intent("SnoreCirclerequest.open.bluetooth"));
			return false;
		}
	}

	/**
	 * Length of one LE scan in milliseconds; the runnable `run` stops the scan when it runs out.
	 */
	private final int SCANTIME = 15000;
	/**
	 * True from the sync command until an end frame (0x24/0x03) or the watchdog clears it; it
	 * holds back power queries and disconnect commands.
	 */
	private boolean isSync = false;

	/**
	 * Stops any running scan, then waits 1 s and checks the adapter again before it scans for the
	 * bound address only.
	 */
	private synchronized void startSearchBluetooth() {
		if (!senBlueStatus()) return;
		stopSearchBluetooth();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!senBlueStatus()) return;
				if (TextUtils.isEmpty(mAddress)) {
					mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext);
				}
				// An invalid or empty address ends the search without scanning and clears
				// mAddress, so the next attempt reloads it from preferences.
				if (BluetoothAdapter.checkBluetoothAddress(mAddress)) {
					Log.i(TAG, "开始查找绑定设备 " + mAddress);
					mScan.resetOfBind(mAddress);
					mBluetoothAdapter.startLeScan(mScan);
					// Removing the earlier timeout first leaves a single 15-second stop pending,
					// even when searches overlap.
					mHandler.removeCallbacks(run);
					mHandler.postDelayed(run, SCANTIME);
				} else {
					mAddress = null;
					Log.i(TAG, mAddress + "不是有效地址 终止搜索");
				}
			}
		}, 1000);
	}

	/**
	 * Scan timeout: stops the scan and reports that the search ended without a device.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			stopSearchBluetooth();
			EventBus.getDefault().post("SnoreCircleresult.device.stop");
		}
	};

	private void stopSearchBluetooth() {
		if (mBluetoothAdapter != null && mScan != null) {
			mBluetoothAdapter.stopLeScan(mScan);
			Log.i(TAG, "蓝牙停止搜索");
		}
	}

	/**
	 * Connects only when no handle exists; otherwise the call does nothing. autoConnect is true,
	 * so Android keeps trying to reach the device in the background.
	 */
	private synchronized void startConnectBuletooth(BluetoothDevice device) {
		if (mBluetoothGatt == null) {
			Log.e(TAG, "mBluetoothGatt == null 重新简历");
			mBluetoothGatt = device.connectGatt(mContext, true, back);
		} else {
			Log.e(TAG, "mBluetoothGatt ！= null 关闭重来");
		}
	}


	/**
	 * Callbacks run on a Binder thread, not the main thread. They update the shared state, and the
	 * follow-up commands go through mHandler.
	 */
	BluetoothGattCallback back = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The new state is stored before senBlueStatus, so the status event it posts already
			// reflects this change.
			mConnectionState = newState;
			Log.i(TAG, "mConnectionState= " + mConnectionState + " bc:");
			Log.i(TAG, "mBluetoothGatt= " + gatt);
			senBlueStatus();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (gatt != null) {
					// Waits 300 ms after connecting before it discovers services. An exception
					// here is swallowed, and discovery then never starts for this link.
					try {
						Thread.sleep(300);
						gatt.discoverServices();
					} catch (Exception e) {
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Tears down the shared handle and marks the state disconnected, then asks the
				// handler to search again at once.
				close();
				gatt.close(); // also a link that disconDevice already let go of
				Log.i(TAG, "mBluetoothGatt= " + gatt + "断开了");
				mHandler.removeMessages(15);
				mHandler.sendEmptyMessage(15);
				sendBroadcast(new Intent("SnoreCirclebroadcase.disconnection"));
			}
		}

		;

		// Only successful discovery continues the setup. On failure it only logs, and the link
		// stays up without notifications or commands.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			senBlueStatus();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				enableTXNotification();
				Log.i(TAG, gatt + " 连接成功: " + mAddress);
				sendBroadcast(new Intent("SnoreCircleconnection.success"));
				if (isclear) {
					Log.i(TAG, "执行清空密令");
					isclear = false;
				}
				// The commands go out 0.5 to 1 s apart: connection check, device info, the power
				// loop, settings, clock, product info, then sync. Android's GATT client takes one
				// pending operation at a time, so writes sent too close together are refused.
				mHandler.sendEmptyMessageDelayed(7, 800);
				mHandler.sendEmptyMessageDelayed(13, 1000);
				mHandler.sendEmptyMessageDelayed(6, 1500);
				mHandler.sendEmptyMessageDelayed(16, 2000);
				mHandler.sendEmptyMessageDelayed(20, 2500);
				mHandler.sendEmptyMessageDelayed(14, 3000);
				mHandler.sendEmptyMessageDelayed(24, 4000);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		;

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(characteristic.getValue());
			}
		}

		;

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(characteristic.getValue());
		}

		;
	};

	/**
	 * Device replies arrive on the TX characteristic. Notifications must be switched on both
	 * locally and in its CCCD descriptor before onCharacteristicChanged fires.
	 */
	public void enableTXNotification() {
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
		if (RxService == null) {

			return;
		}
		BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(Constants.Uuid.TX_CHAR_UUID);
		if (TxChar == null) {

			return;
		}
		mBluetoothGatt.setCharacteristicNotification(TxChar, true);

		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(Constants.Uuid.CCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	private FileOutputStream fouts;

	/**
	 * Logs the frame as hex to the sync log file and stdout, then writes it to the RX
	 * characteristic. A missing service or characteristic closes the whole link, and the poll
	 * reconnects later.
	 */
	public void writeRXCharacteristic(byte[] value) {

		if (mBluetoothGatt == null) {
			Log.e(TAG, "下发失败检测到mBluetoothGatt=null");
			return;
		}
		BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
		// Hex text of the outgoing bytes, two uppercase digits per byte, e.g. {0xA0, 0x24} becomes
		// "A024".
		StringBuilder stringBuilder = new StringBuilder(value.length);
		for (byte byteChar : value)
			stringBuilder.append(String.format("%02X", byteChar));

		try {
			if (fouts == null) {
				initFileLog();
			}
			if (fouts != null) { // no log file (no storage): Logcat only
				fouts.write(("下发：" + stringBuilder.toString() + "--").getBytes());
				fouts.flush();
			}
		} catch (IOException e) {
			System.out.println("输出日志错误");
		}
		System.out.println("下发：" + stringBuilder.toString());
		if (mBluetoothGatt == null) {
			close();
			return;
		}
		if (RxService == null) {
			close();
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(Constants.Uuid.RX_CHAR_UUID);
		if (RxChar == null) {
			close();
			return;
		}
		RxChar.setValue(value);
		// Only the result of queuing the write is logged; the device's reply comes back through
		// broadcastUpdate.
		boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
		Log.d(TAG, "write TXchar - status=" + status);
	}

	private SnoreDetailsDB sddb;
	/**
	 * Formats the Datadate timestamp on the start and end marker rows.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Opens a new log file in the sync log folder, named by the current time as yyMMddHHmmss.txt.
	 * It runs at creation and again whenever fouts is null, so a failed open is retried on the
	 * next logged frame.
	 */
	private void initFileLog() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			File dir = new File(FileUtils.getSyncLogPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, (sdf.format(new Date()) + ".txt"));
			if (!file.exists()) {
				file.createNewFile();
			}
			fouts = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private byte[] datas = null;

	/**
	 * Handles one frame from the device. Byte 1 is the command code and byte 2 the status or
	 * sub-type. Empty or null frames are ignored.
	 */
	private void broadcastUpdate(final byte[] data) {
		String hex = "";
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X", byteChar));
			hex += stringBuilder.toString();
			receivedLog += hex + "--";
		} else {
			return;
		}
		Log.i(TAG, hex += "");
		try {
			if (fouts == null) {
				initFileLog();
			}
			if (fouts != null) { // no log file (no storage): Logcat only
				fouts.write((hex + "--").getBytes());
				fouts.flush();
			}
		} catch (IOException e) {
			System.out.println("输出日志错误");
		}
		// Battery reply: byte 4 is the level, read as unsigned. It is saved and also sent out on
		// EventBus and as a broadcast.
		if (data[1] == (byte) 0x17) {
			int power = data[4] & 255;
			Log.i(TAG, power + "电池");
			SharedPreferencesUtils.saveBluetoothPower(mContext, power);
			EventBus.getDefault().post(new EventBusPostPower(power));
			sendBroadcast(new Intent("SnoreCirclebroadcase.power"));
		} else if (data[1] == (byte) 0x13) {
			System.out.println("设备信息:" + hex);
			String fwversion = "";
			String fw1 = ByteDataConvertUtil.to16String(data, 4, 2);
			// Each piece of the hex text gets a dot after it, and the last dot is then removed.
			String[] fw =fw1.split("");
			for (int i = 0; i < fw.length; i++) {
				fwversion += fw[i] + ".";
			}
			if(fwversion.length()>0){
				fwversion = fwversion.substring(0, fwversion.length() - 1);
			}
			String device_id = ByteDataConvertUtil.to16String(data, 8, 8);
			Deviceinfor inform = new Deviceinfor();
			String hwversions = "";
			String hw1 = ByteDataConvertUtil.to16String(data, 6, 2);
			String[] hw =hw1.split("");
			for (int i = 0; i < hw.length; i++) {
				hwversions += hw[i] + ".";
			}
			if(hwversions.length()>0){
				hwversions = hwversions.substring(0, hwversions.length() - 1);
			}
			inform.setFwversion(fwversion);
			inform.setHwversions(hwversions);
			inform.setDevice_id(device_id);
			SharedPreferencesUtils.saveDeviceInfor(mContext, inform);
		} else if (data[1] == (byte) 0x24) {

			// Any sync frame proves the transfer is alive, so the watchdog's stall flag is
			// cleared.
			iskasi = false;
			// Sync start: the current last detail id is saved as the point after which this sync's
			// rows begin. The watchdog restarts and a marker row is stored with stop level -2.
			if (data[2] == (byte) 0x01) {
				if (sddb == null) {
					sddb = new SnoreDetailsDB(mContext);
				}
				int maxid = sddb.getLastId();
				SharedPreferencesUtils.saveLastSyncDataId(mContext, maxid);
				EventBus.getDefault().post("autosyncdatastart");
				System.out.println();
				if (proId <= 0) {
					Deviceinfor inform = SharedPreferencesUtils.getDeviceInfor(mContext);
					proId = inform.getProId();
					deviceId = inform.getDevice_id();
				}
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = SharedPreferencesUtils.getDeviceInfor(mContext).getDevice_id();
				}

				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(0);

				if (data.length >= 0) {
					SnoreDetails details = new SnoreDetails();
					Date dateTime = FlyUtil.convertDateByByte(data);
					if (dateTime != null) {
						int minute = FlyUtil.getMinuteByDate(dateTime);
						// A minute value under 720 files the row under the day before the frame's
						// date, so a night that crosses midnight stays under one record date.
						if (minute < 720) {
							details.setRecordDate(DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(dateTime, -1)));
						} else {
							details.setRecordDate(DateUtil.toDateYYYYMMDD(dateTime));
						}
						details.setMinute(minute);
					}
					details.setStopLevel(-2);
					details.setSource(ByteDataConvertUtil.BinToInt(data, 4, 2));
					details.setUpflag(0);
					details.setCmdstr(hex);
					details.setClientype(1);
					details.setUpflag(0);
					details.setProid(proId);
					details.setDeviceid(deviceId);
					details.setDatadate(sdf.format(new Date()));
					sddb.saveSnoreDatetail(details);
					Log.i(TAG, data[4] + "");
				}
			} else if (data[2] == (byte) 0x03) {
				// Sync end: it clears the sync flag, stops the watchdog and queues the disconnect
				// command. It then turns the detail rows after the saved id into minute rows
				// through SleepAlgorithm, and stores an end marker with source 65535.
				isSync = false;
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(26, 0);
				sendBroadcast(new Intent("SnoreCirclebroadcase.data.end"));
				EventBus.getDefault().post("SnoreCircledata_complete");
				Log.i(TAG, "收到详情表数据插入完毕通知 开始插入分钟表");
				SharedPreferencesUtils.saveLastSyncData(mContext);
				int id = SharedPreferencesUtils.getLastSyncId(mContext);
				// -1 means no start id was saved, and the minute table and end marker are then
				// skipped.
				if (id == -1) {
					return;
				}

				if (sddb == null) {
					sddb = new SnoreDetailsDB(mContext);
				}
				SnoreMinuteDB smdb = new SnoreMinuteDB(mContext);
				int dtid = sddb.getLastMinuteId(id);
				List<SnoreMinute> list = sddb.getSnoreMinuteList(dtid);
				if (list != null) {
					new SleepAlgorithm().sleepAlgorithm(list);
					smdb.saveSnoreMinuteList(list);
				}

				SnoreDetails details = new SnoreDetails();
				Date dateTime = FlyUtil.convertDateByByte(data);
				if (dateTime != null) {
					int minute = FlyUtil.getMinuteByDate(dateTime);
					if (minute < 720) {
						details.setRecordDate(DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(dateTime, -1)));
					} else {
						details.setRecordDate(DateUtil.toDateYYYYMMDD(dateTime));
					}
					details.setMinute(minute);
				}
				details.setStopLevel(-2);
				details.setUpflag(0);
				details.setCmdstr(hex);
				details.setSource(65535);
				details.setClientype(1);
				details.setUpflag(0);
				details.setProid(proId);
				details.setDeviceid(deviceId);
				details.setDatadate(sdf.format(new Date()));
				sddb.saveSnoreDatetail(details);
				Log.i(TAG, "分钟表插入完毕 共插入完成");
			} else if (data[2] == (byte) 0x02) {
				// Record frame: type byte 8 value 0xA1 is a full record, checked against the
				// previous frame and against stored command text. 0xA0 (160) is a short sound-only
				// record, stored without those checks.
				if ((data[8] & 0xff) == 0xa1) {
					if (hex.equals(oldcmd)) {
						System.out.println("接受到重复数据已经过滤");
						return;
					} else {
						oldcmd = hex;
					}
					if (sddb == null) {
						sddb = new SnoreDetailsDB(mContext);
					}
					if (sddb.queryExist(hex)) {
						Log.i(TAG, "止鼾器传递了重复数据");
						return;
					}
					saveSnore(hex, data, true);
				} else if ((data[8] & 0xff) == 160) {
					saveSnore(hex, data, false);
				}
			}
		} else if (data[1] == (byte) 0x25) {
			// Clear reply: only logged.
			if (data[2] == (byte) 0x00) {
				Log.i(TAG, "清空了止鼾器所有数据");
			}
		} else if (data[1] == (byte) 0x12) {
			// Connection check reply: status 1 means the device refused, and the link is dropped.
			if (data[2] == (byte) 0x00) {
				Log.i(TAG, "蓝牙连接确认成功");
			} else if (data[2] == (byte) 0x01) {
				Log.i(TAG, "蓝牙连接确认失败");
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				disconDevice();
			}
		} else if (data[1] == (byte) 0x11) {
			if (data[2] == (byte) 0x00) {
				Log.i(TAG, "固件准备升级成功");
			} else if (data[2] == (byte) 0x01) {
				Log.i(TAG, "电量过低,失败，电量低于20%时无法升级，返回电量过低");
			} else {
				Log.i(TAG, "固件升级未知错误data[2]" + data[2]);
			}
		} else if (data[1] == (byte) 0x14) {
			// Product reply: a date text built from bytes 4 to 7 is saved.
			if (data[2] == (byte) 0x00) {
				String product = product(data);
				SharedPreferencesUtils.saveDeviceInforofDate(mContext, product);
			}

		} else if (data[1] == (byte) 0x16) {
			if (data[2] == (byte) 0x00) {
				DeviceModle deviceModel = new DeviceModle();
				// Settings read back from the device: bytes 4 to 6 are required, and byte 7 is
				// used only when the frame has it.
				deviceModel.setSensitivity(data[4] & 255);
				deviceModel.setIntensity(data[5] & 255);
				deviceModel.setDelayTimes(data[6] & 255);
				if (data.length > 7)
					deviceModel.setDelayMins(data[7] & 255);
				SharedPreferencesUtils.saveDeviceModel(mContext, deviceModel);
				Log.i(
						TAG,
						" sen:" + deviceModel.getSensitivity() + " in"
								+ deviceModel.getIntensity() + "delayMins"
								+ deviceModel.getDelayMins() + " delayTimes"
								+ deviceModel.getDelayTimes());
			}

		} else if (data[1] == (byte) 0x18) {
			if (data[2] == (byte) 0x00) {
				Log.i(TAG, "时间设置成功");
			}
		} else {
			if (data[1] == (byte) 0x14) {
				if (data[2] == (byte) 0x00) {
					StringBuilder sb = new StringBuilder();
					sb.append(data[3] & 0xFF).append(data[4] & 0xFF);
					Integer i = Integer.valueOf(sb.toString());
					int vendor_id = i & 255;
					SharedPreferencesUtils.saveProductInfor(mContext, vendor_id + "");
					Log.i(TAG, "设备信息厂商信息" + vendor_id);
				}
			}
		}
	}

	private boolean iskasi = false;
	private boolean isclear = false;

	/**
	 * Builds year-month-day text from bytes 4 to 7. A frame shorter than 8 bytes throws inside the
	 * try, and the default date text is returned.
	 */
	private String product(byte[] data) {
		String date = "2015-12-25";
		try {
			String year = (data[4] & 255) + (data[5] & 255) + "";
			String month = (data[6] & 255) + "";
			String day = (data[7] & 255) + "";
			date = year + "-" + month + "-" + day;
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Builds one detail row from a record frame. isrecord true means a full 0xA1 frame with all
	 * sensor fields; false means a short frame that stores only sound, with stop level -1.
	 */
	private void saveSnore(String hex, byte[] data, boolean isrecord) {
		SnoreDetails details = new SnoreDetails();
		Date dateTime = FlyUtil.convertDateByByte(data);
		if (data != null) {
			int minute = FlyUtil.getMinuteByDate(dateTime);
			if (minute < 720) {
				details.setRecordDate(DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(dateTime, -1)));
			} else {
				details.setRecordDate(DateUtil.toDateYYYYMMDD(dateTime));
			}
			details.setMinute(minute);
		}
		DeviceModle model = SharedPreferencesUtils.getDeviceModel(mContext);
		int delaytimes = model.getDelayTimes();
		// Delay state comes from the saved settings, with -1 (not set) stored as 0.
		details.setDelayState(delaytimes == -1 ? 0 : delaytimes);
		details.setClientype(1);
		details.setUpflag(0);
		details.setProid(proId);
		details.setCmdstr(hex);
		details.setDatadate(DateUtil.toDateYYYYMMDDhhmmss(dateTime));
		// Byte 16 is a bit field, turned into 8 binary digits. For example 0x05 gives "101", which
		// the format pads to "00000101". Digit 0 is the top bit, digit 1 the anti-snore state, and
		// digits 2 to 3 the source.
		String integer = Integer.toBinaryString(Integer.valueOf(String.format("%02X", data[16]), 16));
		if (integer.equals("0")) {
			integer = "00000000";
		}
		if (integer.length() < 8) {
			DecimalFormat df = new DecimalFormat("00000000");
			integer = df.format(Integer.valueOf(integer));
		}
		Log.i(TAG, data[16] + "-" + integer);
		// Source is bits 5 to 4 of byte 16; in "00110000" they are "11", giving 3.
		details.setSource(Integer.valueOf(integer.substring(2, 4), 2));
		details.setDeviceid(deviceId);
		if (isrecord) {
			details.setEng(data[14] & 255);
			details.setAnitsnoreSta(Integer.valueOf(integer.substring(1, 2), 2));

			int stopLevel = ByteDataConvertUtil.BinToInt(data, 12, 1);
			int one = Integer.valueOf(integer.substring(0, 1), 2);
			// When the top bit is set but byte 12 gives no positive level, the level is forced to
			// 100. Any positive level marks the row as snore.
			if (one == 1 && stopLevel <= 0) {
				stopLevel = 100;
			}
			details.setStopLevel(stopLevel);
			if (stopLevel > 0)
				details.setSnore(1);
			else {
				details.setSnore(0);
			}
			details.setPeak(data[13] & 255);
			details.setRatio(data[15] & 255);
			// Sound is byte 9 scaled by 3 plus 420, so a raw 10 gives 450.
			details.setSound((data[9] & 255) * 3 + 420);
			details.setPosture(data[10] & 255);
			details.setGsensor(data[11] & 255);
		} else {
			details.setStopLevel(-1);
			details.setSound((data[9] & 255) * 3 + 420);
		}

		if (sddb == null) {
			sddb = new SnoreDetailsDB(mContext);
		}
		sddb.saveSnoreDatetail(details);
	}

	/**
	 * Turns adapter state changes and app command broadcasts into searches, handler messages or
	 * disconnects.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Adapter back on triggers an auto-connect, and adapter off is turned back on. Any
			// in-between state marks the link disconnected.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_ON) {
					sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
				} else if (state == BluetoothAdapter.STATE_OFF) {
					if (mBluetoothAdapter != null) {
						mBluetoothAdapter.enable();
					}
				} else {
					mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) { // 本次搜索开始
				Log.i(TAG, "本次搜索开始");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 本次搜索完成
				Log.i(TAG, "本次搜索完成");
			} else if ("SnoreCirclebroadcase.action.search.device".equals(action)) { // 设备搜索进入
				startSearchBluetooth();
			} else if ("SnoreCirclebroadcase.stop.device".equals(action)) { // 设备结束搜索
				// Scaning equals 1, the poll loop's message code, so this stops the 4-second
				// reconnect loop; only onCreate posts message 1 again.
				mHandler.removeMessages(Scaning);
				stopSearchBluetooth();
				close();
			} else if ("SnoreCirclebroadcase.conn.device".equals(action)) { // 设备连接
				// A manual connect takes the target address from the "obj" extra instead of
				// preferences and sets isclear before searching.
				mAddress = intent.getStringExtra("obj");
				isclear = true;
				startSearchBluetooth();
			} else if ("SnoreCirclebroadcase.conn.auto.device".equals(action)) { // 设备自动连接
				if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
					startSearchBluetooth();
				} else {
					// Already connected, so it starts a sync after 1.5 s instead of searching.
					mHandler.sendEmptyMessageDelayed(24, 1500);
				}
			} else if ("SnoreCirclebroadcase.data".equals(action)) {
				if (senBlueStatus()) {
					mHandler.sendEmptyMessageDelayed(24, 1500);
				}
			} else if ("SnoreCirclebroadcase.disconnection".equals(action)) {// 设备断开
				disconDevice();
			} else if ("SnoreCirclebroadcase.set.model".equals(action)) {// 设备模式设置
				mHandler.sendEmptyMessageDelayed(16, 1000);
			} else if ("SnoreCirclebroadcase.fwupdata.start".equals(action)) {// 固件升级开始
				// A firmware update start drops the link and stops scanning. The end broadcast
				// below asks for an auto-connect again.
				disconDevice();
				stopSearchBluetooth();
			} else if ("SnoreCirclebroadcase.fwupdata.end".equals(action)) {// 固件升级结束
				sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
			} else if ("SnoreCirclebroadcase.remove.device".equals(intent.getAction())) {// 解绑设备
				stopSearchBluetooth();
				disconDevice();
			}
		}
	};

	/**
	 * 关闭蓝牙
	 */
	public synchronized void close() {
		// Any exception from disconnect or close is swallowed, so the handle and state are still
		// reset when the call throws late.
		try {
			if (mBluetoothGatt != null) {
				Log.w(TAG, "  mBluetoothGatt closed~~");
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		} catch (Exception e) {

		}
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.clearCaches();
		// Stops the poll loop and queued searches before closing the link, so neither can
		// reconnect after destroy. The log file is flushed and closed last.
		mHandler.removeMessages(1);
		mHandler.removeMessages(15);
		close();
		unregisterReceiver(mBroadcastReceiver);
		System.out.println("后台服务停止");
		try {
			if (fouts != null) {
				fouts.flush();
				fouts.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scan callback. The base class is assumed to tell the bound address apart from other devices
	 * and to flag firmware-update mode.
	 */
	private Dev_LeScanCallback mScan = new Dev_LeScanCallback() {

		// Every scanned device is posted on EventBus, for example for a device picker.
		protected void onLeScanAll(BluetoothDevice device) {
			Log.i(TAG, device.getName() + ":" + device.getAddress());
			EventBus.getDefault().post(device);
		}

		// Bound device found: the scan stops first. In firmware-update mode it only shows a
		// message and saves a fixed name. Otherwise it saves another name and connects.
		@Override
		protected void onLeScanABind(final BluetoothDevice device,
									 boolean isDfu) {
			stopSearchBluetooth(); // 停止搜索
			if (isDfu) {
				showText(getString(R.string.dfu));
				SharedPreferencesUtils.saveBluetoothName(mContext, "CYBE");
			} else {
				SharedPreferencesUtils.saveBluetoothName(mContext, "VVFLY");
				// The connect is posted to mHandler, so connectGatt runs on the handler's thread
				// and not inside the scan callback.
				mHandler.post(new Runnable() {
					public void run() {
						startConnectBuletooth(device); // 开始连接
					}
				});
			}
		}
	};

}
