/*
 * Runs as a background service that finds, connects to and talks with a Bluetooth LE anti-snore
 * device, then turns the records it syncs into database rows and per-night statistics. Control
 * enters through app broadcasts (mBroadcastReceiver, also fed by onStartCommand) and through
 * mHandler message codes, which write command frames via writeRXCharacteristic. Device replies
 * arrive on the GATT callback and are parsed in broadcastUpdate, which queues the next handler
 * message. After connect the steps run in order: check (12), time (18), power (17), settings (16),
 * device info (13), product info (14), then either clear (25) or sync (24). Connection state, sync
 * flags, the GATT handle and the DB helpers are fields shared by every path; handler message 1
 * re-arms itself every 18 s as a reconnect watchdog.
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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseService;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.db.SnoreDetailsDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.DeviceModle;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;
import com.obbetia.connect.SleepQuiet.app.entity.EventBusAntiSnoreLevel;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.EventBusPostPower;
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
import com.obbetia.connect.SleepQuiet.app.utils.AppUtils;
import com.obbetia.connect.SleepQuiet.app.utils.ByteDataConvertUtil;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.app.utils.FlyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 蓝牙打鼾防治仪的关键程序
 * 
 */
public class BluetoothService extends BaseService {

	/**
	 * Logcat tag for most messages; TAG1 is used only for the thread-name traces.
	 */
	private String TAG = BluetoothService.class.getSimpleName();

	private String TAG1 = "Thread"; // Thread

	/**
	 * Length of one LE scan in milliseconds (15 s); the Runnable run stops the scan when it
	 * expires.
	 */
	private int SCANTIME = 1000 * 15;

	/**
	 * Sync stall flag: each tick of handler message 0 sets it, and every 0x24 frame clears it, so
	 * two ticks with no sync reply in between count as a stall.
	 */
	private boolean iskasi = false; // 防卡死
	private boolean isclear = false; // 是否要清除数据
	private boolean isOpenBlutooth = false;// 是否要开启蓝牙
	private boolean isScaning = false;// 是否搜索中

	/**
	 * While true, startSearchBluetooth returns at once, so no scan or connect starts during a
	 * firmware update.
	 */
	private boolean isupdata = false; // 升级开启了的 就不要去搜索蓝牙了

	private boolean isbind = false;// 是否绑定设备

	/**
	 * While true, a connection-check reply (0x12) does not start the time, power and settings
	 * chain.
	 */
	private boolean isSetting = false;// 是否处于设置界面

	/**
	 * Static so the static isConnDevice can read it without a service instance; it holds the last
	 * BluetoothProfile state from the GATT callback and is forced to DISCONNECTED by close and by
	 * failed checks.
	 */
	private static int mConnectionState = 0; // 连接状态
	private BluetoothAdapter mBluetoothAdapter; // 蓝牙适配器
	private BluetoothGatt mBluetoothGatt; // 蓝牙连接
	private String mAddress;// 绑定mac地址
	private String deviceId;// deviceId

	DeviceModle deviceModle;
	boolean isfirst;
	boolean isnext;

	/**
	 * 返回当前是否是连接状态
	 * 
	 * @return
	 */
	public static boolean isConnDevice() {
		// True only for STATE_CONNECTED; it does not check that a GATT handle exists.
		return mConnectionState == BluetoothProfile.STATE_CONNECTED;
	}

	/**
	 * 正在同步数据
	 */
	private static boolean isSync = false;

	/**
	 * 判断当前是否处于正在同步数据的状态 true:同步中 false:脱离同步
	 * 
	 * @return
	 */
	public static boolean isSync() {
		// Set when handler message 24 starts a sync or a record frame arrives; cleared by the end
		// frame, the abort frame and the stall watchdog.
		return isSync;
	}

