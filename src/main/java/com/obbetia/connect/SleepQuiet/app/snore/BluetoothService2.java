/*
 * Runs as a background service that finds a Bluetooth LE snore-stopping device, keeps a GATT link
 * to it and copies its stored records into the local databases. Broadcast actions and start
 * intents go to one receiver, which calls the scan, connect and disconnect methods, while mHandler
 * turns numbered messages into device commands and timers. Once services are found, the device
 * replies handled in broadcastUpdate schedule the next command: heartbeat, then time, then either
 * clear (ending in a disconnect command) or power, settings, device info, product info and sync.
 * Sync frames are filtered for repeats and saved by saveSnore, and the end-of-sync frame triggers
 * saveMinuteDate, which rebuilds the minute and per-sleep statistics rows. The connection state
 * and the sync flag are static and readable through isConnDevice and isSync, and printLog appends
 * a hex trace of the traffic to a file.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseService;
import com.obbetia.connect.SleepQuiet.app.db.SnoreDetailsDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.DeviceModle;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.EventBusPostPower;
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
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

/**
 * Connection state and the sync flag are static, so isConnDevice and isSync report them without an
 * instance; every other field belongs to the running service object.
 */
@Deprecated
public class BluetoothService2 extends BaseService {
    boolean isfirst;
    boolean isnext;
    private String TAG = "BluetoothService";
    private String TAG1 = "Thread";
    /**
     * 蓝牙连接地址
     */
    private String mAddress;
    /**
     * 蓝牙扫描超时时间
     */
    private int SCANTIME = 15000;
    /**
     * Stuck-sync marker: each watchdog tick (message 0) sets it and each 0x24 reply clears it, so
     * finding it still set on the next tick means no sync frame arrived for a whole 3 s interval.
     */
    private boolean iskasi = false;
    /**
     * Set by a manual connect request; the 0x18 time reply then sends the clear command (message
     * 25) instead of the power query and resets it, so one clear follows each request.
     */
    private boolean isclear = false;
    /**
     * Set just before message 1 turns the adapter off; the receiver's STATE_OFF branch then turns
     * the adapter back on.
     */
    private boolean isOpenBlutooth = false;
    /**
     * Blocks a second LE scan from starting; stopSearchBluetooth clears it.
     */
    private boolean isScaning = false;
    /**
     * True between the firmware update start and end actions; startSearchBluetooth and its delayed
     * task return at once while it is set.
     */
    private boolean isupdata = false;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 连接管理
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Runs on the looper of the thread that builds the service, so all numbered commands and
     * timers below execute one at a time there; message numbers act as command codes, and several
     * cases remove their own pending copy before re-posting so only one stays queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG1, Thread.currentThread().getName() + "    mHandler" + msg.what);
            switch (msg.what) {
                //主动请求同步数据
                case 24:

                    // Starts a sync only when none is running and the link reports connected;
                    // lastid records the newest detail row before the sync so saveMinuteDate knows
                    // where new rows begin, and message 0 starts the stuck-sync watchdog.
                    if (!isSync && isConnDevice()) {

                        writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
                        if (sddb == null)
                            sddb = new SnoreDetailsDB(mContext);
                        lastid = sddb.getLastId();
                        isSync = true;
                        iskasi = false;//是否一直没有数据了卡住
                        mHandler.sendEmptyMessage(0);

                    }
                    break;
                case 25:
                    writeRXCharacteristic(Constants.Cmd.CMD_CLEAR);
                    break;
                //请求断开连接
                case 26:
                    writeRXCharacteristic(Constants.Cmd.CMD_DISCONNERION);
                    break;
                //获取电池
                case 17:
                    if (!isSync)
                        writeRXCharacteristic(Constants.Cmd.CMD_POWER);
                    mHandler.removeMessages(6);
                    mHandler.sendEmptyMessageDelayed(6, 5 * 60 * 1000);
                    break;
                //设置时间
                case 18:
                    // The time fields are written into bytes 4 to 9 of the array the constant
                    // holds, so each send overwrites the values of the previous one.
                    byte[] snorecmd = Constants.Cmd.CMD_TIME;
                    Calendar now = Calendar.getInstance(Locale.CHINA);
                    // Each decimal field is turned into text and read back in base 16, which puts
                    // its two digits into the two nibbles: minute 45 gives the string 45 and the
                    // byte 0x45. The year keeps only its last two digits.
                    snorecmd[4] = Byte.valueOf((now.get(Calendar.YEAR) % 2000) + "", 16);
                    snorecmd[5] = Byte.valueOf((now.get(Calendar.MONTH) + 1) + "", 16);
                    snorecmd[6] = Byte.valueOf(now.get(Calendar.DAY_OF_MONTH) + "", 16);
                    snorecmd[7] = Byte.valueOf(now.get(Calendar.HOUR_OF_DAY) + "", 16);
                    snorecmd[8] = Byte.valueOf(now.get(Calendar.MINUTE) + "", 16);
                    snorecmd[9] = Byte.valueOf(now.get(Calendar.SECOND) + "", 16);

                    writeRXCharacteristic(snorecmd);
                    break;
                //获取产品信息
                case 14:
                    writeRXCharacteristic(Constants.Cmd.CMD_PRODUCT_QUERY);
                    break;
                case 13:
                    writeRXCharacteristic(Constants.Cmd.CMD_DEVICEINFO_QUERY);
                    break;

                //设置蓝牙设备参数
                case 16:
                    // Settings frame built from the saved DeviceModle: intensity goes out one
                    // higher than stored, and the 0x16 reply handler subtracts one again; each
                    // value is masked to its low byte.
                    snorecmd = Constants.Cmd.CMD_SNORSENSITIVITY;
                    DeviceModle deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);
                    snorecmd[4] = (byte) (deviceModle.getSensitivity() & 0xff);
                    snorecmd[5] = (byte) ((deviceModle.getIntensity() + 1) & 0xff);
                    snorecmd[6] = (byte) (deviceModle.getDelayTimesValue() & 0xff);
                    snorecmd[7] = (byte) (deviceModle.getDelayMinsValue() & 0xff);
                    Log.i(TAG, "写入 sen:" + snorecmd[4] + " in：" + snorecmd[5] + "delayMins：" + snorecmd[7] + " delayTimes：" + snorecmd[6]);
                    printLog("设置 sen:" + snorecmd[4] + " in：" + snorecmd[5] + "delayMins：" + snorecmd[7] + " delayTimes：" + snorecmd[6]);
                    writeRXCharacteristic(snorecmd);
                    break;
                //升级
                case 11:
                    writeRXCharacteristic(Constants.Cmd.CMD_FW_UP);
                    break;

                // Shows an empty dialog with the system alert window type, which lets a dialog
                // appear from a service context.
                case 2:
                    Dialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                    break;
                //心跳检测
                case 12:
                    writeRXCharacteristic(Constants.Cmd.CMD_CONN_CHECK);
                    break;
                // Reconnect watchdog: it re-posts itself every 18 s until onServicesDiscovered
                // removes it, and each run tries to restore the link.
                case 1:
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 18 * 1000);
                    //确认蓝牙地址
                    if (TextUtils.isEmpty(mAddress)) {
                        mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext);

                        if (TextUtils.isEmpty(mAddress)) return;
                    }

                    if (!senBlueStatus()) return;

                    // A missing GATT object while the shared state still says connected is stale;
                    // turning the adapter off makes the receiver see STATE_OFF and switch it back
                    // on, and the later STATE_ON starts an automatic connect.
                    if (mBluetoothGatt == null && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        if (mBluetoothAdapter == null)
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        isOpenBlutooth = true;
                        mBluetoothAdapter.disable();
                    }
                    // Both a missing GATT object and a disconnected one lead to a fresh scan
                    // through message 15.
                    if (mBluetoothGatt == null) {

                        mHandler.removeMessages(15);
                        mHandler.sendEmptyMessage(15);

                    } else if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {

                        mHandler.removeMessages(15);
                        mHandler.sendEmptyMessage(15);
                    }

                    break;
                //开始扫描
                case 15:
                    // Scans only when there is no link at all, so a queued 15 that arrives after a
                    // connect does nothing.
                    if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED && mBluetoothGatt == null)
                        startSearchBluetooth();
                    break;
                // Stuck-sync watchdog, re-posted every 3 s for the life of the service.
                case 0: {
                    Log.i(TAG, "同步防卡死启动  iskasi" + iskasi + " isSync" + isSync);
                    // During a sync, other pending copies are dropped first so exactly one tick
                    // stays queued after the re-post below.
                    if (isSync) mHandler.removeMessages(0);
                    // iskasi still true means no 0x24 frame cleared it since the last tick. The
                    // sync is reset and a locally made frame A0 24 03 08 goes through
                    // broadcastUpdate, whose 0x24 handler resends the new-sync command while
                    // connected, or runs the normal end-of-sync path when not.
                    if (iskasi && isSync) {
                        isSync = false;
                        iskasi = false;
                        EventBus.getDefault().post("syncdataerror");
                        isnext = true;
                        Log.i(TAG, "检测到同步5s卡死重置同步状态");
                        broadcastUpdate(new byte[]{Integer.valueOf("A0", 16).byteValue(),
                                Integer.valueOf("24", 16).byteValue(),
                                Integer.valueOf("03", 16).byteValue(),
                                Integer.valueOf("8", 16).byteValue()});
                    }

                    // Arms the next tick; if no 0x24 frame clears iskasi within 3 s, the branch
                    // above fires.
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    iskasi = true;

                    break;
                }
            }
        }
    };

    /**
     * Each action is a request from the app or a Bluetooth system event; onStartCommand also
     * routes start intents here, so both paths share this switch.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                //开始连接
                case "SnoreCirclebroadcase.conn.auto.device":
                    // An automatic connect scans when disconnected; otherwise the link already
                    // exists and only a sync is requested 1.5 s later.
                    if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED)
                        startSearchBluetooth();
                    else
                        mHandler.sendEmptyMessageDelayed(24, 1500);
                    break;
                case "SnoreCirclebroadcase.disconnection":

                    disconDevice();
                    break;
                case "SnoreCirclebroadcase.conn.device":

                    // A user-started connect marks the next time reply to clear the device's
                    // stored data.
                    isclear = true;
                    startSearchBluetooth();
                    break;
                //模式
                case "SnoreCirclebroadcase.set.model":
                    mHandler.sendEmptyMessageDelayed(16, 1000);
                    break;
                case "SnoreCirclebroadcase.data":
                    if (senBlueStatus()) mHandler.sendEmptyMessageDelayed(24, 1500);
                    break;

                // The reconnect watchdog is removed before closing so it does not start a new
                // connection right away.
                case "SnoreCirclebroadcase.stop.device":
                    mHandler.removeMessages(1);
                    stopSearchBluetooth();
                    close();
                    break;
                // The update flag blocks every scan until the end action clears it and asks for an
                // automatic connect.
                case "SnoreCirclebroadcase.fwupdata.start":
                    isupdata = true;
                    disconDevice();
                    stopSearchBluetooth();
                    break;
                case "SnoreCirclebroadcase.fwupdata.end":
                    isupdata = false;
                    sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // STATE_ON starts an automatic connect; STATE_OFF turns the adapter back on
                    // only when message 1 was what turned it off; the turning states mark the link
                    // disconnected.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (blueState == BluetoothAdapter.STATE_ON)
                        sendBroadcast(new Intent("SnoreCirclebroadcase.conn.auto.device"));
                    else if (blueState == BluetoothAdapter.STATE_OFF) {
                        if (isOpenBlutooth && mBluetoothAdapter != null) mBluetoothAdapter.enable();
                    } else {
                        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    }

                    break;
                case "android.bluetooth.adapter.action.DISCOVERY_STARTED":
                    Log.i(TAG, "本次搜索开始");
                    break;
                case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
                    Log.i(TAG, "本次搜索完成");
                    break;

                // Clears the scanning flag first so the following call is not rejected as a
                // duplicate scan.
                case "SnoreCirclebroadcase.action.search.device":
                    isScaning = false;
                    startSearchBluetooth();
                    break;
                //移除设备
                case "SnoreCirclebroadcase.remove.device":
                    stopSearchBluetooth();
                    disconDevice();
                    break;
                //断开连接
                case "SnoreCirclebroadcase.set.disconnection":
                    // Sent through mHandler so the disconnect command is written on its thread.
                    mHandler.sendEmptyMessageDelayed(26, 0);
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
        // Registers the receiver and queues the reconnect watchdog; the message runs on the looper
        // after onCreate returns.
        registerBoradcastReceiver();
        mHandler.sendEmptyMessage(1);
        mBluetoothGatt = null;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Lets a start intent carry one of the receiver's actions, so starting the service with an
        // action acts like sending that broadcast; a null intent is skipped.
        if (intent != null) mBroadcastReceiver.onReceive(mContext, intent);
        return super.onStartCommand(intent, flags, startId);
    }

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
        myIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        myIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        myIntentFilter.addAction("SnoreCirclebroadcase.remove.device");

        registerAppReceiver(mBroadcastReceiver, myIntentFilter);

    }

    /**
     * 停止服务
     */
    private synchronized void stopService() {
        // Called when the phone lacks BLE support; it stops scanning and removes the receiver
        // through LocalBroadcastManager.
        stopSearchBluetooth();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 断开连接
     */
    private synchronized void disconDevice() {
        // Clearing the address makes the next scan reload the bound address from preferences.
        mAddress = null;

        // The reference is dropped after disconnect without close(); the disconnected callback
        // later closes that gatt object itself.
        if (mBluetoothGatt != null) {
            senBlueStatus();
            mBluetoothGatt.disconnect();
            mBluetoothGatt = null;
        }

    }

    /**
     * 判断蓝牙状态 并反馈
     *
     * @return 状态
     */
    public synchronized boolean senBlueStatus() {
        Log.i(TAG1, Thread.currentThread().getName() + "senBlueStatus");
        // Returns true only when the phone supports BLE, an adapter exists and it is on; along the
        // way it posts connection or error events so listeners can follow.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.nosurp), Toast.LENGTH_SHORT).show();
            // Without BLE the service stops scanning and listening, and callers stop because false
            // is returned.
            stopService();
            return false;
        }
        // Fetched lazily because close() sets the adapter field to null.
        if (mBluetoothAdapter == null) mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Log.i(TAG, "mBluetoothAdapter=" + mBluetoothAdapter);
            EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
            return false;
        }
        if (mBluetoothGatt == null) {
            EventBus.getDefault().post("SnoreCircledisconnectiondevice");
        }
        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (mConnectionState == BluetoothProfile.STATE_CONNECTED && mBluetoothGatt != null) {
                EventBus.getDefault().post("SnoreCircleconnectiondevice");
            } else {
                EventBus.getDefault().post("SnoreCircledisconnectiondevice");
            }
            return true;
        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {// 正在开启
            return false;
        } else {

            // Adapter off or turning off: the error is posted and a broadcast asks the app to turn
            // Bluetooth on.
            EventBus.getDefault().post(Constants.EventBus.BLUETOOTHERROR);
            sendBroadcast(new Intent("SnoreCirclerequest.open.bluetooth"));

            return false;
        }
    }

    /**
     * 搜索蓝牙设备
     */
    private synchronized void startSearchBluetooth() {
        // No scan during a firmware update, none while one already runs, and none when Bluetooth
        // is not usable.
        if (isupdata) return;
        if (isScaning) return;
        if (!senBlueStatus()) return;


        // Any earlier scan is stopped first; the real start waits 1 s and checks every condition
        // again, since the link or the flags may change in that time.
        stopSearchBluetooth();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG1, Thread.currentThread().getName() + " startSearchBluetooth");
                if (isupdata) return;
                if (isScaning || mBluetoothGatt != null) return;


                if (!senBlueStatus()) return;
                if (TextUtils.isEmpty(mAddress))
                    mAddress = SharedPreferencesUtils.getBindDeviceAddress(mContext);
                // No bound address: the callback is put in its unbound mode and the scan reports
                // every device until the 15 s timeout in run stops it.
                if (TextUtils.isEmpty(mAddress) && (mBluetoothGatt == null)) {//未绑定设备

                    Log.i(TAG, "开始扫描设备");
                    mScan.resetOfNoBind();
                    mBluetoothAdapter.startLeScan(mScan);
                    isScaning = true;
                    // Only one timeout stays pending, so a new scan restarts the 15 s window.
                    mHandler.removeCallbacks(run);
                    mHandler.postDelayed(run, SCANTIME);
                } else if (!BluetoothAdapter.checkBluetoothAddress(mAddress) || mBluetoothGatt != null) {//绑定设备地址无效
                    mAddress = null;
                    Log.i(TAG, mAddress + "不是有效地址 终止搜索");
                } else {
                    Log.i(TAG, "开始查找绑定设备 " + mAddress);
                    // Bound address: the callback is set to match only that address.
                    mScan.resetOfBind(mAddress);
                    mBluetoothAdapter.startLeScan(mScan);
                    isScaning = true;
                    mHandler.removeCallbacks(run);
                    mHandler.postDelayed(run, SCANTIME);
                }

            }
        }, 1000);

    }

    /**
     * Scan timeout: stops the scan and tells listeners over EventBus that the search ended.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            stopSearchBluetooth();
            EventBus.getDefault().post("SnoreCircleresult.device.stop");

        }
    };

    /**
     * Receives scan results; which method fires depends on the reset call made before each scan
     * starts.
     */
    Dev_LeScanCallback mScan = new Dev_LeScanCallback() {

        @Override
        protected void onLeScanAll(BluetoothDevice device) {
            // Unbound mode: every reported device is posted so listeners can show it.
            EventBus.getDefault().post(device);
        }

        @Override
        protected void onLeScanABind(final BluetoothDevice device, boolean isDfu) {
            // Bound device found: scanning stops before any connect.
            stopSearchBluetooth();

            // A device in firmware-update mode is only announced and its name saved; no GATT
            // connect is made.
            if (isDfu) {
                showText(getString(R.string.dfu));
                SharedPreferencesUtils.saveBluetoothName(mContext, "CYBE");
            } else {
                SharedPreferencesUtils.saveBluetoothName(mContext, "VVFLY");
                // The connect runs on mHandler's thread, and the null check there prevents a
                // second connect if one already started.
                mHandler.post(new Runnable() {
                    public void run() {
                        System.out.println("开始连接设备：" + device.getAddress());
                        if (mBluetoothGatt == null) startConnectBuletooth(device);
                    }
                });
            }
        }


    };

    /**
     * 清除 蓝牙扫描
     */
    private void stopSearchBluetooth() {
        Log.i(TAG1, Thread.currentThread().getName() + "stopSearchBluetooth");
        // Cleared even when no adapter exists, so a later scan is never blocked by a stale flag.
        isScaning = false;
        if (mBluetoothAdapter != null && mScan != null) {
            mBluetoothAdapter.stopLeScan(mScan);
            Log.i(TAG, "蓝牙停止搜索");
        }
    }

    /**
     * 用于连接gatt设备
     *
     * @param device
     */
    private synchronized void startConnectBuletooth(BluetoothDevice device) {
        Log.i(TAG1, Thread.currentThread().getName() + "---startConnectBuletooth");
        System.out.println("-----------------------------------------------------------------------------------------------");

        // autoConnect is true, so the platform connects whenever the device becomes available
        // instead of making one direct attempt.
        mBluetoothGatt = device.connectGatt(mContext, true, new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int statusbc, int newState) {
                // The static state is updated first so isConnDevice and the handler see the new
                // state.
                mConnectionState = newState;
                Log.i(TAG, "mConnectionState= " + mConnectionState + " bc:" + statusbc);
                Log.i(TAG, "mBluetoothGatt= " + mBluetoothGatt);
                // Service discovery starts 500 ms after connecting, through mHandler, and only if
                // the link still exists.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mBluetoothGatt != null) mBluetoothGatt.discoverServices();
                        }
                    }, 500);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // On disconnect the last sync time is saved, the link is torn down, a scan is
                    // queued and the reconnect watchdog restarts, since onServicesDiscovered had
                    // removed it.
                    SharedPreferencesUtils.saveLastSyncData(mContext);
                    System.out.println("连接断开了");
                    close();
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
                // Successful discovery: notifications are enabled 500 ms later, the reconnect
                // watchdog stops, and the command chain begins with a heartbeat at 1 s and the
                // time set at 3 s; isstartsync makes the first sync frame be checked against the
                // database.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableTXNotification();
                        }
                    }, 500);
                    Log.i(TAG, mBluetoothGatt + " 连接成功: " + status + "--" + mAddress);

                    mHandler.removeMessages(1);
                    // 发送通知
                    EventBus.getDefault().post("SnoreCircleconnectiondevice");
                    sendBroadcast(new Intent("SnoreCircleconnection.success"));
                    isstartsync = true;
                    mHandler.sendEmptyMessageDelayed(12, 1000);
                    mHandler.sendEmptyMessageDelayed(18, 3000);
                } else {
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                }
                // Every discovery result, success or not, opens a new section in the sync log
                // file.
                boolean isTure = status == BluetoothGatt.GATT_SUCCESS;

                logDate.setTime(System.currentTimeMillis());
                printLog("\n\n\n\n========" + sdf.format(logDate) + "========" + isTure);
            }

            // 请求数据时
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
                // Reads and notifications both feed broadcastUpdate on the thread that delivers
                // the GATT callback, not through mHandler.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(characteristic.getValue());
                }
            }

            // 接收数据时
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                broadcastUpdate(characteristic.getValue());
            }

        });
        // A null result from connectGatt queues another scan 1 s later.
        if (mBluetoothGatt == null) {
            Log.e(TAG, "设备连接异常重新连接");
            mHandler.sendEmptyMessageDelayed(15, 1000);
        }
    }

    /**
     * 建立接收服务
     */
    public void enableTXNotification() {
        // Each missing step, from link to service, characteristic and descriptor, returns silently
        // and leaves notifications off.
        if (mBluetoothGatt == null)
            return;

        BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
        if (RxService == null)
            return;

        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(Constants.Uuid.TX_CHAR_UUID);
        if (TxChar == null)
            return;

        // Setting notification locally is not enough; writing ENABLE_NOTIFICATION_VALUE to the
        // CCCD descriptor makes the device start sending.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(Constants.Uuid.CCCD);
        if (descriptor == null) {
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }


    /**
     * 下发
     *
     * @param value
     */
    public void writeRXCharacteristic(byte[] value) {
        // Writes one command frame to the RX characteristic after logging it as hex; with no link
        // nothing is sent.
        if (mBluetoothGatt == null) {
            Log.e(TAG, "下发失败检测到mBluetoothGatt=null");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(Constants.Uuid.RX_SERVICE_UUID);
        StringBuilder stringBuilder = new StringBuilder(value.length);

        for (byte byteChar : value)
            stringBuilder.append(String.format("%02X", byteChar));
        logDate.setTime(System.currentTimeMillis());
        printLog("\n" + sdf.format(logDate) + "    " + stringBuilder.toString() + "  SEND");
        System.out.println("下发：" + stringBuilder.toString() + mBluetoothGatt);

        if (mBluetoothGatt == null) {
            close();
            return;
        }
        // A link without the expected service or characteristic is closed instead of written to.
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
        // The flag only tells whether the write was started; it is logged and not acted on.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);

        Log.d(TAG, "write TXchar - status=" + status);
    }

    /**
     * 判断设备是否连接上
     */
    public static boolean isConnDevice() {
        // Reads the static state that the GATT callback, close(), the receiver and the 0x12 reply
        // update.
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 鼾声数据同步判断
     */
    private static boolean isSync;
    /**
     * Written by the GATT callback and several handlers; close() and a failed 0x12 check set it to
     * disconnected.
     */
    private static int mConnectionState;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String hexLog = "";
    byte[] datas = null;
    /**
     * Recent sync frames kept for duplicate checks, capped at 16 by isExist.
     */
    ArrayList<String> cmdlist = new ArrayList<String>();
    String oldcmd = "";
    SnoreDetailsDB sddb;
    /**
     * Newest detail row id taken when a sync starts; -1 means none yet, and saveMinuteDate then
     * starts from minute id 0.
     */
    int lastid = -1;
    Date logDate = new Date();
    SnoreMinuteDB minuteDB;
    StatisticsDB statisticsDB;
    private FileOutputStream fouts;
    /**
     * True right after each service discovery, so the first sync frame of a session is checked
     * against the database.
     */
    boolean isstartsync = true;

    /**
     * 判断是否在进行同步
     */
    public static boolean isSync() {
        return isSync;
    }

    /**
     * 数据处理
     *
     * @param datas
     */
    private void broadcastUpdate(final byte[] datas) {
        // Handles every frame from the device: it is logged as hex, then byte 1 selects the reply
        // type; frames under two bytes are only logged.
        if (datas == null)
            return;

        if (datas.length <= 0)
            return;

        final StringBuilder stringBuilder = new StringBuilder(datas.length);
        for (byte byteChar : datas)
            stringBuilder.append(String.format("%02X", byteChar));
        String trans = stringBuilder.toString();
        hexLog = hexLog + trans + "--";
        Log.i(TAG, trans);
        logDate.setTime(System.currentTimeMillis());
        printLog("\n" + sdf.format(logDate) + "    " + trans);

        if (datas.length < 2)
            return;

        // Most branches schedule the next command, which keeps the session moving from heartbeat
        // through time, power, settings, device info, product info and sync.
        switch (datas[1]) {
            // 连接校验结果
            case 0x12:
                // Heartbeat reply: status 0 confirms the link, status 1 drops it; either way the
                // time is set 10 ms later.
                mHandler.removeMessages(6);
                if (datas.length > 2 && datas[2] == 0X00) {//连接成功
                    Log.i(TAG, "蓝牙连接确认成功");

                } else if (datas.length > 2 && datas[2] == 0X01) {//没有连接成功
                    Log.i(TAG, "蓝牙连接确认失败");
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    disconDevice();

                }
                mHandler.removeMessages(18);
                mHandler.sendEmptyMessageDelayed(18, 10);
                break;
            case 0x13:
                System.out.println("设备信息:" + trans);
                // Device info is stored, then product info is requested.
                Tools.saveDeviceInfore(mContext, datas);
                mHandler.sendEmptyMessageDelayed(14, 10);
                break;
            case 0x14:
                // Status 0 with at least five bytes: bytes 4 onward give the production date and
                // bytes 3 and 4 the product id.
                if (datas.length > 4 && datas[2] == 0x00) {
                    String proTime = product(datas);
                    SharedPreferencesUtils.saveDeviceInforofDate(mContext, proTime);
                    // The two bytes are joined as decimal text, read as a number and masked to a
                    // byte: bytes 1 and 2 give 12. This local shadows the proId field, so only
                    // preferences receive the value.
                    int proId = Integer.valueOf("" + (datas[3] & 0xff) + (datas[4] & 0xff))
                            & 0xff;
                    SharedPreferencesUtils.saveProductInfor(mContext, proId + "");
                    Log.i(TAG, "设备信息厂商信息" + proId);
                }
                // A sync request follows whether or not the product frame was valid.
                mHandler.sendEmptyMessageDelayed(24, 0);
                break;


            case 0x24:  //同步数据
                if (datas.length < 3)
                    break;
                // Any 0x24 frame shows the sync is alive and clears the watchdog marker.
                iskasi = false;
                // Status 1 starts a sync: proId and deviceId come from saved device info when not
                // yet set, the watchdog restarts, and a start marker row with stop level -2 and
                // the value BinToInt reads from bytes 4 and 5 is saved.
                if (datas[2] == 0X01) {//开始同步
                    EventBus.getDefault().post("autosyncdatastart");
                    if (proId <= 0) {
                        Deviceinfor deviceinfor = SharedPreferencesUtils.getDeviceInfor(mContext);
                        proId = deviceinfor.getProId();
                        deviceId = deviceinfor.getDevice_id();
                    }
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = SharedPreferencesUtils.getDeviceInfor(mContext).getDevice_id();
                    }
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                    if (datas.length >= 6) {
                        SnoreDetails sd = new SnoreDetails();
                        sd.setStopLevel(-2);
                        sd.setSource(ByteDataConvertUtil.BinToInt(datas, 4, 2));
                        sd.setUpflag(0);
                        sd.setCmdstr(trans);
                        sd.setClientype(1);
                        sd.setUpflag(0);
                        sd.setProid(proId);
                        sd.setDeviceid(deviceId);
                        sd.setDatadate(sdf.format(new Date()));
                        if (sddb == null)
                            sddb = new SnoreDetailsDB(mContext);
                        sddb.saveSnoreDatetail(sd);
                        Log.i(TAG, datas[4] + "");
                    }
                } else if (datas[2] == 0X03) {
                    // Status 3 ends a sync. Sub-code 8 or 9 in byte 3 comes from frames made
                    // locally by the watchdog or the status 4 branch and resends the sync command
                    // instead of finishing, while the link is up.
                    if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        if (datas.length > 3 && (datas[3] == 8)) {
                            writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
                            return;
                        }
                        if (datas.length > 3 && (datas[3] == 9)) {
                            writeRXCharacteristic(Constants.Cmd.CMD_NEW_SYNC);
                            return;
                        }
                        // A real end stops the watchdog and asks the device to disconnect.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(26, 0);
                    }
                    // From here the end is recorded: listeners are told, a 0xFFFF end marker row
                    // is saved and the minute and statistics tables are rebuilt.
                    isSync = false;

                    sendBroadcast(new Intent("SnoreCirclebroadcase.data.end"));
                    EventBus.getDefault().post("SnoreCircledata_complete");
                    Log.i(TAG, "收到详情表数据插入完毕通知 开始插入分钟表");

                    // 写入结束标志0xFFFF到数据库
                    SnoreDetails sd = new SnoreDetails();

                    sd.setStopLevel(-2);
                    sd.setUpflag(0);
                    sd.setCmdstr(trans);
                    sd.setSource(0XFFFF);
                    sd.setClientype(1);
                    sd.setUpflag(0);
                    sd.setProid(proId);
                    sd.setDeviceid(deviceId);
                    sd.setDatadate(sdf.format(new Date()));
                    if (sddb == null)
                        sddb = new SnoreDetailsDB(mContext);
                    sddb.saveSnoreDatetail(sd);
                    printLog("\n本次同步详情表开始Id:" + lastid + "到结束Id:" + sddb.getLastId());
                    saveMinuteDate();

                    EventBus.getDefault().post("SnoreCircledata_complete");
                } else if (datas[2] == 0X02 && datas.length > 16) {//返回同步数据
                    isSync = true;
                    if (!isExist(trans)) {
                        if ((datas[8] & 0xFF) == 0xA1) {
                            saveSnore(trans, datas, true);
                        } else if ((datas[8] & 0xFF) == 0xA0) {
                            saveSnore(trans, datas, false);
                        }
                    }
                } else if (datas[2] == 0X04) {
                    // Status 4 ends this round and feeds a local 03 09 frame back in, which
                    // resends the sync command while connected.
                    isSync = false;
                    isnext = true;
                    broadcastUpdate(new byte[]{Integer.valueOf("A0", 16).byteValue(),
                            Integer.valueOf("24", 16).byteValue(),
                            Integer.valueOf("03", 16).byteValue(),
                            Integer.valueOf("9", 16).byteValue()});
                }

                break;
            case 0x25://清空响应
                if (datas.length > 2 && datas[2] == 0X00) {
                    Log.i(TAG, "清空了止鼾器所有数据");
                }
                // After the clear reply, the device is told to disconnect.
                mHandler.sendEmptyMessageDelayed(26, 10);
                break;

            case 0x17: // 电量
                if (datas.length < 5)
                    break;
                // Battery percent is byte 4 read unsigned; after it is saved and posted, the
                // settings frame is sent.
                int power = datas[4] & 0xff;
                Log.i(TAG, power + "电池");
                SharedPreferencesUtils.saveBluetoothPower(mContext, power);
                EventBus.getDefault().post(new EventBusPostPower(power));
                sendBroadcast(new Intent("SnoreCirclebroadcase.power"));
                mHandler.sendEmptyMessage(16);
                break;

            case 0x18://设置时间响应
                if (datas.length > 2 && datas[2] == 0x00) {
                    Log.i(TAG, "时间设置成功");
                }
                // After the time reply, a pending manual connect clears the device; otherwise the
                // power query continues the chain.
                if (isclear) {
                    mHandler.sendEmptyMessageDelayed(25, 10);
                    isclear = false;
                } else {
                    mHandler.sendEmptyMessageDelayed(17, 0);
                }
                break;

            case 0x11://固件升级响应
                if (datas.length < 3)
                    break;
                if (datas[2] == 0x00) {
                    Log.i(TAG, "固件准备升级成功");
                } else if (datas[2] == 0x01) {
                    Log.i(TAG, "电量过低,失败，电量低于20%时无法升级，返回电量过低");
                } else {
                    Log.i(TAG, "固件升级未知错误data[2]" + datas[2]);
                }
                break;
            case 0x16:
                // 鼾声参数获取
                if (datas.length > 6 && datas[2] == 0x00) {

                    DeviceModle deviceModle = new DeviceModle();
                    deviceModle.setSensitivity(datas[4] & 0xff);
                    deviceModle.setIntensity((datas[5] & 0xff) - 1);
                    deviceModle.setDelayTimes(datas[6] & 0xff);
                    if(datas.length>7){
                         deviceModle.setDelayMins(datas[7] & 0xff);
                    }
                    printLog("返回 sen:" + deviceModle.getSensitivity() + " in " + (deviceModle.getIntensity() + 1) + "delayMins" + deviceModle.getDelayMins()+" delayTimes" + deviceModle.getDelayTimes());
                }

                // Device info is requested next whether or not the echo was valid.
                mHandler.sendEmptyMessageDelayed(13, 10);
                break;
        }
    }
    //判断是否存在同步的鼾声记录
    private boolean isExist(String trans) {
        // Duplicate filter for sync frames. The first frame after discovery is looked up in the
        // database; once one is new, later frames are compared only with the last 16 kept in
        // memory, by their first 33 hex characters.
        boolean is = false;
        if (!isstartsync) {
            for (int i = 0; i < cmdlist.size(); i++) {
                // The caller passes only frames over 16 bytes, so at least 34 hex characters, and
                // both substrings fit.
                if (cmdlist.get(i).substring(0, 33).equals(trans.substring(0, 33))) {
                    System.out.println("接受到重复数据已经过滤");
                    is = true;
                    printLog(" ==memory");
                    break;
                }
            }
        } else {
            if (sddb.queryExist(trans)){
                is = true;
                printLog(" ==db");
                System.out.println("接受到重复数据已经过滤（数据库）");
            }
            else  isstartsync = false;

        }
        // New frames are kept and the oldest is dropped past 16, so the memory window covers the
        // latest 16 new frames.
        if (!is) {
            if (cmdlist.size() >= 16)
                cmdlist.remove(0);
            cmdlist.add(trans);
        }
        return is;

    }

    /**
     * Rebuilds derived tables after a sync: minute rows from the detail rows added since lastid,
     * then per-sleep Statistics rows split into segments; it relies on lastid taken at sync start.
     */
    public void saveMinuteDate() {
        if (sddb == null)
            sddb = new SnoreDetailsDB(mContext);
        if (minuteDB == null)
            minuteDB = new SnoreMinuteDB(mContext);
        if (statisticsDB == null)
            statisticsDB = new StatisticsDB(mContext);


        // With lastid known, the minute list resumes from the minute id tied to it; otherwise it
        // starts from 0.
        int minuteid = (lastid != -1) ? sddb.getLastMinuteId(lastid) : 0;
        List snoreMinuteList = sddb.getSnoreMinuteList(minuteid);
        if (snoreMinuteList != null) {
            // The newest stored minute row is deleted before the list, after SleepAlgorithm has
            // processed it, is saved.
            minuteDB.deleteLastMinute();
            new SleepAlgorithm().sleepAlgorithm(snoreMinuteList);
            minuteDB.saveSnoreMinuteList(snoreMinuteList);
            printLog("\n分钟表上次结束liastid:" + lastid + "本次应该开始minuteId:" + minuteid + "共插入:" + snoreMinuteList.size() + "条数据");
        } else
            printLog("\n分钟表没有需要插入的数据liastid:" + lastid + "minuteId:" + minuteid + "\n");

        // Detail rows from the day's first id found from lastid are walked in order; an empty list
        // ends the method here.
        int dbid = sddb.getCurrentDayFirstID(lastid);
        List<SnoreDetails> sds = sddb.getSnoreDetails(dbid);
        if (sds == null || sds.size() < 1) return;
        boolean hasSnor = false;
        int successTime = 0;
        // Both times start at the first row's epoch milliseconds; endTime then moves to each row
        // with a positive stop level.
        long startTime = getTime(sds.get(0).getDatadate());
        long endTime = getTime(sds.get(0).getDatadate());
        Statistics statistics = null;
        for (int i = 0; i < sds.size(); i++) {
            SnoreDetails sd = sds.get(i);
            // The first segment opens at the first row whose stop level is not -1, and
            // deletaDayAfter is called with its record date before any row is saved.
            if (statistics == null) {
                if (sd.getStopLevel() == -1)
                    continue;
                statistics = new Statistics();
                statistics.setStartminute(sd.getMinute());
                statistics.setRecordDate(sd.getRecordDate());
                //插入 刷新
                statisticsDB.deletaDayAfter(sd.getRecordDate());
                printLog("\n---------------------------\n startTime：" + sd.getDatadate() + " id:" + sd.getId() + "\n");
            }

            // A segment closes on a snore value of 1 or 2, on the last row, or when the record
            // date changes.
            if (sd.getSnore() == 1 || sd.getSnore() == 2 || i == (sds.size() - 1) || !sd.getRecordDate().equals(statistics.getRecordDate())) {
                SnoreDetails sdend = null;
                // For the first and last rows the current row is the end, and its gap from endTime
                // counts as success when over 30 s; otherwise the row before it is the end.
                if (i <= 0 || i == (sds.size() - 1)) {
                    long tt = getTime(sd.getDatadate());
                    tt = tt - endTime;
                    tt = tt / 1000;
                    if (tt > 30)
                        successTime += tt;
                    sdend = sd;
                } else
                    sdend = sds.get(i - 1);
                int endminute = sdend.getMinute();

                long end1 = getTime(sdend.getDatadate());
                String strend2 = sdend.getDatadate();
                statistics.setEndminute(endminute);
                int duration = (int) ((end1 - startTime) / 1000);
                // Minutes are the difference of minute-truncated times: 10:00:59 to 10:02:00 gives
                // 2 though only 61 s passed.
                int dminute1 = (int) (end1 / 1000 / 60 - startTime / 1000 / 60);
                statistics.setDuration(dminute1);
                // Success seconds over segment seconds: 600 of 3600 gives about 0.167. A segment
                // with no positive stop level gets -1, and 0/0 gives NaN, stored as 0.
                float successRate = successTime * 1.0f / duration;
                if (!hasSnor)
                    statistics.setSuccessrate(-1);
                else if (Float.isNaN(successRate))
                    statistics.setSuccessrate(0);
                else
                    statistics.setSuccessrate(successRate);

                try {
                    // Index 0 and 1 become sph and signalph; index 2 becomes vox as 10 + 33.5
                    // times log10, raised to at least 45: 100 gives 77, 10 gives 43 and then 45,
                    // and 0 gives negative infinity, cast to the lowest int and raised to 45. Any
                    // exception leaves these fields unset.
                    int[] ints = minuteDB.getsphofday1(statistics.getRecordDate(), statistics.getStartminute(), statistics.getEndminute());
                    statistics.setSph(ints[0]);
                    statistics.setSignalph(ints[1]);
                    int sn = (int) (10 + 33.5 * Math.log10(ints[2]));
                    if (sn < 45) sn = 45;
                    statistics.setVox(sn);
                    printLog("\n ints[0]=" + ints[0] + " ints[1]=" + ints[1] + " ints[2]=" + ints[2]);
                } catch (Exception e) {
                    printLog("\n统计表获取SPH和Signalph出现异常\n");
                }
                // Only segments longer than 0 and shorter than 7200 minutes are saved.
                if (dminute1 > 0 && dminute1 < 120 * 60)
                    statisticsDB.saveStatistics(statistics);
                else
                    printLog("\n统计表时长异常 不保存此段睡眠:duration:" + duration + " dminute:" + dminute1);

                printLog("\n统计表:duration:" + duration + " successTime:" + successTime + "\n");
                printLog("统计表:" + statistics.getRecordDate() + "[" + statistics.getStartminute() + "-" + endminute + "]时长：" + dminute1 + "成功率:" + statistics.getSuccessrate() + "\n结束时间：" + strend2 + " id:" + sdend.getId() + " 是否有打鼾:" + hasSnor + "\n");


                // Unless this was the last row, the next segment opens: on a date change at the
                // current row, or the next row if that is a snore row; otherwise at the next row.
                // Its counters reset.
                if (i < sds.size() - 1) {
                    SnoreDetails sdstart = null;
                    if (sds.get(i) == sd && (i + 1) < sds.size() && !sd.getRecordDate().equals(statistics.getRecordDate()) && (sds.get(i + 1).getSnore() == 1 || sds.get(i + 1).getSnore() == 2))
                        sdstart = sds.get(i + 1);
                    else if (sds.get(i) == sd && (i + 1) < sds.size() && !sd.getRecordDate().equals(statistics.getRecordDate()))
                        sdstart = sd;
                    else
                        sdstart = sds.get(i + 1);

                    statistics = new Statistics();
                    statistics.setStartminute(sdstart.getMinute());
                    statistics.setRecordDate(sdstart.getRecordDate());
                    startTime = getTime(sdstart.getDatadate());
                    endTime = getTime(sdstart.getDatadate());
                    hasSnor = false;
                    successTime = 0;
                    printLog("---------------------------\n startTime：" + sdstart.getDatadate() + " id:" + sdstart.getId() + "\n");
                }
            }
            // A positive stop level marks the segment as having snore and adds gaps over 30 s
            // since the previous such row or the segment start: rows at 20 s and 80 s add 0 and
            // then 60.
            if (sd.getStopLevel() > 0) {
                hasSnor = true;
                long sdtime2 = getTime(sd.getDatadate());
                long ttime = sdtime2 - endTime;
                ttime = ttime / 1000;
                if (ttime > 30)
                    successTime += ttime;
                endTime = sdtime2;
            }
        }
        statisticsDB.delete15m();
    }

    /**
     * Appends text to the sync log file, opening it on first use; if it cannot be opened the text
     * is dropped and opening is tried again on the next call. Each write is flushed at once.
     */
    private void printLog(String string) {
        try {
            if (fouts == null)
                initFileLog();
            logDate.setTime(System.currentTimeMillis());
            if (fouts == null)
                return; // no log file (no storage): Logcat only
            fouts.write(string.getBytes());
            fouts.flush();
        } catch (IOException e) {
            System.out.println("输出日志错误");
        }
    }

    /**
     * 初始化文件写入
     */
    private void initFileLog() {
        // Creates the log folder and sync.txt when missing and opens the file in append mode, so
        // logs accumulate across service runs; on error fouts stays null.
        try {
            String defaultDiskPath = FileUtils.getSyncLogPath();
            File defaultDisk = new File(defaultDiskPath);
            if (!defaultDisk.exists())
                defaultDisk.mkdirs();
            File file = new File(defaultDisk, "sync.txt");
            if (!file.exists())
                file.createNewFile();
            fouts = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string with the shared format into epoch milliseconds; a null
     * or malformed string returns -1.
     */
    public long getTime(String user_time) {
        long time = -1;
        try {
            Date d = sdf.parse(user_time);
            long l = d.getTime();
            String str = sdf.format(new Date(l));
            d = sdf.parse(user_time);
            time = d.getTime();

        } catch (Exception e) {
        }
        return time;
    }


    /**
     * 根据生产cmd得到生产时间
     *
     * @param bs
     * @return
     */
    private String product(byte[] bs) {
        // Bytes 4 and 5 make the year as byte4 times 100 plus byte5, then bytes 6 and 7 give month
        // and day, unpadded: bytes 1, 2, 3, 4 give 102-3-4. A frame too short for byte 7 throws
        // inside the try, and the fixed default is returned.
        String str = "2015-12-25";
        try {
            str = (bs[4] & 0xff) * 100 + (bs[5] & 0xff) + "-"
                    + (bs[6] & 0xff) + "-" + (bs[7] & 0xff);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Product id for saved rows; -1 until a sync start loads it from saved device info.
     */
    private int proId = -1;
    private String deviceId;
    /**
     * 保存鼾声记录
     *
     * @param trans
     * @param datas
     */
    private void saveSnore(String trans, byte[] datas, boolean isrecord) {
        // Builds one detail row from a status 2 sync frame; the device time is taken from the
        // frame bytes by FlyUtil.
        Date deviceTime = FlyUtil.convertDateByByte(datas);
        SnoreDetails sd = new SnoreDetails();

        int minute = FlyUtil.getMinuteByDate(deviceTime);
        // Records whose minute value is under 720 are filed under the day before the device date.
        if (minute < 720)//前半夜归前一天
            sd.setRecordDate(DateUtil.toDateYYYYMMDD(DateUtil.dateAddDay(deviceTime, -1)));//设置记录日期
        else
            sd.setRecordDate(DateUtil.toDateYYYYMMDD(deviceTime));//设置记录日期

        sd.setMinute(minute);//设置记录包含时间
        DeviceModle deviceModle = SharedPreferencesUtils.getDeviceModel(mContext);
        // A delay-times setting of -1 is stored as 0.
        int delayTimeValue = deviceModle.getDelayTimes();
        if (delayTimeValue == -1) {
            sd.setDelayState(0);
        } else {
            sd.setDelayState(delayTimeValue);
        }
        sd.setClientype(1);//设置硬件类型
        sd.setUpflag(0);//设置是上传到服务器标知

        sd.setProid(proId);

        sd.setCmdstr(trans);

        sd.setDatadate(DateUtil.toDateYYYYMMDDhhmmss(deviceTime));
        // Byte 16 as an 8-digit bit string: hex formatting and parsing back give 0 to 255, and a
        // short binary string is read as a decimal number and zero-padded, so 0x05 gives 101 and
        // then 00000101. Characters 2 and 3, bits 5 and 4, become the source: 0x30 gives 00110000
        // and source 3.
        String str = Integer.toBinaryString(Integer.valueOf(String.format("%02X", datas[16]), 16));
        if (str.equals("0")) str = "00000000";
        if (str.length() < 8) {
            DecimalFormat df = new DecimalFormat("00000000");
            str = df.format(Integer.valueOf(str));
        }
        Log.i(TAG, datas[16] + "-" + str);
        sd.setSource(Integer.valueOf(str.substring(2, 4), 2));

        sd.setDeviceid(deviceId);
        // 0xA1 frames carry full readings in bytes 9 to 15; 0xA0 frames only get stop level -1 and
        // a snore value from byte 9.
        if (isrecord) {
            sd.setEng(datas[14] & 0xff);
            int stoplevel = HexString(datas[12]);
            // A positive stop level that is a multiple of 9, such as 18, also sets the state 9.
            if (stoplevel > 0 && ((stoplevel % 9) == 0))
                sd.setAnitsnoreSta(9);
            // When the top bit of byte 16 is set and the level is not positive, the level becomes
            // 100.
            if (Integer.valueOf(str.substring(0, 1), 2) == 1 && stoplevel <= 0) stoplevel = 100;
            sd.setStopLevel(stoplevel);
            sd.setPeak(datas[13] & 0xff);
            sd.setRatio(datas[15] & 0xff);
            sd.setSound(datas[9] & 0xff);
            sd.setPosture(datas[10] & 0xff);
            sd.setGsensor(datas[11] & 0xff);
        } else {
            sd.setStopLevel(-1);
            sd.setSnore(datas[9]);
        }
        if (sddb == null)
            sddb = new SnoreDetailsDB(mContext);


        sddb.saveSnoreDatetail(sd);
    }


    /**
     * 16进制转int
     *
     * @param b
     * @return
     */
    public int HexString(byte b) {
        // Reads a byte as unsigned through hex text: -1 becomes FF and then 255.
        String hexString = String.format("%02X", b);
        return Integer.parseInt(hexString, 16);
    }

    @Deprecated
    public String toFullBinaryString(int num) {
        // Writes the low 6 bits of num, most significant first: 5 gives 000101; higher bits are
        // ignored.
        char[] chs = new char[6];
        for (int i = 0; i < 6; i++) {
            chs[6 - i - 1] = (char) (((num >> i) & 1) + '0');
        }
        return new String(chs);
    }

    /**
     * 关闭连接
     */
    public synchronized void close() {
        // Tears down the link and the scan and drops the adapter so senBlueStatus fetches it
        // again; exceptions are swallowed so a failing step does not stop the close.
        try {

            if (mBluetoothGatt != null) {
                Log.w(TAG, "  mBluetoothGatt closed");
                // The state is set to disconnected before teardown so isConnDevice reports it at
                // once.
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                // Clears the platform's cached service list through reflection before the link
                // closes, so a later connect discovers services anew.
                refreshDeviceCache(mBluetoothGatt);
                try { // a hidden method: missing or blocked on newer platforms, the link is still closed
                    System.out.println(cancelBondProcess(mBluetoothGatt.getDevice().getClass(), mBluetoothGatt.getDevice()) + "++++++++++++++++++++++++");
                } catch (Exception e) {
                }
                mBluetoothGatt.disconnect();

                // close() after disconnect() releases the GATT client; nulling the field lets
                // scans and reconnects see no link.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.clearCaches();
        // Pending reconnect and scan messages are removed before closing so nothing reconnects
        // after the service ends.
        mHandler.removeMessages(1);
        mHandler.removeMessages(15);
        close();
        unregisterReceiver(mBroadcastReceiver);
        System.out.println("后台服务停止");
        try {
            // The log stream is flushed and closed last.
            if (fouts != null) {
                fouts.flush();
                fouts.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hidden refresh method of BluetoothGatt; its result and any reflection error are
     * ignored.
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Calls the hidden cancelBondProcess on the device by reflection; any reflection failure
     * throws to the caller, which ignores it.
     */
    public static boolean cancelBondProcess(@SuppressWarnings("rawtypes") Class btClass, BluetoothDevice device) throws Exception {
        @SuppressWarnings("unchecked")
        Method createBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }


}
