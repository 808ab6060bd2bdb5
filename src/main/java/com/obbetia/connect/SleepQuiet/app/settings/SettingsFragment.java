/*
 * Edits four device settings with seek bars: intensity, sensitivity, delay minutes and delay
 * times. It then saves them to preferences and tells other components through broadcasts and the
 * EventBus. initData loads the saved DeviceModle into the bars, where each stored value is the bar
 * progress plus one. It prompts for a connection when no device address is bound, or when the type
 * is 10 and BluetoothService reports no connection. The save button writes the bars back,
 * broadcasts "SnoreCirclebroadcase.set.model" and shows a confirmation whose OK leads to
 * MainEvent.SnoreStatistics. The string event "SnoreCircleconnectiondevice" closes any pending
 * prompt and shows a success note.
 */
package com.obbetia.connect.SleepQuiet.app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.entity.DeviceModle;
import com.obbetia.connect.SleepQuiet.app.entity.EventBusAntiSnoreLevel;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4;

    private DeviceModle deviceModel;
    SoundPool soundPool;
    private Vibrator vibrator;
    private String[] delayMinutes;
    private String[] delayTimes;
    private TextView textView;
    private AlertDialog dialog, dialog2;

    public SettingsFragment() {
        // Registering in the constructor lets events arrive before the first onStart; onStart
        // re-registers only if onStop has removed it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.settingsfragment, null);

        view.findViewById(R.id.button2).setOnClickListener(this);
        seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
        // All four bars share OnSeekBarChangeListener1, but only a user drag on seekBar1 produces
        // an event.
        seekBar1.setOnSeekBarChangeListener(OnSeekBarChangeListener1);
        seekBar2 = (SeekBar) view.findViewById(R.id.seekBar2);
        seekBar2.setOnSeekBarChangeListener(OnSeekBarChangeListener1);
        seekBar3 = (SeekBar) view.findViewById(R.id.seekBar3);
        seekBar3.setOnSeekBarChangeListener(OnSeekBarChangeListener1);
        seekBar4 = (SeekBar) view.findViewById(R.id.seekBar4);
        seekBar4.setOnSeekBarChangeListener(OnSeekBarChangeListener1);

        initData();

        return view;
    }

    /**
     * State for OnSeekBarChangeListener: p is the last snapped step, and isfirst suppresses
     * feedback on the first callback after initData resets it.
     */
    private int p = -1;
    private boolean isfirst = true;
    SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Snaps to the nearest multiple of ten, for example progress 27 gives round(2.7) = 3
            // and the bar is set to 30. The nested callback from setProgress then sees i = 3
            // again, and because p already equals 3 the feedback does not repeat.
            int i = Math.round(((float) progress) / 10);
            seekBar.setProgress(i * 10);

            if (seekBar == seekBar1) {
                if (p != i && !isfirst) {
                    // Steps 0 to 4 each play their own vibration pattern, cut off after the given
                    // milliseconds, plus the matching sound clip; any other step produces no
                    // feedback.
                    switch (i) {
                        case 0:
                            setVibrator(new long[]{500, 10, 10}, 1120);
                            setSound(0);
                            break;
                        case 1:
                            setVibrator(new long[]{500, 8, 12}, 1120);
                            setSound(1);
                            break;
                        case 2:
                            setVibrator(new long[]{500, 4, 8}, 1110);
                            setSound(2);
                            break;
                        case 3:
                            setVibrator(new long[]{500, 2, 8}, 1310);
                            setSound(3);
                            break;
                        case 4:
                            setVibrator(new long[]{500, 1, 9}, 1510);
                            setSound(4);
                            break;
                    }
                }

            }
            isfirst = false;
            p = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener1 = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (seekBar.getId() == R.id.seekBar1) {
                    // Converts the bar position to a length in steps of six, for example progress
                    // 0 gives 12 and sends "w12", while progress 3 gives 30 and sends "w30".
                    int timeLength = (progress + 2) * 6;
                    // Values under ten are zero-padded so the number after "w" is always two
                    // digits.
                    if (timeLength < 10) {
                        EventBus.getDefault().post(new EventBusAntiSnoreLevel("w0" + timeLength));
                    } else {
                        EventBus.getDefault().post(new EventBusAntiSnoreLevel("w" + timeLength));
                    }
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * SoundPool sample ids for the five clips, indexed by the same step number that setSound
     * receives.
     */
    int[] ids = new int[5];

    /**
     * Builds the pool and loads all five clips only on first use, with the stream limit taken from
     * ids.length. Each call creates a Handler that plays the chosen clip 500 ms later, because
     * SoundPool loads samples asynchronously and a sample played right after loading may not be
     * ready yet.
     */
    private void setSound(final int index) {
        if (soundPool == null) {
            soundPool = new SoundPool(ids.length, AudioManager.STREAM_VOICE_CALL, 5);
            ids[0] = soundPool.load(mContext, R.raw.d_01, 1);
            ids[1] = soundPool.load(mContext, R.raw.d_02, 1);
            ids[2] = soundPool.load(mContext, R.raw.d_03, 1);
            ids[3] = soundPool.load(mContext, R.raw.d_04, 1);
            ids[4] = soundPool.load(mContext, R.raw.d_05, 1);
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                soundPool.play(ids[index], 100, 100, 1, 0, 1);
            }
        };
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private void setVibrator(long[] l, int cancel) {

        if (vibrator == null)
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 loops the pattern from its second element, so after the initial
        // delay the on and off pulses continue until han cancels them. For {500, 10, 10} and 1120,
        // the device waits 500 ms, then pulses 10 ms on and 10 ms off until the 1120 ms cancel.
        vibrator.vibrate(l, 1);
        han.sendEmptyMessageDelayed(1, cancel);
    }

    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Any failure while cancelling is only printed, so a vibrator problem never
                // crashes the UI thread.
                vibrator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initData() {

        // Reset so that the programmatic setProgress calls below are not treated as a step change.
        isfirst = true;
        delayMinutes = getResources().getStringArray(R.array.delayminute);
        delayTimes = getResources().getStringArray(R.array.delaytimes);

        deviceModel = SharedPreferencesUtils.getDeviceModel(mContext);

        // Stored values are 1-based and bars are 0-based, so a saved intensity of 3 puts seekBar1
        // at progress 2.
        seekBar1.setProgress(deviceModel.getIntensity() - 1);
        seekBar2.setProgress(deviceModel.getSensitivity() - 1);
        seekBar3.setProgress(deviceModel.getDelayMins() - 1);
        seekBar4.setProgress(deviceModel.getDelayTimes() - 1);

        if (TextUtils.isEmpty(SharedPreferencesUtils.getBindDeviceAddress(mContext))) {
            // Each prompt is built once and then reused, and it is shown only when not already
            // visible, so repeated initData calls do not stack dialogs.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.No_device_connected) + "\n" + getString(R.string.please_connect_device_first))
                        .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.connect_device), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The connect choice sets both "obj" and "type" to 1 before
                                // posting MainEvent.Welcome.
                                setArgumentInt("obj", 1);
                                setArgumentInt("type", 1);
                                EventBus.getDefault().post(new MainEvent(MainEvent.Welcome));
                            }
                        })
                        .create();
            }
            if (!dialog.isShowing())
                dialog.show();
        } else if (SharedPreferencesUtils.getDeviceType(mContext) ==10) {
            mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.setting"));

            if (!BluetoothService.isConnDevice()) {
                if (dialog2 == null) {
                    dialog2 = new AlertDialog.Builder(mContext)

                            .setMessage(getString(R.string.Please_click_the_FUNC_button_on_the_SL60))
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                }
                if (!dialog2.isShowing())
                    dialog2.show();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The inverse of the initData mapping: each bar's progress plus one is written back before
        // the model is saved.
        deviceModel.setIntensity(seekBar1.getProgress() + 1);
        deviceModel.setSensitivity(seekBar2.getProgress() + 1);
        deviceModel.setDelayMins(seekBar3.getProgress() + 1);
        deviceModel.setDelayTimes(seekBar4.getProgress() + 1);
        SharedPreferencesUtils.saveDeviceModel(mContext, deviceModel);

        // send broadcast let SnoreCircle know
        mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.set.model"));

        dialog();
    }

    private void dialog() {
        String ret = getString(R.string.setsave);
        // Device type 10 fills the saved-settings message with the SL60 name, and every other type
        // uses SL70.
        int devieType = SharedPreferencesUtils.getDeviceType(mContext);
        String msg;
        if (devieType==10){
            msg = String.format(ret, (getString(R.string.SL60)));
        }else {
            msg = String.format(ret, (getString(R.string.SL70)));
        }

        new AlertDialog
                .Builder(mContext)
                .setTitle(getString(R.string.note))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the message moves the app on to the snore statistics screen.
                        EventBus.getDefault().post(new MainEvent(MainEvent.SnoreStatistics));
                    }
                })
                .show();


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered again on a return, since onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        // send broadcast let SnoreCircle know
        mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.settingout"));

        // Paired with onStart, so no events are delivered while the fragment is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // send broadcast let SnoreCircle know, on hiding only
        if (hidden)
            mContext.sendBroadcast(new Intent("SnoreCirclebroadcase.settingout"));
        super.onHiddenChanged(hidden);

    }

    /**
     * EventBus delivers String events on the main thread by this method name. The isAdded check
     * avoids getString and dialog use after the fragment is detached, because getString throws
     * when no host is attached.
     */
    public void onEventMainThread(String msg) {
        if (!isAdded()) return;
        // A connection report closes whichever connect prompt is open before showing the success
        // note.
        if (msg.equals("SnoreCircleconnectiondevice")) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
            }

            new AlertDialog
                    .Builder(mContext)
                    .setMessage(getString(R.string.connection_successful_please))
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        }
    }

}