	/**
	 * Handler created without a Looper, so it binds to the thread that builds the service; every
	 * message code below runs on that thread in queue order.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Stall watchdog: re-posts itself every 3 s. Example: a tick at 0 s sets iskasi; if no
			// 0x24 frame clears it by the 3 s tick, the sync is ended and a reset frame is fed
			// back in.
			case 0:
				Log.i(TAG, "同步防卡死启动  iskasi" + iskasi + " isSync" + isSync);
				if (isSync) {
					// Drops any other pending tick so that, after the re-post below, only one
					// watchdog tick is queued.
					mHandler.removeMessages(0);
				}
				if (iskasi && isSync) {// 同步卡死的对象
					isSync = false;
					iskasi = false;
					EventBus.getDefault().post("syncdataerror");
					isnext = true;
					printLog("five-second sync card Need to reset");
					// Feeds a frame into broadcastUpdate as if the device sent it: command 0x24,
					// status 0x03, byte 0x08; while connected that branch resends the sync command
					// instead of closing the sync.
					broadcastUpdate(new byte[] { Integer.valueOf("A0", 16).byteValue(),
							Integer.valueOf("24", 16).byteValue(), Integer.valueOf("03", 16).byteValue(),
							Integer.valueOf("8", 16).byteValue() });
				}

				mHandler.sendEmptyMessageDelayed(0, 1000 * 3);
				iskasi = true;
				break;
			// Reconnect watchdog: it schedules its next run first, so it keeps running even when
			// the early returns below are taken.
			case 1:
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 1000 * 18);

				// With no address in memory or in preferences there is no bound device, and the
				// watchdog does nothing this round.
				if (TextUtils.isEmpty(mAddress)) { // 查找保存的默认mac地址
					mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext); // 获取默认MAC地址

					if (TextUtils.isEmpty(mAddress)) {
						return;
					}
				}

				if (!senBlueStatus()) {// 蓝牙开启失败
					return;
				}

				// State says connected but no GATT handle exists; turning the adapter off with
				// isOpenBlutooth set makes the STATE_OFF broadcast turn it back on, and STATE_ON
				// then asks for auto-connect.
				if (mBluetoothGatt == null && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
					if (mBluetoothAdapter == null) {
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					}
					isOpenBlutooth = true;
					mBluetoothAdapter.disable();
				}
				// Search (message 15) is queued when there is no handle or the handle reports
				// disconnected; removing first keeps at most one queued.
				if (mBluetoothGatt == null) {
					mHandler.removeMessages(15);
					mHandler.sendEmptyMessage(15);
				} else {
					if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
						mHandler.removeMessages(15);
						mHandler.sendEmptyMessage(15);
					}
				}
				break;
			// Scans only when fully idle: disconnected and no GATT handle.
			case 15:
				if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED && mBluetoothGatt == null) {
					// 绑定mac地址后断开连接
					startSearchBluetooth();
				}

				break;
			// Settings frame: bytes 4 to 7 are written into the array held by the constant itself,
			// so later users of that constant see the last values sent.
			case 16:
				byte[] sctemp = Constants.Cmd.CMD_SNORSENSITIVITY;
				DeviceModle deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);
				sctemp[4] = (byte) (deviceModle.getSensitivity() & 0xFF);
				// Intensity goes out one higher than stored; the 0x16 reply subtracts one again,
				// so stored 2 is sent as 3 and read back as 2.
				sctemp[5] = (byte) ((deviceModle.getIntensity() + 1) & 0xFF);
				sctemp[6] = (byte) (deviceModle.getDelayTimesValue() & 0xFF);
				sctemp[7] = (byte) (deviceModle.getDelayMinsValue() & 0xFF);
				printLog("\n set=sen:" + sctemp[4] + " in:" + sctemp[5] + " delayMins:" + sctemp[7] + " delayTimes:"
						+ sctemp[6]);
				writeRXCharacteristic(sctemp);
				break;
			// Power query is skipped during a sync so it does not interleave with sync frames.
			case 17:
				if (!isSync()) {
					writeRXCharacteristic(Constants.Cmd.CMD_POWER); // 读取电量信息
				}
				mHandler.removeMessages(6);
				mHandler.sendEmptyMessageDelayed(6, 1000 * 60 * 5);
				break;
			// Time frame: each field's decimal digits are parsed as hex, so the byte reads like
			// the number. Example: hour 23 gives "23", parsed base 16 as 0x23 (35); minute 59
			// gives 0x59 (89), which still fits a signed byte.
			case 18:
				byte[] temp = Constants.Cmd.CMD_TIME;
				Calendar now = Calendar.getInstance(Locale.CHINA);
				// Only the last two digits of the year are sent, as the remainder after 2000.
				int number = now.get(Calendar.YEAR) % 2000;// 获取当前年
				temp[4] = Byte.valueOf(number + "", 16);
				temp[5] = Byte.valueOf((now.get(Calendar.MONTH) + 1) + "", 16);
				temp[6] = Byte.valueOf(now.get(Calendar.DAY_OF_MONTH) + "", 16);
				temp[7] = Byte.valueOf(now.get(Calendar.HOUR_OF_DAY) + "", 16);
				temp[8] = Byte.valueOf(now.get(Calendar.MINUTE) + "", 16);
				temp[9] = Byte.valueOf(now.get(Calendar.SECOND) + "", 16);

				writeRXCharacteristic(temp);

				break;
			case 11:
				writeRXCharacteristic(Constants.Cmd.CMD_FW_UP);
				break;
			case 12:
				writeRXCharacteristic(Constants.Cmd.CMD_CONN_CHECK);// 连接检测
				break;
			case 13:
				writeRXCharacteristic(Constants.Cmd.CMD_DEVICEINFO_QUERY);
				break;
			case 14:
				writeRXCharacteristic(Constants.Cmd.CMD_PRODUCT_QUERY);
				break;
			// Shows an empty system-alert dialog; that window type needs the overlay permission.
			case 2:
				Dialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				break;
			// Starts a sync only when connected and not already syncing, records the last details
			// row id for the log, and starts the stall watchdog.
			case 24:
				if (!isSync() && isConnDevice()) {// 当前是连接的情况 才同步
					writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);// 开始同步数据
					if (sddb == null) {
						sddb = new SnoreDetailsDB(mContext);
					}
					lastid = sddb.getLastId();
					isSync = true;
					iskasi = false;
					mHandler.sendEmptyMessage(0);
				}
				break;
			case 25:
				writeRXCharacteristic(Constants.Cmd.CMD_CLEAR);// 清除数据
				break;
			case 26:
				writeRXCharacteristic(Constants.Cmd.CMD_DISCONNERION);// 断开连接
				break;
			}
		}
	};

	/**
	 * 关键广播处理
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions arrive both as real broadcasts and as start intents passed in by
			// onStartCommand.
			final String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
			// Clearing isScaning first makes startSearchBluetooth run even if a scan was marked as
			// running.
			case "SnoreCirclebroadcase.action.search.device":// 开启搜索设备
				isScaning = false;
				startSearchBluetooth();
				break;
			case "SnoreCirclebroadcase.stop.device":// 停止所有操作
				mHandler.removeMessages(1);
				stopSearchBluetooth();// 停止搜索
				close();// 关闭连接
				break;
			// Binding a new device: isclear makes the 0x14 reply send a clear command instead of a
			// sync.
			case "SnoreCirclebroadcase.conn.device":// 根据当前搜索到的设备连接
				isclear = true;// 绑定设备时，就清除后台数据
				isbind = true;// 绑定设备
				startSearchBluetooth();
				break;
			// Already connected means no search is needed, so a sync is queued in 300 ms instead.
			case "SnoreCirclebroadcase.conn.auto.device":// 连接绑定设备

				if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) { // 没有连接才搜索蓝牙
					startSearchBluetooth();
				} else {
					mHandler.sendEmptyMessageDelayed(24, 300);
				}
				break;
			case "SnoreCirclebroadcase.data": // 开始同步数据
				if (senBlueStatus()) { // 判断是否有开启蓝牙
					mHandler.sendEmptyMessageDelayed(24, 300);
				}
				break;
			case "SnoreCirclebroadcase.disconnection":// 断开当前有关联的设备
				disconDevice();
				break;
			case "SnoreCirclebroadcase.set.model":// 设置鼾声灵敏度,延时
				mHandler.sendEmptyMessageDelayed(16, 300);
				break;
			// Drops the device and scan; isupdata then blocks later searches until the end action
			// arrives.
			case "SnoreCirclebroadcase.fwupdata.start":// isupdata=true 升级软件时停止其他操作
				isupdata = true;
				disconDevice();
				stopSearchBluetooth();
				break;
			case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
				Log.i(TAG, "本次搜索开始");
				break;
			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
				Log.i(TAG, "本次搜索完成");
				break;
			case "SnoreCirclebroadcase.fwupdata.end":// isupdata=fasle 升级软件完成
				isupdata = false;
				sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
				break;
			// STATE_ON asks for auto-connect; STATE_OFF turns the adapter back on only after
			// message 1 turned it off; the turning states mark the link disconnected.
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_ON:// 蓝牙已打开 连接绑定设备
					sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
					break;
				case BluetoothAdapter.STATE_OFF:// 主动重启蓝牙时重新打开
					if (isOpenBlutooth && mBluetoothAdapter != null) {
						mBluetoothAdapter.enable();
					}
					break;
				default:
					mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
					break;
				}
				break;
			case "SnoreCirclebroadcase.remove.device":// 当前组件被删除
				stopSearchBluetooth();
				disconDevice();
				break;
			case "SnoreCirclebroadcase.set.disconnection": // 断开当前有关联的设备
				mHandler.sendEmptyMessageDelayed(26, 0); // 结束同步没有操作后断开当前同步
				break;
			case "SnoreCirclebroadcase.setting": // 设置界面
				isSetting = true;
				break;
			case "SnoreCirclebroadcase.settingout": // 结束设置界面
				isSetting = false;
				mHandler.sendEmptyMessageDelayed(26, 0); // 结束同步没有操作后断开当前同步
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("yung", "蓝牙同步数据服务启动");
		registerBoradcastReceiver(); // 注册广播接收器
		EventBus.getDefault().register(this);
		mHandler.sendEmptyMessage(1);
		mBluetoothGatt = null; // 清空原数据

		super.onCreate();
	}

	/**
	 * 第一次接进来的信息
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		if (intent != null) {
			// Starting the service with an action has the same effect as sending that broadcast.
			mBroadcastReceiver.onReceive(mContext, intent); // 按广播处理传入的参数
		}
		// Loads and caches the last sync date from the details table before any sync needs it.
		getLastDate();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {

		// Every action handled in onReceive is registered here, plus one action that has no case
		// and falls to the default branch.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("SnoreCirclebroadcase.action.search.device");
		filter.addAction("SnoreCirclebroadcase.stop.device");
		filter.addAction("SnoreCirclebroadcase.conn.device");
		filter.addAction("SnoreCirclebroadcase.conn.auto.device");
		filter.addAction("SnoreCirclebroadcase.disconnection");
		filter.addAction("SnoreCirclebroadcase.conn.time.auto.device");
		filter.addAction("SnoreCirclebroadcase.data");
		filter.addAction("SnoreCirclebroadcase.set.model");
		filter.addAction("SnoreCirclebroadcase.fwupdata.start");
		filter.addAction("SnoreCirclebroadcase.fwupdata.end");
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction("SnoreCirclebroadcase.remove.device");
		filter.addAction("SnoreCirclebroadcase.set.disconnection");

		filter.addAction("SnoreCirclebroadcase.setting");
		filter.addAction("SnoreCirclebroadcase.settingout");
		registerAppReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * 停止服务时，注销所有的有关
	 */
	private synchronized void stopService() {
		// Called when the phone lacks BLE support; it stops scanning and unregisters from the
		// local broadcast manager.
		stopSearchBluetooth();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 断开当前设备
	 */
	private synchronized void disconDevice() {
		// Forgets the address in memory; the watchdog and the scan reload it from preferences if
		// one is still saved.
		mAddress = null;
		if (mBluetoothGatt != null) {
			// Called here for its side effect of posting the current connection status through
			// EventBus.
			senBlueStatus();
			mBluetoothGatt.disconnect();
			mBluetoothGatt = null;
		}
	}

	/**
	 * 获取蓝牙开启状态
	 * 
	 * @return true 开启
	 */
	public synchronized boolean senBlueStatus() {
		// Returns true only when the adapter is ON; along the way it posts online or offline
		// status, and when Bluetooth is off it posts an error and broadcasts a request to turn it
		// on.
		Log.i(TAG1, Thread.currentThread().getName() + "senBlueStatus");
		// Without BLE support the service shows a toast and stops its receiver; nothing
		// Bluetooth-related can work.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(BluetoothService.this, getString(R.string.nosurp), Toast.LENGTH_SHORT).show();
			stopService();
			return false;
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (mBluetoothAdapter == null) {
			Log.i(TAG, "mBluetoothAdapter=" + mBluetoothAdapter);

			EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
			return false;
		}

		// A missing GATT handle always reports offline, even if mConnectionState still reads
		// connected.
		if (mBluetoothGatt == null) {// 在意外情况下可能出现连接显示在线。 所以再次加入一层确认机制
			EventBus.getDefault().post("SnoreCircledisconnectiondevice");
		}

		// Online is reported only when the state is connected and a GATT handle exists.
		if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {// 打开状态

			if (mConnectionState == BluetoothProfile.STATE_CONNECTED && mBluetoothGatt != null) {// 只有真正连接时才显示在线
				EventBus.getDefault().post("SnoreCircleconnectiondevice");
			} else {
				EventBus.getDefault().post("SnoreCircledisconnectiondevice");
			}
			return true;
		} else if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
			return false;
		} else {
			EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
			sendBroadcast(new Intent("SnoreCirclerequest.open.bluetooth"));
		}
		return false;
	}

