/*
 * Runs Bluetooth LE scanning in the background and publishes each device found. Each start command
 * stops any current scan, calls resetOfNoBind on the callback and starts scanning 100 ms later
 * through the handler. If Bluetooth is off, startSearch requests that it be enabled, and the
 * ACTION_STATE_CHANGED receiver registered in onCreate starts the scan once the adapter reports
 * STATE_ON. Each device passed to onLeScanAll is added to CurrentApp.deviceList and posted on
 * EventBus for SearchFragmengt. onDestroy unregisters the receiver and stops the scan.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.snore.Dev_LeScanCallback;

import de.greenrobot.event.EventBus;

public class SearchService extends Service {
    BluetoothAdapter mBluetoothAdapter;
    String TAG="SearchService";

    private final int SEACHETIME=50000;
    private int SEARCHING=1,STOP=2;
    private int STATE=STOP;
    public SearchService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request therefore begins from a stopped scan.
        stopSearch();

        leScanCallback.resetOfNoBind();
        handler.removeMessages(0);
        // Removing pending messages first collapses rapid repeated starts into a single scan start
        // 100 ms after the last one.
        handler.sendEmptyMessageDelayed(0,100);
        return super.onStartCommand(intent, flags, startId);
    }
    Dev_LeScanCallback leScanCallback= new Dev_LeScanCallback(){
        protected void onLeScanABind(BluetoothDevice device, boolean isName){
        }
        protected   void onLeScanAll(BluetoothDevice device){
            // The list is shared with SearchFragmengt's adapter, which reads it directly, so the
            // device is added before the event that triggers the refresh is posted.
            CurrentApp.deviceList.add(device);
            Log.i(TAG,"size:"+CurrentApp.deviceList.size()+" "+device.getName()+":"+device.getAddress());
            EventBus.getDefault().post(device);

        }
    };
    public void startSearch(){
        if(mBluetoothAdapter==null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // While Bluetooth is disabled, only enabling is requested. Scanning waits for the STATE_ON
        // broadcast.
        if(!mBluetoothAdapter.isEnabled()){
            STATE=SEARCHING;
            mBluetoothAdapter.enable();
        }else {
            mBluetoothAdapter.startLeScan(leScanCallback);
            Log.i(TAG,"searching device");
        }
    }

    public void stopSearch() {
        STATE = STOP;
        // The adapter is null before the first startSearch and after onDestroy, and then there is
        // no scan to stop.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
        Log.i(TAG,"stop search device");
    }
    // restarts the scan once Bluetooth has been switched on
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, 0 );
                    // Only STATE_ON starts a scan. It does so for any switch-on while the service
                    // runs, whether or not this service requested it.
                    if(state==BluetoothAdapter.STATE_ON){
                        STATE=STOP;
                       startSearch();
                    }
                    break;
            }
        }
    };

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Message 0, posted by onStartCommand, resets the callback again before
                    // starting the scan.
                    leScanCallback.resetOfNoBind();
                    startSearch();
                    break;
                case 1:
                    startSearch();
                    break;
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate. Clearing the adapter afterwards makes any
        // later stopSearch skip the stopLeScan call.
        unregisterReceiver(broadcastReceiver);
        stopSearch();
        mBluetoothAdapter=null;

        Log.i(TAG,TAG+" onDestroy");
        super.onDestroy();
    }
}
