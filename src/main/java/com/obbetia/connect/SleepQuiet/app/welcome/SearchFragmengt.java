/*
 * Lists the Bluetooth devices that SearchService finds and lets the user pick one to pair with.
 * SearchService appends each device to the shared CurrentApp.deviceList and posts it on EventBus,
 * which refreshes the count header and the list; the adapter reads that shared list directly. A
 * row click toggles the single selection in selectindex. The button saves the chosen device and
 * its type, stops SearchService, asks BluetoothService to connect and arms a 12 s timeout on the
 * handler. The "SnoreCircleconnectcomplete" string event moves on to the wear screen or to
 * statistics, depending on the "type" argument. On timeout the saved device is deleted, a remove
 * broadcast is sent, and the screen returns to Welcome 2 s later.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmengt extends BaseFragment implements View.OnClickListener {
    String TAG="SearchFragmengt";
    List<BluetoothDevice> deviceList=new ArrayList<BluetoothDevice>();
    /**
     * Holds the position of the checked row, or −1 when none is checked. It indexes
     * CurrentApp.deviceList, not the deviceList field above.
     */
    int selectindex=-1;
   BluetoothAdapter mBluetoothAdapter;
    ListView listView;
    private TextView numbertext;
 /**
  * Registering at construction means bus events can arrive before the view exists or after it is
  * detached, so both event handlers check isAdded. onDestroy unregisters.
  */
 public   SearchFragmengt(){
     EventBus.getDefault().register(this);
 }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =LayoutInflater.from(mContext).inflate(R.layout.searchfragmengt,null);
        view.findViewById(R.id.button).setOnClickListener(this);
        listView=(ListView)view.findViewById(R.id.listView);
        numbertext=view.findViewById(R.id.title);

        // The plural string is used only for more than one device, so 0 and 1 both use the
        // singular string, for example "0  " followed by devicefound.
        if (CurrentApp.deviceList.size()>1) {
            numbertext.setText((CurrentApp.deviceList.size()+""+"  "+getString(R.string.devicesfound)));
        }else{
            numbertext.setText((CurrentApp.deviceList.size()+""+"  "+getString(R.string.devicefound)));
        }

        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adp);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Acts only when a row is selected. That index picks the device to save, and the device
        // type is derived from the device's name.
        if(selectindex!=-1&&selectindex<=CurrentApp.deviceList.size()){

                  SharedPreferencesUtils.saveBluetoothDevice(mContext,CurrentApp.deviceList.get(selectindex));
            int type= AppUtils.getDeviceTypeOfName(CurrentApp.deviceList.get(selectindex).getName());
            SharedPreferencesUtils.saveDeviceType(mContext,type);
                // Stops SearchService, whose onDestroy stops the LE scan, before BluetoothService
                // is started with the connect action.
                mContext.stopService(new Intent(mContext, SearchService.class));

            Intent intent = new Intent(mContext, BluetoothService.class);
            // StopperWearFragment uses this same action string to start a connection.
            intent.setAction("SnoreCirclebroadcase.conn.device");
            mContext.startService(intent);
            numbertext.setText((getString(R.string.pairing)));
            // Message 0 reports pairing failure after 12 s unless onStop has removed it because
            // the screen went away first.
            handler.sendEmptyMessageDelayed(0,12000);
        }else{
            showText("Please select the device");
        }
    }

    /**
     * Runs on the main thread for each device SearchService posts. The device argument itself is
     * not read, because CurrentApp.deviceList already holds it before the post.
     */
    public void onEventMainThread(BluetoothDevice device) { //search
           if(!isAdded())return;
        try{

        Log.i(TAG,"selectindex:"+selectindex+" list.sixe()="+CurrentApp.deviceList.size());
        // The selected row is a child only while on screen; the list counts its children from the
        // first visible row.
        View row = listView.getChildAt(selectindex - listView.getFirstVisiblePosition());
        // The old selection's radio is cleared while selectindex is kept, and getView checks the
        // row at selectindex again on the refresh below.
        if(selectindex!=-1&&selectindex<=CurrentApp.deviceList.size()&&row!=null){
            RadioButton radioButton= (RadioButton)row.findViewById(R.id.radioButton13);
            radioButton.setChecked(false);
        }

            if (CurrentApp.deviceList.size()>1) {
                numbertext.setText((CurrentApp.deviceList.size()+""+"  "+getString(R.string.devicesfound)));
            }else{
                numbertext.setText((CurrentApp.deviceList.size()+""+"  "+getString(R.string.devicefound)));
            }
        adp.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onEventMainThread(String what){   //   connect  success
        // Only the connect-complete string is handled, and any other String posted on the bus is
        // ignored.
        if(what.equals("SnoreCircleconnectcomplete")){

            if(isAdded()) {
                int type = getArgumentInt("type", 0);
                // The argument is read once and reset to 0, so a later completion goes to
                // statistics. Type 1 sends the setting broadcast and opens the wear screen, and
                // any other value opens statistics.
                setArgumentInt("type", 0);
                // A bind from Settings goes on to the anti-snore test, which needs the link held.
                if (type == 1) mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.setting"));
                EventBus.getDefault().post(new MainEvent(type == 1 ? MainEvent.StopperWearFragment : MainEvent.SnoreStatistics));
            }

        }
    }

    /**
     * Backed by the shared CurrentApp.deviceList. getItem returns null and getItemId returns 0, so
     * only the position identifies a row.
     */
    BaseAdapter adp=new BaseAdapter() {
        @Override
        public int getCount() {
            return CurrentApp.deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is never reused, so a row's
            // checked state comes only from selectindex.
            View view=LayoutInflater.from(mContext).inflate(R.layout.devicesfragmentitem,null);
            // A device named exactly SL60 gets the SL60 label, and any other name, including null,
            // gets the SL70 label.
            if("SL60".equals(CurrentApp.deviceList.get(position).getName())){
                ((TextView)view.findViewById(R.id.textView26)).setText((R.string.SL60));
            }else{
                ((TextView)view.findViewById(R.id.textView26)).setText((R.string.SL70));
            }
            if(selectindex==position&&selectindex<=CurrentApp.deviceList.size()){
                RadioButton radioButton= (RadioButton)view.findViewById(R.id.radioButton13);
                radioButton.setChecked(true);
            }

            return view;
        }
    };

    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // Finds the on-screen view of the previous selection, if it is visible, so its check
            // can be cleared.
            View row = listView.getChildAt(selectindex - listView.getFirstVisiblePosition());
            if(selectindex!=-1&&selectindex<CurrentApp.deviceList.size()&&row!=null){
                RadioButton radioButton= (RadioButton)row.findViewById(R.id.radioButton13);
                radioButton.setChecked(false);
            }

            // Tapping the selected row again deselects it, and its radio has already been cleared
            // above.
            if(selectindex==position){
                selectindex=-1;
                return;
            }


                // Otherwise the tapped row becomes the selection and is checked in place without
                // refreshing the adapter.
                selectindex=position;
                RadioButton radioButton= (RadioButton)view.findViewById(R.id.radioButton13);
                radioButton.setChecked(true);


        }
    };

    @Override
    public void onStop() {
        // Drops the pending timeout and Welcome messages so neither fires after the screen has
        // gone.
        handler.removeMessages(0);
        handler.removeMessages(1);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Scanning is stopped here even when no device was ever paired.
        mContext.stopService(new Intent(mContext, SearchService.class));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 0: pairing timed out, 1: leave the search screen
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Message 1 clears the "obj" argument and then returns to the Welcome screen.
                    setArgumentInt("obj",0);
                    EventBus.getDefault().post(new MainEvent(MainEvent.Welcome));

                    break;
                case 0:
                    // On timeout the screen shows the failure, schedules message 1 for two seconds
                    // later, deletes the saved device and broadcasts its removal.
                    numbertext.setText((getString(R.string.pairing_failure)));
                    handler.sendEmptyMessageDelayed(1,2000);
                    SharedPreferencesUtils.deletBluetoothDevice(mContext);
                    Intent intent = new Intent("SnoreCirclebroadcase.remove.device");
                    mContext.sendBroadcast(intent);
                    break;
            }
        }
    };

}
