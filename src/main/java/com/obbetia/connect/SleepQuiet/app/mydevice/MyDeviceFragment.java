/*
 * Shows the device saved in preferences and offers one button that either removes it or starts
 * adding one. onCreateView reads the saved name and address and sets exitsDevice, and onClick uses
 * that flag to pick its branch. Removing clears the stored device, hides the labels, broadcasts
 * "SnoreCirclebroadcase.remove.device" and stops BluetoothService. Adding sets the "obj" argument
 * and posts MainEvent.Welcome on the EventBus. Pausing the fragment stops SearchService.
 */
package com.obbetia.connect.SleepQuiet.app.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.entity.Deviceinfor;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.welcome.SearchService;

import de.greenrobot.event.EventBus;

public class MyDeviceFragment extends BaseFragment implements View.OnClickListener {
    TextView textView, textView1;
    Button btn;
    /**
     * Set in onCreateView and flipped to false after a removal, so a second click takes the add
     * branch.
     */
    boolean exitsDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mydevicefragment, null);

        Deviceinfor deviceinfor = SharedPreferencesUtils.getDeviceInfor(mContext);

        textView = (TextView) view.findViewById(R.id.textView25);
        textView1 = (TextView) view.findViewById(R.id.textView24);

        btn = (Button) view.findViewById(R.id.button);
        btn.setOnClickListener(this);

        // The two-space separator is removed by trim(), so an empty name and an empty address
        // together yield "" and count as no device.
        String n = deviceinfor.getName() + "  " + deviceinfor.getMac();

        if (TextUtils.isEmpty(n.trim())) {
            exitsDevice = false;
            textView.setVisibility(View.INVISIBLE);
            textView1.setVisibility(View.INVISIBLE);
            btn.setText(R.string.Adddevice);
        } else {
            exitsDevice = true;
            int type = SharedPreferencesUtils.getDeviceType(mContext);

            // Type 2 shows the SL70 label, and any other stored type shows SL60.
            if (type==2) {
                textView.setText(R.string.SL70);
            }else {
                textView.setText(R.string.SL60);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (exitsDevice) {
            SharedPreferencesUtils.deletBluetoothDevice(mContext);
            textView.setVisibility(View.INVISIBLE);
            textView1.setVisibility(View.INVISIBLE);
            btn.setText(R.string.Adddevice);
            exitsDevice = false;
            SharedPreferencesUtils.deletBluetoothDevice(mContext);
            // Other components learn of the removal through this broadcast before the Bluetooth
            // service is stopped.
            mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.remove.device"));
            mContext.stopService(new Intent(mContext, BluetoothService.class));

        } else {
            setArgumentInt("obj", 1);
            EventBus.getDefault().post(new MainEvent(MainEvent.Welcome));
        }
    }

    @Override
    public void onPause() {
        // Runs on every pause, whether or not the search was started from this screen.
        mContext.stopService(new Intent(mContext,SearchService.class));

        super.onPause();
    }
}
