/*
 * Welcome screen that gates a Bluetooth device search behind a chain of readiness checks. A tap on
 * the square button, or an automatic call when the "obj" argument is 1, runs onClick. onClick
 * calls initBluetooth, which checks BLE support, location services, location permission and the
 * adapter state. If anything is missing it launches the matching prompt and returns false;
 * otherwise the title and spin animation change and, with no bound device address, SearchService
 * starts. The fragment listens on EventBus from construction until onDestroy, and a
 * BluetoothDevice event decides whether onDestroy stops the service.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *欢迎界面fragment
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {
    private View btn;
    private TextView titletextv;
    private String TAG = "WelcomeFragment";
    private BluetoothAdapter mBluetoothAdapter;
    public final int REQUESTCODEPERMISSIONS = 101;
    public final int REQUESTCODELOCATION = 102;
    public final int REQUESTOPENBLUETOOTH = 103;
    private Animation animation;
    /**
     * Becomes true once a BluetoothDevice event arrives; onDestroy then leaves SearchService
     * running instead of stopping it.
     */
    private boolean isNextScan;

    public WelcomeFragment() {
        // Registration happens once per instance and is undone only in onDestroy, so
        // BluetoothDevice events reach onEventMainThread for the whole fragment lifetime, even
        // before the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.welcomefragment, null);
        titletextv = (TextView) layout.findViewById(R.id.title);
        btn = layout.findViewById(R.id.imageButton4);
        // Squares the button to the smaller measured side; for example, 300x200 becomes 200x200.
        // The listener is never removed, so it runs on every layout pass.
        btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = btn.getHeight();
                int width = btn.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                if (height < width) {
                    layoutParams.width = height;
                    layoutParams.height = height;
                } else {
                    layoutParams.height = width;
                    layoutParams.width = width;
                }
                btn.setLayoutParams(layoutParams);
            }
        });
        btn.setOnClickListener(this);
        // The animation is loaded, attached and immediately cancelled so it exists without
        // spinning until onClick calls startNow.
        animation = AnimationUtils.loadAnimation(mContext, R.anim.update_fresh);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        btn.setAnimation(animation);
        animation.cancel();


        // Runs the checks as soon as the view is built so prompts appear at once; the boolean
        // result is ignored here.
        initBluetooth();

        // With "obj" equal to 1 a search starts by itself 200 ms later, after layout, as if the
        // button had been tapped. The Handler is created on the main thread, so handleMessage runs
        // there and may touch views.
        int index = this.getArgumentInt("obj", 0);
        if (index == 1) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int height = btn.getHeight();
                    int width = btn.getWidth();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    if (height < width) {
                        layoutParams.width = height;
                        layoutParams.height = height;
                    } else {
                        layoutParams.height = width;
                        layoutParams.width = width;
                    }
                    btn.setLayoutParams(layoutParams);

                    animation = AnimationUtils.loadAnimation(mContext, R.anim.update_fresh);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    btn.setAnimation(animation);
                    animation.cancel();
                    onClick(null);
                }
            }.sendEmptyMessageDelayed(1, 200);
        }

        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUESTCODEPERMISSIONS is handled and grantResults is not read. Whether granted or
        // denied, the adapter is switched on if off and onClick retries, so initBluetooth decides
        // again whether the permission is present.
        switch (requestCode) {
            case REQUESTCODEPERMISSIONS:
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                onClick(null);
                break;
        }
    }

    /**
     * Makes sure the sync log directory and synclog_android.txt exist. A missing storage
     * permission is only logged, and IO failures are printed and swallowed, so a search proceeds
     * either way.
     */
    private void initFileLog() {
        int permission = ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "not Permission");
        }

        try {
            File direct = new File(FileUtils.getSyncLogPath());
            if (!direct.exists()) {
                direct.mkdirs();
            }
            File log = new File(direct, "synclog_android.txt");
            if (!log.exists()) {
                log.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The log file is prepared first, then initBluetooth gates everything else. A false result
        // returns before the title or animation change, so the searching state shows only when
        // Bluetooth and location are ready.
        initFileLog();
        if (!initBluetooth()) {
            return;
        }
        titletextv.setText(R.string.searching);
        btn.setAnimation(animation);
        animation.startNow();
        // The service starts only when no bound address is stored (null or empty). The device list
        // is cleared first so results from an earlier scan do not mix in. With a bound device only
        // the title and animation change here.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getBindDeviceAddress(mContext))) {
            Log.i(TAG, "not bind device");
            CurrentApp.deviceList.clear();
            Intent intent = new Intent(mContext, SearchService.class);
            mContext.startService(intent);
        }
    }

    /**
     * Called by EventBus on the main thread when a BluetoothDevice is posted. It writes back the
     * value read for "type" (default 0) and asks subscribers of MainEvent.SearchDevices to
     * continue.
     */
    public void onEventMainThread(BluetoothDevice device) {
        isNextScan = true;
        int type = getArgumentInt("type", 0);
        setArgumentInt("type", type);
        EventBus.getDefault().post(new MainEvent(MainEvent.SearchDevices));
    }

    /**
     * On API 23 and up, requests coarse location when it is not granted. It uses the same request
     * code, so its result also ends in onRequestPermissionsResult and retries onClick.
     */
    private void request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUESTCODEPERMISSIONS);
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_CONTACTS);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delayed messages are posted after a permission request; nothing is done with them.
        }
    };
    /**
     * Checks run in a fixed order: BLE feature, location services, then by API level. Below API 23
     * the adapter is enabled silently, and the system enable dialog opens only if enable() returns
     * false. From API 23 fine location must be granted before the enable dialog is shown; without
     * it a permission request is made instead. The method returns true only when no step launched
     * anything. The local adapter shadows the field, which stays unset here.
     */
    public synchronized boolean initBluetooth() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, getString(R.string.nosurp), Toast.LENGTH_SHORT).show();
           return false;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Location services are checked before the API-level branch, so a false result stops both
        // paths.
        if (!openLocation(mContext)){
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.enable()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, REQUESTOPENBLUETOOTH);
                    return false;
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUESTCODEPERMISSIONS);
                locationstatu = 1;
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                handler.sendEmptyMessageDelayed(1, 500);
                return false;
            }
        }
        return true;
    }
    /**
     * Only on API 23 and up does a disabled location service open the settings screen and return
     * false; below that level the result is always true.
     */
    private boolean openLocation(Context context) {
        if (!isLocationEnable(context)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUESTCODELOCATION);
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * 判断定位是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either the network or the GPS provider being enabled counts as location being on.
        if (networkProvider || gpsProvider) return true;
        return false;
    }

    boolean isshow = true;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Neither REQUESTCODELOCATION nor REQUESTOPENBLUETOOTH is acted on, so after the settings
        // screen or enable dialog closes the checks rerun only on the next onClick.
        super.onActivityResult(requestCode, resultCode, data);
    }

    int locationstatu = 1;

    @Override
    public void onDestroy() {
        // The search service is stopped only if no device event arrived, so a found device keeps
        // the scan alive for the next screen.
        if (!isNextScan)
        {
            mContext.stopService(new Intent(mContext, SearchService.class));
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
