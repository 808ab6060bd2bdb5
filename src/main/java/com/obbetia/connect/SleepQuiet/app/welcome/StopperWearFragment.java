/*
 * Shows which device to put on before the test. The eye-mask image is used when the saved device
 * type is 10, and the headset image for any other type. The screen's button posts the event that
 * opens the countdown screen. The title button instead starts BluetoothService with the connect
 * action, posts the statistics screen event and broadcasts the set-disconnection action, which
 * leaves the test flow.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

public class StopperWearFragment extends BaseFragment implements View.OnClickListener {
    private String TAG="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stopper_wear_fragment, null);
        super.onCreateView(inflater, container, savedInstanceState);
        ImageView imageView=(ImageView)rootView.findViewById(R.id.imageView);
        // SearchFragmengt saves this type, derived from the device name, when the user starts
        // pairing.
        int type= SharedPreferencesUtils.getDeviceType(mContext);
        if(type==10){
            imageView.setImageResource(R.drawable.eyemaskicon);
        }else{
            imageView.setImageResource(R.drawable.headseticon);
        }
        ((Button)rootView.findViewById(R.id.button1)).setOnClickListener(this);
        return rootView;
    }


    @Override
    protected void onTitleBtnOnClickListener(int position, View view) {
        Intent intent = new Intent(mContext, BluetoothService.class);
        // This is the same connect action SearchFragmengt sends when pairing.
        intent.setAction("SnoreCirclebroadcase.conn.device");
        mContext.startService(intent);
        EventBus.getDefault().post(new MainEvent(MainEvent.SnoreStatistics));
        mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.set.disconnection"));
    }

    @Override
    public void onClick(View v) {
        // Any click that reaches here opens the countdown, and only button1 is wired to this
        // listener.
        EventBus.getDefault().post(new MainEvent(MainEvent.StopperTimingFragment));
    }
}
