/*
 * Runs a timed anti-snore test that moves an on-screen level and posts level codes on EventBus. A
 * handler message repeats every 100 ms and advances a sub-step counter (hz) and a level (count).
 * The level rises every five messages, and each time it reaches a multiple of 6 a code from "w06"
 * to "w36" is posted. After circle cycles, counted by zhouqi from 1, the test posts "w01", hides
 * the pause button and shows the repeat/finish layout. Pause toggles the message loop, repeat
 * starts again at cycle 1, and finish or leaving the screen stops the loop and posts "w01".
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.entity.EventBusAntiSnoreLevel;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.view.AntiSnoreTestView;

import de.greenrobot.event.EventBus;

public class StopperAntiSnoreTestFragment extends BaseFragment implements View.OnClickListener {
    private String TAG="";
    private AntiSnoreTestView  antiSnoreTestView;

    Button btn;
    boolean isVibration;
    int count=0;
    int hz=0;
    View layout;

    /**
     * circle is the number of cycles to run. zhouqi is the current cycle and is set to 1 at each
     * start, so a run has two cycles.
     */
    int circle=2,zhouqi=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stopper_test_fragment, null);
        super.onCreateView(inflater, container, savedInstanceState);
        layout= rootView.findViewById(R.id.layout1);
        layout.setVisibility(View.GONE);
        rootView.findViewById(R.id.button2).setOnClickListener(this);
        rootView.findViewById(R.id.button3).setOnClickListener(this);
        btn=rootView.findViewById(R.id.button1);
        btn.setOnClickListener(this);
        btn.setVisibility(View.VISIBLE);
        antiSnoreTestView=rootView.findViewById(R.id.antisnoretestview1);
        antiSnoreTestView.setBackgroundReCircer(android.R.color.transparent);
        ((Button)rootView.findViewById(R.id.button1)).setOnClickListener(this);
        // The first step comes 100 ms after the view is built, so the test starts without a tap.
        handler.sendEmptyMessageDelayed(1,100);
        zhouqi=1;
        return rootView;
    }

    /**
     * Performs the same stop-and-leave sequence as the finish button.
     */
    public void onRightBtnOnClick(View V) {
        handler.removeMessages(1);
        EventBus.getDefault().post(new EventBusAntiSnoreLevel("w01"));
        mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.settingout"));
        EventBus.getDefault().post(new MainEvent(MainEvent.SnoreStatistics));
    }

    @Override
    public void onStop() {
        // The levels stop and "w01" goes out whenever the screen goes, not only on Finish.
        handler.removeMessages(1);
        EventBus.getDefault().post(new EventBusAntiSnoreLevel("w01"));
        super.onStop();
    }

    // steps the test level every 100 ms, sending a new level every 6 steps, for a number of cycles
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every step sets the running flag and the pause label, and onClick's toggle reads
            // both.
            isVibration=true;
            btn.setText(R.string.zanting);
            if(count<36){
                // The display blends in the sub-step, so count 3 with hz 2 shows 3.4.
                antiSnoreTestView.setValue(count+hz/5f);
            // The first step of a run advances the level at once because hz starts at 0. After
            // that the level rises every 5 messages, about 500 ms, so one cycle lasts roughly 18
            // s.
            if(hz%5==0){
                hz=0;
                count++;
            }
            // A code is sent only on the step that has just advanced to a multiple of 6, which is
            // when hz was reset to 0 here. For example, count 6 sends "w06" and count 12 sends
            // "w12".
            if(count!=0&&count%6==0&&hz==0){
                if(count<10){
                    EventBus.getDefault().post(new EventBusAntiSnoreLevel("w0"+count));
                }else{
                    EventBus.getDefault().post(new EventBusAntiSnoreLevel("w"+count));
                }
            }
                sendEmptyMessageDelayed(1,100);
            }else{
               // At count 36 either a new cycle starts from level 0, or the test ends once the
               // last cycle is done.
               if(zhouqi<circle){
                   zhouqi++;
                   count=0;
                   hz=0;
                   sendEmptyMessageDelayed(1,100);
               }else {
                   // Ending sends "w01", stops further steps and swaps the pause button for the
                   // repeat/finish layout.
                   EventBus.getDefault().post(new EventBusAntiSnoreLevel("w01"));
                   btn.setVisibility(View.GONE);
                   layout.setVisibility(View.VISIBLE);
                   zhouqi=0;
                   count=0;
                   hz=0;
                   handler.removeMessages(1);
               }
            }
            // This runs after every branch, so a new cycle begins with hz at 1 and its first level
            // change comes on its fifth message, not its first.
            hz++;
        }
    };





    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button1:
              // Pause removes the pending step. Resume sends one step at once, and the loop then
              // reschedules itself.
              if(isVibration){
                  btn.setText(R.string.jixu);
                  handler.removeMessages(1);
                  isVibration=false;

              }else {
                  btn.setText(R.string.zanting);
                  handler.sendEmptyMessage(1);
                  isVibration=true;
              }
                break;
            case R.id.button2:
                // Repeat restarts at cycle 1 from the count 0 and hz 1 that the ended run left
                // behind.
                handler.sendEmptyMessageDelayed(1,100);
                layout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                 zhouqi=1;
                break;
            case R.id.button3:

                handler.removeMessages(1);
                EventBus.getDefault().post(new EventBusAntiSnoreLevel("w01"));
                // Lets go the link held since the bind from Settings (SearchFragmengt) and disconnects.
                mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.settingout"));
                EventBus.getDefault().post(new MainEvent(MainEvent.SnoreStatistics));

                break;

        }
    }
}