	/**
	 * 开始搜索
	 */
	private synchronized void startSearchBluetooth() {
		// Guards run in order: no scan during an update, no second scan, and none while Bluetooth
		// is off.
		if (isupdata) { // 正在升级
			return;
		}
		if (isScaning) {
			return;
		}
		if (!senBlueStatus()) { // 没有打开蓝牙
			return;
		}
		// Stops any scan in progress before the new one is scheduled.
		stopSearchBluetooth();// 必须先停止以前的连接和搜索

		// The scan starts one second later and re-checks every condition, because state may change
		// during the delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG1, Thread.currentThread().getName() + " startSearchBluetooth");
				if (isupdata) { // 正在升级
					return;
				}
				if (!isScaning && mBluetoothGatt == null) {
					if (!senBlueStatus()) { // 没有打开蓝牙
						return;
					}
					if (TextUtils.isEmpty(mAddress)) {
						mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext); // 获取默认MAC地址
					}
					// No bound address: scan for any device, with each result posted through
					// EventBus for the picker.
					if (TextUtils.isEmpty(mAddress) && mBluetoothGatt == null) {
						Log.i(TAG, "开始扫描设备");
						mScan.resetOfNoBind();
						mBluetoothAdapter.startLeScan(mScan);
						isScaning = true;
						// Removing first keeps one timeout pending, so the scan stops 15 s after
						// its most recent start.
						mHandler.removeCallbacks(run);
						mHandler.postDelayed(run, SCANTIME);
					} else if (BluetoothAdapter.checkBluetoothAddress(mAddress) && mBluetoothGatt == null) {
						Log.i(TAG, "开始查找绑定设备 " + mAddress);
						mScan.resetOfBind(mAddress);
						mBluetoothAdapter.startLeScan(mScan);
						isScaning = true;
						mHandler.removeCallbacks(run);
						mHandler.postDelayed(run, SCANTIME);
					} else {
						mAddress = null;
						Log.i(TAG, mAddress + "不是有效地址 终止搜索");
					}

				} else {
					return;
				}
			}

		}, 1000);

	}

	/**
	 * 搜索
	 */
	Dev_LeScanCallback mScan = new Dev_LeScanCallback() {

		@Override
		protected void onLeScanAll(BluetoothDevice device) {
			EventBus.getDefault().post(device);
		}

		@Override
		protected void onLeScanABind(BluetoothDevice device, final boolean isdfu) {
			// The scan stops before connecting. A device reported as in firmware-update mode only
			// shows a message and is not connected.
			stopSearchBluetooth();
			if (isdfu) {
				showText(getString(R.string.dfu));
				return;
			}
			// The device type comes from the advertised name and is saved before the connect
			// attempt.
			int tpye = AppUtils.getDeviceTypeOfName(device.getName());
			SharedPreferencesUtils.saveDeviceType(mContext, tpye);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					System.out.println("开始连接设备：" + device.getAddress());
					if (mBluetoothGatt == null) {
						startConnectBuletooth(device);
					}
				}
			});
		}

	};

	/**
	 * Scan timeout: stops scanning and tells listeners the search ended without a connection.
	 */
	Runnable run = new Runnable() {

		// 在一定时间内扫描完成
		@Override
		public void run() {
			stopSearchBluetooth();// 停止扫描
			EventBus.getDefault().post("SnoreCircleresult.device.stop");
		}
	};

	/**
	 * 停止搜索
	 */
	private void stopSearchBluetooth() {

		Log.i(TAG1, Thread.currentThread().getName() + "stopSearchBluetooth");
		// Cleared first so a new search can start even if stopLeScan throws, for example when the
		// adapter reference is null after close.
		isScaning = false;
		try {
			mBluetoothAdapter.stopLeScan(mScan);
		} catch (Exception e) {
			Log.i(TAG, "蓝牙停止搜索异常");
		}

		Log.i(TAG, "蓝牙停止搜索");
	}

	/**
	 * 连接扫描到的蓝牙
	 * */
	private synchronized void startConnectBuletooth(final BluetoothDevice device) {

		Log.i(TAG1, Thread.currentThread().getName() + "---startConnectBuletooth");
		System.out.println(
				"-----------------------------------------------------------------------------------------------");
		// autoConnect is true, so the stack keeps trying to reach the device in the background;
		// the handle is stored at once so the scan paths see a connection attempt in progress.
		mBluetoothGatt = device.connectGatt(mContext, true, new BluetoothGattCallback() {

			@Override
			public void onConnectionStateChange(final BluetoothGatt gatt, int bc, int newState) {
				// Every callback state is copied into the shared static state read by isConnDevice
				// and the handler.
				mConnectionState = newState;
				Log.i(TAG, "mConnectionState= " + mConnectionState + " bc:" + bc);
				Log.i(TAG, "gatt= " + gatt);
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Service discovery is delayed 500 ms after connect and runs on the handler
					// thread.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (gatt != null) {
								gatt.discoverServices();
							}
						}
					}, 500);

				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 断开设备

					// On disconnect it saves the last sync time, releases the link, queues a new
					// search and the watchdog, and reports offline through EventBus and a
					// broadcast.
					SharedPreferencesUtils.saveLastSyncData(mContext);

					System.out.println("连接断开了");
					close(); // 正常释放
					gatt.close(); // also a link that disconDevice already let go of
					mHandler.removeMessages(15);
					mHandler.sendEmptyMessage(15);
					EventBus.getDefault().post("SnoreCircledisconnectiondevice");
					sendBroadcast(new Intent("SnoreCirclebroadcase.disconnection"));
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

				// On success it enables notifications 500 ms later and starts the command chain
				// with a connection check one second later.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							enableTXNotification(gatt); // 开启接受服务
						}
					}, 500);
					Log.i(TAG, gatt + " 连接成功: " + status + "--" + mAddress);
					mHandler.removeMessages(1);
					EventBus.getDefault().post("SnoreCircleconnectiondevice");

					sendBroadcast(new Intent("SnoreCircleconnection.success"));
					// Makes the first record frames of this connection be checked against the
					// database in isExist.
					isstartsync = true;// 第一次同步打开

					mHandler.sendEmptyMessageDelayed(12, 1000); // 获取连接校验

				} else {
					Log.w(TAG, "onServicesDiscovered received: " + status);
				}
				printLogInfor();
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
					int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					broadcastUpdate(characteristic.getValue());
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				broadcastUpdate(characteristic.getValue());
			}
		});
		// connectGatt gave no handle; another search is queued in one second.
		if (mBluetoothGatt == null) {
			Log.e(TAG, "设备连接异常重新连接");
			mHandler.sendEmptyMessageDelayed(15, 1000);
		}
	}

	/**
	 * Writes a timestamp header and the key/value device info map to the sync log; any error is
	 * replaced by a short error line.
	 */
	private void printLogInfor() {
		try {
			printLog("\n\n\n\n========" + sdf.format(logDate) + "========\n");
			Map<String, String> maps = CurrentApp.obtainApp(mContext).collectDeviceInfo(mContext);
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : maps.entrySet()) {
				sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
			printLog(sb.toString());
		} catch (Exception e) {
			printLog("\n\n\n\n========print log error========\n");
		}
	}

	/**
	 * 开启通知
	 * 
	 */
	public void enableTXNotification(BluetoothGatt mBluetoothGatt) {

		if (mBluetoothGatt == null) {
			return;
		}

		// Any missing service, characteristic or descriptor holder stops the setup quietly, so no
		// replies will arrive.
		BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
		if (RxService == null) {
			return;
		}
		BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(Constants.Uuid.TX_CHAR_UUID);
		if (TxChar == null) {
			return;
		}
		// Enabling notification locally is not enough; the descriptor write below tells the device
		// to send them.
		mBluetoothGatt.setCharacteristicNotification(TxChar, true);

		// Enabled remote notifications
		BluetoothGattDescriptor desc = TxChar.getDescriptor(Constants.Uuid.CCCD);
		desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(desc);

	}

	/**
	 * 发送指令
	 * 
	 * @param data
	 */
	public void writeRXCharacteristic(byte[] data) {

		// Every outgoing command goes through here; it logs the frame as uppercase hex, then
		// writes it to the RX characteristic.
		if (mBluetoothGatt == null) {
			Log.e(TAG, "下发失败检测到mBluetoothGatt=null");
			return;
		}

		BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
		StringBuilder sb = new StringBuilder(data.length);
		for (byte byteChar : data) {
			sb.append(String.format("%02X", byteChar));
		}
		logDate.setTime(System.currentTimeMillis());
		printLog("\n" + sdf.format(logDate) + "    " + sb.toString() + "  SEND");
		System.out.println("send:" + sb.toString() + mBluetoothGatt);
		if (mBluetoothGatt == null) {
			close();
			return;
		}
		// The device lacks the expected service or characteristic, so the whole connection is
		// closed.
		if (RxService == null) {
			close();
			return;
		}

		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(Constants.Uuid.RX_CHAR_UUID);
		if (RxChar == null) {
			close();
			return;
		}

		// Only one write is in flight per characteristic; commands are spaced by handler delays
		// rather than by waiting for a write callback.
		RxChar.setValue(data);

		boolean status = mBluetoothGatt.writeCharacteristic(RxChar);

		Log.d(TAG, "write TXchar - status=" + status);
	}

	// 同步信息
	ArrayList<String> cmdlist = new ArrayList<>();
	String oldcmd = "";
	SnoreDetailsDB sddb;
	/**
	 * 分钟保存表
	 */
	SnoreMinuteDB minuteDB;
	StatisticsDB statisticsDB;

	/**
	 * Shared format for log stamps, stored dates and getTime parsing.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	byte[] datas = null;

	/**
	 * Append stream for the sync log file; opened lazily by printLog and closed in onDestroy.
	 */
	private FileOutputStream fouts;

	/**
	 * Creates the log folder and file if needed and opens the file for appending; on failure fouts
	 * stays null and logging goes to Logcat only.
	 */
	private void initFileLog() {

		try {
			String filepath = FileUtils.getSyncLogPath();
			File file = new File(filepath);

			// 如果不存，就创建
			if (!file.exists()) {
				file.mkdirs();
			}

			// 创建一个文件
			File f = new File(file, "synclog_android.txt");

			// 如果不存在，就创建
			if (!f.exists()) {
				f.createNewFile();
			}

			fouts = new FileOutputStream(f, true);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 返回值数据
	 * 
	 * @param data
	 */
	private void broadcastUpdate(byte[] data) {

		// Entry point for every device frame and for the synthetic frames fed in by the service;
		// byte 1 picks the command and byte 2 is usually its status.
		if (data == null || data.length <= 0) {
			return;
		}

		// 查看数据

		StringBuilder sb = new StringBuilder(data.length);
		for (byte byteChar : data) {
			sb.append(String.format("%02X", byteChar));
		}
		String detail = "" + sb.toString();// 命令内容
		logDate.setTime(System.currentTimeMillis());
		printLog("\n" + sdf.format(logDate) + "    " + detail);
		// Frames shorter than three bytes are logged only, since byte 2 is read by every branch.
		if (data.length < 3) {
			return;
		}
		switch (data[1]) {
		case 0x11:
			if (data[2] == (byte) 0x00) {
				printLog("固件准备升级成功");
			} else if (data[2] == (byte) 0x01) {
				printLog("电量过低,失败，电量低于20%时无法升级，返回电量过低");
			} else {
				printLog("固件升级未知错误data[2]" + data[2]);
			}
			break;
		// Connection check reply: status 1 drops the device; otherwise, outside the settings
		// screen, the time frame is queued next.
		case 0x12:
			mHandler.removeMessages(6);
			if (data[2] == (byte) 0x00) {
				Log.i(TAG, "蓝牙连接确认成功");
			} else if (data[2] == (byte) 0x01) {
				Log.i(TAG, "蓝牙连接确认失败");
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				disconDevice();
			}

			if (isSetting) { // 设置界面返回的是这个
				break;
			}

			mHandler.removeMessages(18);
			mHandler.sendEmptyMessageDelayed(18, 10);

			break;
		case 0x13:

			printLog("\ndeviceinfo " + detail);
			Tools.saveDeviceInfore(mContext, data);
			mHandler.sendEmptyMessageDelayed(14, 10);
			EventBus.getDefault().post("SnoreCirclegetfmviewsion");
			break;
		// Product info: the date and number are saved, then isclear decides between clear and
		// sync. Message 27 queued on the clear path has no case in the handler.
		case 0x14:
			if (data[2] == (byte) 0x00) {

				try {
					String date = product(data);
					SharedPreferencesUtils.saveDeviceInforofDate(mContext, date);
					// Joins bytes 3 and 4 as decimal text before masking. Example: 1 and 2 give
					// "12" and 12; 2 and 56 give "256", and 256 & 0xFF gives 0.
					int dean = Integer.valueOf(((data[3] & 0xFF) + "") + ((data[4] & 0xFF) + "")).intValue() & 0xFF;

					SharedPreferencesUtils.saveProductInfor(mContext, dean + "");
					printLog("\n productinfo" + dean);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (isclear) { // 需要清除数据
				mHandler.sendEmptyMessageDelayed(25, 50);
				mHandler.sendEmptyMessageDelayed(27, 2000);
				isclear = false; // 清除了 就false
			} else {
				mHandler.sendEmptyMessageDelayed(24, 0);
			}

			break;
		case 0x16:
			// A fresh model object is built from the reply only for the log; the stored settings
			// are not changed here.
			DeviceModle model = new DeviceModle();
			if (data[2] == (byte) 0x00 && data.length > 6) {

				model.setSensitivity(data[4] & 0xFF); // 灵敏度
				// Stored intensity is one less than the device value, the reverse of the +1 in
				// handler message 16.
				model.setIntensity((data[5] & 0xFF) - 1);// 强度
				model.setDelayTimes(data[6] & 0xFF); // 延时次数
				if (data.length > 7) {
					model.setDelayMins(data[7] & 0xFF);// 延时分钟
				}
				printLog("\n rec=sen:" + model.getSensitivity() + " in:" + (model.getIntensity() + 1) + " delayMins:"
						+ model.getDelayMins() + " delayTimes:" + model.getDelayTimes());

			}

			mHandler.sendEmptyMessageDelayed(13, 10);

			break;
		// Power reply: the level in byte 4 is saved, posted and broadcast, then the settings frame
		// is sent.
		case (byte) 0x17:// 电量
			if (data.length < 5) {
				break;
			}
			int pp = data[4] & 0xFF;
			printLog("\n power=" + pp);
			SharedPreferencesUtils.saveBluetoothPower(mContext, pp);
			EventBus.getDefault().post(new EventBusPostPower(pp)); // 广播电量
			sendBroadcast(new Intent("SnoreCirclebroadcase.power"));// 发送功能广播

			mHandler.sendEmptyMessage(16);
			break;
		case (byte) 0x18:// 时间信息

			if (data[2] == (byte) 0x00) {// 成功
				Log.i(TAG, "时间设置成功");
			}

			// Whatever the status, the chain continues to the power query.
			mHandler.sendEmptyMessageDelayed(17, 0);

			break;

		// 同步数据
		case (byte) (0x24):// 新的同步命令返回
			// Reloaded at each sync frame so saveSnore uses the current delay settings.
			deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);
			// Any sync frame counts as activity for the stall watchdog.
			iskasi = false;
			if (data[2] == (byte) 0x01) {
				EventBus.getDefault().post("autosyncdatastart");
			}

			// Start frame: product and device ids are loaded if still unknown, the watchdog
			// restarts, and a start marker row is saved.
			if (data[2] == (byte) (0x01)) {// 收到同步命令返回
				if (proId <= 0) {
					Deviceinfor deviceInfor = SharedPreferencesUtils.getDeviceInfor(mContext);
					proId = deviceInfor.getProId();
					deviceId = deviceInfor.getDevice_id();
				}
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = SharedPreferencesUtils.getDeviceInfor(mContext).getDevice_id();
				}
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(0);// 启动防卡死
				if (data.length >= 6) {
					SnoreDetails snoreDetailsDate = new SnoreDetails();
					// Start and end marker rows both use stop level -2; the start row takes its
					// source from the two bytes at index 4.
					snoreDetailsDate.setStopLevel(-2);// 第一个数据
					snoreDetailsDate.setSource(ByteDataConvertUtil.BinToInt(data, 4, 2));
					snoreDetailsDate.setUpflag(0); // 插入到服务器
					snoreDetailsDate.setCmdstr(detail);
					snoreDetailsDate.setClientype(1);// 客户端类型
					snoreDetailsDate.setUpflag(0);
					snoreDetailsDate.setProid(proId);
					snoreDetailsDate.setDeviceid(deviceId);
					snoreDetailsDate.setDatadate(sdf.format(new Date()));
					if (sddb == null) {
						sddb = new SnoreDetailsDB(mContext);
					}
					sddb.saveSnoreDatetail(snoreDetailsDate);

				}

			} else if (data[2] == (byte) (0x03)) {
				if (isConnDevice()) {
					// Status 3 with byte 3 set to 0x08 or 0x09 comes from the watchdog or the
					// abort frame; while connected it resends the sync command and leaves the sync
					// unfinished.
					if(data.length > 3 && data[3] == (byte) (0x08)) {
						// 重新发送同步命令
						writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
						return;
					}
					if(data.length > 3 && data[3] == (byte) (0x09)) {
						// 重新发送同步命令
						writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
						return;
					}
					// Normal end: the watchdog stops, disconnect is queued, an end marker row is
					// saved and minute and statistics tables are rebuilt.
					mHandler.removeMessages(0);// 结束防卡死
					mHandler.sendEmptyMessageDelayed(26, 0); // 结束同步没有操作后断开当前同步
				}
				isSync = false;// 结束同步
				printLog("details table insert complete,start insert minute table");
				// 添加结束字符
				SnoreDetails snoreDetailsDate = new SnoreDetails();
				snoreDetailsDate.setStopLevel(-2);
				snoreDetailsDate.setUpflag(0); // 插入到服务器
				snoreDetailsDate.setCmdstr(detail);
				// The closing marker carries the fixed source value 65535 rather than a value read
				// from the frame.
				snoreDetailsDate.setSource(65535);
				snoreDetailsDate.setClientype(1);// 客户端类型
				snoreDetailsDate.setUpflag(0);
				snoreDetailsDate.setProid(proId);
				snoreDetailsDate.setDeviceid(deviceId);
				snoreDetailsDate.setDatadate(sdf.format(new Date()));
				if (sddb == null) {
					sddb = new SnoreDetailsDB(mContext);
				}
				sddb.saveSnoreDatetail(snoreDetailsDate);
				printLog("\ndetails table sync start Id:" + lastid + " end Id:" + sddb.getLastId());
				// Rebuilds minute and statistics rows on this thread before listeners hear the
				// sync is complete.
				saveMinuteDate();
				EventBus.getDefault().post("SnoreCircledata_complete");

			} else if (data[2] == (byte) (0x02)) {
				// Record frame: only frames longer than 16 bytes that are not repeats are saved;
				// byte 8 picks the new (0xA1) or old (0xA0) layout, and other values are ignored.
				isSync = true;// 同步中
				if (data.length > 16 && !isExist(detail)) {
					if ((data[8] & 0xFF) == 0xA1) {
						saveSnore(detail, data, true);
					} else if ((data[8] & 0xFF) == 0xA0) {
						saveSnore(detail, data, false);
					}
				}
			} else if (data[2] == (byte) (0x04)) {
				// Abort frame: sync is marked ended, then a status-3 frame with byte 9 is fed in,
				// which resends the sync while connected.
				isSync = false;// 同步结束
				isnext = true;
				broadcastUpdate(new byte[] { Integer.valueOf("A0", 16).byteValue(),
						Integer.valueOf("24", 16).byteValue(), Integer.valueOf("03", 16).byteValue(),
						Integer.valueOf("9", 16).byteValue() });
			}
			break;
		// Clear reply: listeners are told the connect flow is complete, and disconnect is queued
		// 50 ms later.
		case (byte) 0x25: // 25
			if (data[2] == (byte) (0x00)) {// 清除成功
				printLog("----clear all date");
			}
			EventBus.getDefault().post("SnoreCircleconnectcomplete");
			// 清除同步缓存数据 后需要断开连接
			mHandler.sendEmptyMessageDelayed(26, 50);
			break;
		}
	}

	/**
	 * 上次同步结束数据
	 */
	int lastid = -1;
	/**
	 * 上次同步结束时间
	 */
	String lastdate = "";

	/**
	 * Reads the last sync date from the details table only while the cached value is empty, so it
	 * is fixed for the life of the service once found.
	 */
	private String getLastDate() {
		if (TextUtils.isEmpty(lastdate)) {
			if (sddb == null) {
				sddb = new SnoreDetailsDB(mContext);
			}
			lastdate = sddb.getLastDate();// 获取最后的同步时间
		}

		return lastdate;
	}

	Date logDate = new Date();

	/**
	 * True at each new connection; isExist then checks record frames against the database until it
	 * meets one that is not stored.
	 */
	boolean isstartsync = true;

	long startindex = 0L;

	/**
	 * 标准过滤接口
	 * 
	 * @param detail
	 *            命令内容
	 * @return 是否为重复数据
	 */
	private boolean isExist(String detail) {
		// Compares the first 33 hex characters, just over 16 bytes; frames reaching here have at
		// least 17 bytes, or 34 characters, so the substring is in range.
		boolean isexist = false;

		// Once a new record has been seen, only the in-memory list is checked, since later frames
		// cannot already be in the database.
		if (!isstartsync) {
			for (int i = 0; i < cmdlist.size(); i++) {
				if (cmdlist.get(i).substring(0, 33).equals(detail.substring(0, 33))) {
					System.out.println("接受到重复数据已经过滤");
					isexist = true;
					printLog(" ==memory");
					break;
				}
			}

		} else {// 第一次同步进来才检测
			if (sddb.queryExist(detail)) {
				printLog(" ==db");
				System.out.println("接受到重复数据已经过滤（数据库）");
				isexist = true;
			} else { // 不包括的情况

				// The first unseen frame ends the database phase for this connection.
				isstartsync = false;// 表示已经关闭这个效果了
			}

		}

		if (!isexist) {
			// FIFO of 16: the oldest entry is dropped before the new one is added.
			if (cmdlist.size() >= 16) {
				cmdlist.remove(0);
			}

			cmdlist.add(detail);
		}
		return isexist;
	}

	/**
	 * 保存每分钟数据，并按时间段生成统计表
	 */
	public void saveMinuteDate() {

		if (sddb == null) {
			sddb = new SnoreDetailsDB(mContext);
		}
		if (minuteDB == null) {
			minuteDB = new SnoreMinuteDB(mContext);
		}
		if (statisticsDB == null) {
			statisticsDB = new StatisticsDB(mContext);
		}
		// 获取当前的原数据
		List minutegsons = sddb.getSnoreMinuteList(getLastDate());

		// Details since the last sync date are grouped per minute, passed through the sleep
		// algorithm, then saved to the minute table.
		if (minutegsons != null && minutegsons.size() > 0) {
			// 睡眠算法分析数据
			SleepAlgorithm asleep = new SleepAlgorithm();
			asleep.sleepAlgorithm(minutegsons);

			// 保存数据到数据库
			minuteDB.save(minutegsons);
			printLog("\nbefor minute table liastid:" + this.lastid + " now sync minuteId:" + getLastDate()
					+ " insert count:" + minutegsons.size());
		} else {
			printLog("\nnot insert liastid:" + this.lastid + " minuteId:" + getLastDate() + "\n");
		}

		// 当前同步的时间段
		List<String> timelist = sddb.getCurrentSyncDate(getLastDate());
		// 返回 null 代表 数据库没有存储相关的鼾声数据

		if (timelist == null) {
			return;
		}
		// For each date in the synced range, the day's details are split into segments, and each
		// segment becomes one statistics row.
		for (int t = 0; t < timelist.size(); t++) {

			// 一天的详细信息
			List<SnoreDetails> detailes = sddb.getSnoreDetails2(timelist.get(t));

			if (detailes == null || detailes.size() < 1) { // 说明没有当天鼾声数据
				continue;
			}

			// 获取统计
			Statistics state = null;

			// lastTime is the previous record's time, startTime the last stop event or segment
			// start, and tempstartTime the segment start used for duration.
			long lastTime = 0; // 上一条数据的时间戳

			long spaceTime = 0; // 间隔时间

			long startTime = 0;// 上一次止鼾的时间

			long tempstartTime = 0; // 统计段的开始时间

			int successDuratio = 0;// 有效时间

			// Set when a segment holds a stop event; without one, vox and success rate are saved
			// as -1.
			boolean issnore = false; // 是否有止鼾数据

			for (int i = 0; i < detailes.size(); i++) {
				SnoreDetails currdet = detailes.get(i);
				long curTime; // 当前时间戳
				if (state == null) { // 第一次判断
					// A segment cannot open on an old-model record with snore value 2; such
					// records are skipped until another appears.
					if (currdet.getSnore() == 2) { // 第一个不能是大震
						continue;
					}

					startTime = getTime(currdet.getDatadate());
					state = new Statistics();
					state.setStartminute(currdet.getMinute());// 开始的分钟
					Log.i("Startminute", currdet.getMinute() + "  id=" + currdet.getId());
					state.setRecordDate(currdet.getRecordDate());// 记录的日期 ,开始新一轮的数据
					// That day's statistics are deleted before the new rows are inserted, so a
					// re-run does not add duplicates.
					statisticsDB.deletaDay(currdet.getRecordDate());// 先清理再插入
					printLog("\n----------- statr date：" + currdet.getDatadate() + " id:" + currdet.getId() + "\n");
					curTime = startTime;
					tempstartTime = curTime;// 临时的开始
				} else {
					curTime = getTime(currdet.getDatadate()); // 当前时间的时间戳
					spaceTime = curTime - lastTime; // 计算这个的时间间距
				}

				// May delete the current row from the database as isolated; the in-memory list
				// still holds it for this pass.
				isInvalidData(detailes, i);

				// A segment closes on a gap over 16 minutes, the last record, a change of record
				// date, or an old-model snore value of 1 or 2, never at index 0.
				if ((spaceTime > 1000 * 60 * 16 || i == (detailes.size() - 1)
						|| !currdet.getRecordDate().equals(state.getRecordDate()) || currdet.getSnore() == 1
						|| currdet.getSnore() == 2) && i != 0) { // 结束点：长时间间隔、最后一条、日期变化或大震

					if (i == 0 && currdet.getRecordDate().equals(state.getRecordDate()) && spaceTime <= 1000 * 60 * 16
							&& currdet.getSnore() != 1 && currdet.getSnore() != 2
							&& i != (detailes.size() - 1)) {
						boolean isLast = i == detailes.size() - 1;
						printLog("id:" + currdet.getId() + " lessen 15 minute : 数据结尾？=" + isLast);
						lastTime = curTime;
					} else {
						SnoreDetails currdetEnd = null;
						// In mid-list, unless the value is 2, the segment ends at the previous
						// record, and time since the last stop event counts as success if it
						// exceeds 30 s.
						if (i != (detailes.size() - 1) && currdet.getSnore() != 2) {
							currdetEnd = detailes.get(i - 1);
							long spaceTimeSuccess = (getTime(currdetEnd.getDatadate()) - startTime) / 1000;
							lastTime = curTime;
							if (spaceTimeSuccess > 30) {
								successDuratio = (int) (successDuratio + spaceTimeSuccess);
							}
						} else { // 结束
							lastTime = curTime;
							currdetEnd = detailes.get(i);
						}

						long endTime = getTime(currdetEnd.getDatadate()); // 结束节点数据
						int endMinute = currdetEnd.getMinute();
						String endDate = currdetEnd.getDatadate();
						state.setEndminute(endMinute);
						// Duration is in seconds; dminute subtracts whole epoch minutes. Example:
						// start at second 30 of minute 0 and end at second 59 of minute 5 give 329
						// s and 5 minutes.
						int duration = (int) ((endTime - tempstartTime) / 1000);
						int dminute = (int) (((endTime / 1000 / 60) - tempstartTime / 1000 / 60));
						state.setDuration(dminute);
						// Success rate is success seconds over segment seconds: 600 of 1800 gives
						// about 0.33; 0 over 0 gives NaN, which is saved as 0.
						float asuccessrate = (float) successDuratio * (float) 1 / (float) duration;// duration是秒
						if (!issnore) { // 没有止鼾数据
							state.setVox(-1);
							state.setSuccessrate(-1);
						} else {
							if (Float.isNaN(asuccessrate)) {
								state.setSuccessrate(0);
							} else {
								state.setSuccessrate(asuccessrate);
								// Volume is log10 of the segment's minute value times 33.5 plus
								// 10, raised to at least 45. Example: 1000 gives 110; 10 gives 43,
								// raised to 45.
								int zs = (int) (Math.log10(
										minuteDB.getdb(state.getRecordDate(), state.getStartminute(), state.getEndminute()))
										* 33.5 + 10.0);
								if (zs < 45) { // 最小值
									zs = 45;
								}
								state.setVox(zs);
							}

						}

						// 求整个阶段的SPH和signalph
						try {
							// ints[0]=signalph ints[1]=sph
							int[] ints = minuteDB.getsphofday1(state.getRecordDate(), state.getStartminute(),
									state.getEndminute());

							// Segments of at least 60 minutes have counts turned into rates per
							// hour: 30 over 120 minutes gives 15; shorter segments keep raw
							// counts.
							if (state.getDuration() < 60) {
								state.setSignalph(ints[0]);
								state.setSph(ints[1]);
							} else {
								// 转换成每小时的
								state.setSignalph(Math.round(ints[0] * 60.0F / (float) dminute));
								state.setSph(Math.round(ints[1] * 60.0F / (float) dminute));
							}

							printLog("\n ints[0]=" + ints[0] + " ints[1]=" + ints[1]);
						} catch (Exception e) {
							printLog("\nget SPH and Signalph excption\n");
						}

						// 时长异常的不存入数据库
						if (dminute <= 1 || dminute >= 60 * 120) {
							// Rows of one minute or less, or 7200 minutes (120 hours) and more,
							// are only logged, not saved.
							printLog("\nstatistics duration excption delete data :duration:" + duration + " dminute:"
									+ dminute);
						} else {
							statisticsDB.saveStatistics(state); // 插入数据
						}

						printLog("\nstatistics:duration:" + duration + " successTime:" + successDuratio + "\n");

						printLog("statistics:" + state.getRecordDate() + "[" + state.getStartminute() + "-"
								+ endMinute + "] duration：" + dminute + "success rate:"
								+ state.getSuccessrate() + " end time：" + endDate + " id:"
								+ currdetEnd.getId() + " issnore:" + issnore + "\n");

						// 新的开始 从当前数据起找下一个统计段的开始
						if (i < (detailes.size() - 1)) {
							// The next segment starts at the first record from the current one
							// whose stop level is not 2; the outer loop then goes on after i.
							int tempi = 0;
							while ((i + tempi) < detailes.size()) {
								isInvalidData(detailes, i + tempi);
								SnoreDetails nextdet = detailes.get(i + tempi);
								if (nextdet.getStopLevel() == 2) {
									tempi++;
									continue;
								}

								state = new Statistics();
								state.setStartminute(nextdet.getMinute());// 开始的分钟
								state.setRecordDate(nextdet.getRecordDate());// 记录的日期
								tempstartTime = getTime(nextdet.getDatadate()); // 临时的开始
								startTime = getTime(nextdet.getDatadate());
								printLog("------------- start time：" + nextdet.getDatadate() + " id:" + nextdet.getId()
										+ "\n");
								successDuratio = 0;
								issnore = false;
								break;
							}

						}
					}
				} else {
					// Not a segment end, so only the previous-record time moves forward.
					lastTime = curTime;
				}

				// Stop events are positive levels other than 100; the time since the previous stop
				// event counts as success when it exceeds 30 s.
				if (currdet.getStopLevel() > 0 && currdet.getStopLevel() != 100) { // 止鼾数据
					long snoreTime = getTime(currdet.getDatadate());
					long curttemp = (snoreTime - startTime) / 1000;

					if (curttemp > 30) {
						successDuratio = (int) (successDuratio + curttemp);
					}

					startTime = snoreTime;
					issnore = true;
				}

			}

		}

		// Runs after every date is done, even when no statistics were written.
		statisticsDB.delete15m();

	}

	/**
	 * 获取标准时间 输入参数格式为2016-02-02 22:22:22
	 * 
	 * @param datetime
	 * @return
	 */
	public long getTime(String datetime) {

		// Parses the shared date format to epoch milliseconds; unparsable text gives -1.
		try {
			Date date = sdf.parse(datetime);
			return date.getTime();
		} catch (Exception e) {
			return -1L;
		}

	}

	private void printLog(String detail) {
		// Every line goes to Logcat under tag S and, when the file could be opened, to the sync
		// log file with an immediate flush.
		Log.i("S", detail);
		try {

			if (fouts == null) {
				initFileLog();
			}
			logDate.setTime(System.currentTimeMillis());
			if (fouts == null) {
				return; // no log file (no storage): Logcat only
			}
			fouts.write(detail.getBytes());
			fouts.flush();
		} catch (IOException e) {
			System.out.println("log export error");
		}

	}

	/**
	 * 产品编号
	 */
	private int proId = -1;

	/**
	 * Builds a date from bytes 4 to 7 as byte4*100+byte5, then month and day, with no zero padding
	 * (7 stays "7"); a short array keeps the default.
	 */
	private String product(byte[] data) {
		String date = "2015-12-25";

		try {
			date = (data[4] & 0xFF) * 100 + (data[5] & 0xFF) + "-" + (data[6] & 0xFF) + "-" + (data[7] & 0xFF);
		} catch (Exception e) {

		}

		return date;
	}

	/** 接受发送等级数据 */
	public void onEventMainThread(EventBusAntiSnoreLevel level) {
		// Delivered by EventBus on the main thread; the level text is sent as its default-charset
		// bytes.
		String l = level.getLevel();
		Log.i(TAG, "发送止鼾等级:" + l);
		writeRXCharacteristic(l.getBytes());
	}

	/**
	 * 与前后数据的间隔都不小于3分钟的数据视为无效并删除
	 * 
	 * @param
	 */
	private boolean isInvalidData(List<SnoreDetails> detailes, int indexCurr) {

		// A record is isolated when every neighbour is at least 3 minutes away; isolated records
		// are deleted from the table by id. Example: records at minutes 0, 4 and 5 make the first
		// isolated, but not the second.
		boolean is = false;
		long cuur = 0L;
		// Lists of fewer than two records have no neighbour to compare, so nothing is deleted.
		if (detailes.size() < 2) {
			return false;
		}
		if (indexCurr == 0 && detailes.size() > 0) {// 小心数组越界
			long curr1 = getTime(detailes.get(indexCurr).getDatadate());
			long curr2 = getTime(detailes.get(indexCurr + 1).getDatadate());
			cuur = curr2 - curr1;
			if (cuur >= 1000 * 60 * 3) {

				is = true;
			}
		} else if (indexCurr == (detailes.size() - 1) && detailes.size() > 0) {
			long curr1 = getTime(detailes.get(indexCurr - 1).getDatadate());
			long curr2 = getTime(detailes.get(indexCurr).getDatadate());
			cuur = curr2 - curr1;
			if (cuur >= 1000 * 60 * 3) {
				is = true;
			}
		} else {
			long curr1 = getTime(detailes.get(indexCurr + 1).getDatadate());
			long curr2 = getTime(detailes.get(indexCurr).getDatadate());
			long curr3 = getTime(detailes.get(indexCurr - 1).getDatadate());
			// Middle records need gaps of at least 3 minutes on both sides.
			if ((curr1 - curr2) >= 1000 * 60 * 3 && (curr2 - curr3) >= 1000 * 60 * 3) {
				is = true;
				cuur = (curr2 - curr3);
			}

		}

		if (is) {
			SnoreDetailsDB db = new SnoreDetailsDB(mContext);
			db.deletaDataOfId(detailes.get(indexCurr).getId());
		}

		return is;
	}

	/**
	 * 是否大于3分钟
	 * 
	 * @param detailes
	 * @param indexCurr
	 * @return
	 */
	private boolean isbig3Minutes(List<SnoreDetails> detailes, int indexCurr) {

		// Finds the first record from indexCurr (the last excluded) with stop level 0 to 54 and
		// tells whether it lies more than 3 minutes after indexCurr; if indexCurr itself matches,
		// the gap is 0 and the answer false.
		long curr2 = getTime(detailes.get(indexCurr).getDatadate());
		for (int i = indexCurr; i < detailes.size() - 1; i++) {
			int level = detailes.get(i).getStopLevel();
			if (level >= 0 && level <= 54) {
				long curr1 = getTime(detailes.get(i).getDatadate());
				return curr1 - curr2 > 1000 * 60 * 3;
			}
		}
		return false;
	}

	/**
	 * Two-decimal format that this class does not use.
	 */
	DecimalFormat decimalFormat = new DecimalFormat(".00");

	/**
	 * 存DB
	 */
	private void saveSnore(String detail, byte[] data, boolean isnewmodel) {

		// Converts the timestamp bytes of one record frame into a details row and saves it.
		Date dateTime = FlyUtil.convertDateByByte(data);
		SnoreDetails snoreDetailsDate = new SnoreDetails();
		int minute = FlyUtil.getMinuteByDate(dateTime);
		// 中午12点以前的数据属于前一天
		if (minute < 720) {
			// A minute value below 720 files the row under the day before, so early-hours records
			// share the evening's record date.
			String sl = DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(dateTime, -1));
			snoreDetailsDate.setRecordDate(sl);
		} else {
			String date = DateUtil.toDateYYYYMMDD(dateTime);
			snoreDetailsDate.setRecordDate(date);
		}

		snoreDetailsDate.setMinute(minute);

		if (deviceModle == null) {
			deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);
		}
		// Joins the two delay values as decimal text: 3 times and 10 minutes give 310.
		int delaystatess = Integer.parseInt(deviceModle.getDelayTimesValue() + "" + deviceModle.getDelayMinsValue());
		snoreDetailsDate.setDelayState(delaystatess);

		snoreDetailsDate.setClientype(1);// 客户端类型
		snoreDetailsDate.setUpflag(0);
		snoreDetailsDate.setProid(proId);
		snoreDetailsDate.setCmdstr(detail);// 命令字符串用于检查
		snoreDetailsDate.setDatadate(DateUtil.toDateYYYYMMDDhhmmss(dateTime));

			// 第16个字节转换成二进制字符串
			String jinzhi = String.format("%02X", data[16]);
			// Byte 16 as an 8-digit binary string. Example: 0x30 gives "110000", padded to
			// "00110000"; digits 2 and 3 are "11", so the source is 3.
			int number16 = Integer.valueOf(jinzhi, 16);
			String datasource = Integer.toBinaryString(number16);

			// 转换成2进制数据（不足8位要补0）
			if (datasource.equals("0")) {
				datasource = "00000000";
			}
			if (datasource.length() < 8) {
				// The binary digits are read as a decimal integer and padded with leading zeros;
				// this works because the value has only ones and zeros.
				DecimalFormat df = new DecimalFormat("00000000");
				datasource = df.format(Integer.valueOf(datasource));
			}

			// 数据来源
			int number4 = Integer.valueOf(datasource.substring(2, 4), 2);
			snoreDetailsDate.setSource(number4);
			snoreDetailsDate.setDeviceid(deviceId);

			// New layout: energy, stop level, peak, load, sound type, posture and motion sensor
			// come from bytes 9 to 15.
			if (isnewmodel) {
				snoreDetailsDate.setEng(data[14] & 0xFF);// 能量

				int delaynumer = HexString(data[12]);
				if (delaynumer > 0) {
					// A delay count that is a positive multiple of 9, such as 9 or 18, sets the
					// anti-snore state to 9.
					if (delaynumer % 9 == 0) {
						snoreDetailsDate.setAnitsnoreSta(9);
					}
				}

				// Top bit of byte 16 set with a zero delay count gives stop level 100, which
				// saveMinuteDate does not count as a stop event.
				if (Integer.valueOf(datasource.substring(0, 1), 2) == 1 && delaynumer <= 0) {
					snoreDetailsDate.setStopLevel(100);
				} else {
					snoreDetailsDate.setStopLevel(delaynumer);
				}

				// 峰值音 13
				snoreDetailsDate.setPeak(data[13] & 0xFF);// 峰值

				// 负载 15
				snoreDetailsDate.setRatio(data[15] & 0xFF);

				// 声音类型 9
				snoreDetailsDate.setSound(data[9] & 0xFF);

				// 睡眠体位 10
				snoreDetailsDate.setPosture(data[10] & 0xFF);

				// Gsensor 11
				snoreDetailsDate.setGsensor(data[11] & 0xFF);

			} else { // 旧版数据
				// Old layout has no stop level, so -1 is stored and byte 9 is kept as the snore
				// value read by saveMinuteDate.
				snoreDetailsDate.setStopLevel(-1);
				snoreDetailsDate.setSnore(data[9]);// 旧版的鼾声信息没有等级
			}
		

		if (sddb == null) {
			sddb = new SnoreDetailsDB(mContext);
		}
		sddb.saveSnoreDatetail(snoreDetailsDate);

	}

	/**
	 * Returns the byte as unsigned 0 to 255, the same as by & 0xFF: -1 formats as "FF" and gives
	 * 255.
	 */
	public int HexString(byte by) {

		String jinzhi = String.format("%02X", by);

		return Integer.valueOf(jinzhi, 16);

	}

	@Deprecated
	public String toFullBinaryString(int num) {
		// Low six bits of num, most significant first: 5 gives "000101".
		char[] chs = new char[6];

		for (int i = 0; i < 6; i++) {
			chs[6 - 1 - i] = (char) (((num >> i) & 1) + '0');
		}

		return new String(chs);
	}

	/**
	 * 关闭蓝牙
	 * */
	public synchronized void close() {
		// Marks the link disconnected, clears the cached services, disconnects and closes the
		// handle, then stops scanning and drops the adapter; senBlueStatus fetches the adapter
		// again when next needed.
		try {
			if (mBluetoothGatt != null) {
				Log.w(TAG, "  mBluetoothGatt closed");
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

				// Calls the hidden refresh method by reflection; any failure is ignored.
				refreshDeviceCache(mBluetoothGatt);
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}

			if (mBluetoothAdapter != null) {
				stopSearchBluetooth();
				mBluetoothAdapter.cancelDiscovery();

				mBluetoothAdapter = null;
			}
		} catch (Exception e) {

		}
		System.gc();
	}

	/**
	 * 清空事件回调，清空消息队列，清空蓝牙服务连接池
	 * */
	@Override
	public void onDestroy() {
		// Stops the watchdog and search messages, closes the link, unregisters the receiver and
		// closes the log file.
		super.onDestroy();
		EventBus.clearCaches();// 清理事件缓存
		mHandler.removeMessages(1);
		mHandler.removeMessages(15);
		close();
		unregisterReceiver(mBroadcastReceiver);
		System.out.println("后台服务停止");

		// 关闭文件日志流功能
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
	 * 刷新蓝牙硬件缓存
	 * */
	private void refreshDeviceCache(BluetoothGatt gatt) {
		try {
			// Looked up by name on the runtime class; if the method is absent, the exception is
			// swallowed and the cache stays as is.
			Method localMethod = gatt.getClass().getMethod("refresh");
			if (localMethod != null) {
				localMethod.invoke(gatt);
			}

		} catch (Exception localException) {

		}
	}

	/**
	 * 取消配对过程
	 * 
	 * @param btClass
	 * @param btDevice
	 * @return
	 * @throws Exception
	 */
	public static boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice) throws Exception {
		// Calls the hidden method on the given class by reflection; a missing method or a failed
		// call is thrown to the caller.
		Method createBondMethod = btClass.getMethod("cancelBondProcess");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

}
