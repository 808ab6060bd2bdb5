/*
 * Shows one stored sleep-statistics record at a time and lets the user step through all of them,
 * alongside a header with the sync state and the device battery. onCreateView builds the views,
 * loads every Statistics row into list and calls initDate to render the entry at newindex. The
 * arrow buttons and the delete event then move newindex and call initDate again. The fragment
 * registers with EventBus when it is constructed and unregisters in onDestroy. String events from
 * that bus reload the data, switch the header state or delete the shown record. The private save
 * and save2 methods split raw SnoreDetails rows into sleep segments and compute each segment's
 * duration, success rate, per-hour counts and loudness before storing them in StatisticsDB.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.CurrentApp;
import com.obbetia.connect.SleepQuiet.app.db.SnoreDetailsDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.EventBusPostPower;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.view.PowerView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * All clickable views in the layout share this one listener, and onClick routes them by view id.
 */
public class SnoreFragment extends BaseFragment implements View.OnClickListener{

	StatisticsDB statisticsDB;
	String selectDay;
	private int daysize;
	/**
	 * Log tag used only by the string event handler; printLog uses its own tag.
	 */
	private static String TAG = "snore";
	private int childSelectIndex;

	/**
	 * Registration at construction means events can arrive before onCreateView has built the
	 * views, so the handlers check isAdded or a view field before touching the UI.
	 */
	public SnoreFragment() {
		EventBus.getDefault().register(this);

	}

	private PowerView powerbtn;
	private TextView sphtext,sph1text,lasttext,timetext,powertext,datetext,startext,endtext,durationtext,dbtext,soundhinttext,successtext;
	/**
	 * Every stored Statistics row, in the order getStatisticsAll returns them; newindex is the
	 * position of the one on screen.
	 */
	List<Statistics> list;
	int newindex=0;
	/**
	 * The record currently rendered, or null when list is empty; the graph button passes its date
	 * on.
	 */
	Statistics statistics=null;
	private TextView sphtextview;
	private TextView aphtextview;
	private TextView aph1textview;
	private ImageView iconView;
	private View aphlayout;
	private View leftBtn;
	private View rightBtn;
	private View inforView;
	private View sphCircle;
	private View circleView;
	private View inforlayout;
	private ViewGroup bottom;
	private ViewGroup title;
	private LinearLayout contentLayout;
	private View layout2;
	private CheckBox checkBox;

	/**
	 * initView must run before initDate and setStatue, because both write to the view fields it
	 * looks up; statisticsDB is kept across view recreations and built only once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.statisticsfragment11, null);
		initView();
		if (statisticsDB==null) {
			statisticsDB=new StatisticsDB(mContext);
		}
		init();
		initDate();
		if(BluetoothService.isSync())
		{
			setStatue(synchronising);
		}
		else{
			setStatue(defaut);
		}
		return rootView;
	}
	/**
	 * Reloads the list and jumps to its last entry; when the list comes back empty, newindex keeps
	 * whatever value it had before.
	 */
	private void init() {
		list=statisticsDB.getStatisticsAll();
		if (list!=null&&list.size()>0) {
			newindex=list.size()-1;
		}
	}
	/**
	 * Renders the record at newindex into every text field, the circle and the arrows. On an empty
	 * list it shows dashes and today's date instead, and returns before the detail fields are
	 * filled.
	 */
	private void initDate() {
		if(SharedPreferencesUtils.getDeviceType(mContext)==10)
		{
			iconView.setImageResource(R.drawable.snore);
			iconView.setVisibility(View.VISIBLE);
		}
		else if(SharedPreferencesUtils.getDeviceType(mContext)==2)
		{
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.icon_device);
		}
		else{
			iconView.setVisibility(View.GONE);
		}

		String dateString = "";
		if (list!=null&&list.size()!=0) {
			// Tells other subscribers whether there is a record that could be deleted.
			EventBus.getDefault().post("showdelete");
			statistics=list.get(newindex);
			dateString=Dev_Utils.geDateddmmyyyy(statistics.getRecordDate());
		}else{
			rightBtn.setVisibility(View.INVISIBLE);
			leftBtn.setVisibility(View.INVISIBLE);

			EventBus.getDefault().post("dismisssdelete");
			statistics=null;
		}
		if (statistics==null) {
			sphtext.setText("-");
			sph1text.setText("-");
			sphCircle.setBackgroundResource(R.drawable.snores_01);
			soundhinttext.setText("");
			successtext.setText("- %");
			Calendar calendar = Calendar.getInstance();
			String dateSimpleString = Dev_Utils.geDateddmmyyyy(calendar);
			datetext.setText(dateSimpleString);
			sphCircle.setClickable(false);
			circleView.setVisibility(View.VISIBLE);
			inforlayout.setVisibility(View.GONE);
		}else{
			// Start and end are minute-of-day values, e.g. 1385 gives 1385/60 = 23 and 1385%60 =
			// 5, shown as 23:05.
			int starH = statistics.getStartminute()/60;
			int starM =statistics.getStartminute()%60;
			int endH =statistics.getEndminute()/60;
			int endM =statistics.getEndminute()%60;

			// When another record has the same date, the time range is appended so the two entries
			// can be told apart.
			if (!getMoreDate(statistics.getRecordDate())) {
				datetext.setText(dateString);
			}else {
				datetext.setText(dateString+" "+decimalFormat.format(starH)+":"+decimalFormat.format(starM)+" - "+decimalFormat.format(endH)+":"+decimalFormat.format(endM));
			}
			int sph=statistics.getSph();
			// Under one minute the circle is inert and shows dashes. Under 60 minutes the raw
			// counts are shown with the sph2 label. From 60 minutes up the circle image is chosen
			// by band: 0 to 19, 20 to 49, 50 to 99, then above 99.
			if (statistics.getDuration()<1) {
				sphCircle
						.setBackgroundResource(R.drawable.snores_01);
				sphCircle.setClickable(false);
				sphtext.setText("-");
				sph1text.setText("-");
			}else {
				sphtext.setText(sph+"");
				sph1text.setText(statistics.getSignalph()+"");
				sphCircle.setClickable(true);
				if (statistics.getDuration()<60) {
					sphtextview.setText(R.string.sph2);
					aphtextview.setVisibility(View.GONE);
					sphCircle
							.setBackgroundResource(R.drawable.snores_01);
				}else {
					sphtextview.setText(R.string.sph);
					aphtextview.setVisibility(View.VISIBLE);
					sphtext.setText(sph+"");
					sph1text.setText(statistics.getSignalph()+"");
					if (sph<=19) {
						sphCircle
								.setBackgroundResource(R.drawable.snores_1);
					}else if (sph<=49) {
						sphCircle
								.setBackgroundResource(R.drawable.snores_2);
					}else if (sph<=99) {
						sphCircle
								.setBackgroundResource(R.drawable.snores_3);
					}else if (sph>99) {
						sphCircle
								.setBackgroundResource(R.drawable.snores_4);
					}else{
						sphCircle
								.setBackgroundResource(R.drawable.snores_01);
					}
				}

			}

		}
		if (statistics==null) {
			return;
		}
		// From here on statistics is non-null, so the detail panel and the arrows are only updated
		// for a real record.
		int starH = statistics.getStartminute()/60;
		int starM =statistics.getStartminute()%60;
		int endH =statistics.getEndminute()/60;
		int endM =statistics.getEndminute()%60;
		startext.setText(decimalFormat.format(starH)+":"+decimalFormat.format(starM));
		endtext.setText(decimalFormat.format(endH)+":"+decimalFormat.format(endM));
		int duration=statistics.getDuration();
		// Duration is in minutes, e.g. 95 becomes 01:35 h.
		durationtext.setText(decimalFormat.format(duration/60)+":"+decimalFormat.format(duration%60)+" h");
		int maxdb=statistics.getVox();
		// save and save2 clamp the stored value to at least 45, so 45 marks the floor and is shown
		// as a dash.
		if (maxdb<=45) {
			soundhinttext.setText("");
			dbtext.setText("-");
		}else {
			soundhinttext.setText(getSound(maxdb));
			dbtext.setText(maxdb+"");
		}
		// 成功率为 -1 时不显示
		if (statistics.getSuccessrate() == -1) {
			successtext.setText("- %");
			soundhinttext.setText("");
			dbtext.setText("-");
		}else {
			// The rate is stored as a fraction, e.g. 0.4237 times 100 is cut to 42 by the int
			// cast.
			int suceessrate=(int) (statistics.getSuccessrate()*100);
			successtext.setText(suceessrate+" %");
		}
		// The arrows are hidden at the two ends of the list, so stepping past either end cannot be
		// triggered from them.
		if (newindex==0) {
			leftBtn.setVisibility(View.INVISIBLE);
		}else {
			leftBtn.setVisibility(View.VISIBLE);
		}
		if (newindex==list.size()-1) {
			rightBtn.setVisibility(View.INVISIBLE);
		}else {
			rightBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Linear scan over the whole list, skipping the current index, that returns on the first other
	 * record with an equal date string.
	 */
	private boolean getMoreDate(String recordDate) {
		for (int i = 0; i < list.size(); i++) {
			if (i!=newindex) {
				if (recordDate.equals(list.get(i).getRecordDate())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks up and wires every view and adapts a few sizes to the screen. The field assignments
	 * here must exist before any event handler or initDate runs.
	 */
	private void initView() {

		datetext=(TextView) rootView.findViewById(R.id.datetext);

		iconView = (ImageView) rootView.findViewById(R.id.imageView2);
		lasttext =(TextView) rootView.findViewById(R.id.textView22);
		timetext =(TextView) rootView.findViewById(R.id.textView21);

		powertext=(TextView) rootView.findViewById(R.id.textView23);

		sph1text =(TextView) rootView.findViewById(R.id.textView3);
		sphtext=(TextView) rootView.findViewById(R.id.textView);

		sphCircle = rootView.findViewById(R.id.hourper);
		ViewGroup.LayoutParams params1 = sphCircle.getLayoutParams();
		// The circle is scaled from 442 px at a 1280 px screen height, e.g. device_h 1920 gives
		// 663, and made square.
		int h= (int) (CurrentApp.device_h*1.0f/1280*442);
		params1.height = h;
		params1.width = params1.height;
		sphCircle.setLayoutParams(params1);
		sphCircle.setOnClickListener(this);
		Typeface light = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
		sphtext.setTypeface(light);
		sphtextview=(TextView) rootView.findViewById(R.id.textView2);
		aphtextview=(TextView) rootView.findViewById(R.id.textView4);
		aph1textview=(TextView) rootView.findViewById(R.id.textView5);

		startext=(TextView) rootView.findViewById(R.id.textView13);
		endtext=(TextView) rootView.findViewById(R.id.textView15);
		durationtext=(TextView) rootView.findViewById(R.id.textView16);
		dbtext=(TextView) rootView.findViewById(R.id.textView17);
		soundhinttext=(TextView) rootView.findViewById(R.id.textView19);
		successtext=(TextView) rootView.findViewById(R.id.textView20);

		layout2 = rootView.findViewById(R.id.layout2);
		aphlayout = rootView.findViewById(R.id.aphlayout);
		checkBox = (CheckBox) rootView.findViewById(R.id.checkBox1);
		rootView.findViewById(R.id.button8).setOnClickListener(this);
		rootView.findViewById(R.id.button9).setOnClickListener(this);
		inforView = rootView.findViewById(R.id.infor);
		inforView.setOnClickListener(this);

		inforlayout = rootView.findViewById(R.id.inforlayout);
		// This listener stays attached, so it runs on every layout pass. Below 280 dp of height
		// (70 times 4 times density) it re-applies inforView's own params, which requests another
		// layout.
		inforlayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (inforlayout.getHeight()<70*CurrentApp.density*4) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inforView.getLayoutParams();
							inforView.setLayoutParams(layoutParams);
						}
					}

				});
		leftBtn = rootView.findViewById(R.id.leftbtn);
		rightBtn = rootView.findViewById(R.id.rightbtn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		powerbtn = (PowerView) rootView.findViewById(R.id.imageView4);
		rootView.findViewById(R.id.imageButton).setOnClickListener(this);
		rootView.findViewById(R.id.imageButton2).setOnClickListener(this);
		rootView.findViewById(R.id.imageButton3).setOnClickListener(this);
		circleView = rootView.findViewById(R.id.circle);

		// Screens at most 800 px tall get a fixed 220 dp info panel and no bottom margin under the
		// bottom group.
		if(CurrentApp.device_h <= 800){
			ViewGroup viewGroup2= (ViewGroup) rootView.findViewById(R.id.bottom);
			bottom =viewGroup2;
			ViewGroup.LayoutParams layoutParams = inforView.getLayoutParams();
			layoutParams.height=(int)(220*CurrentApp.density);
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)viewGroup2.getLayoutParams();
			layoutParams1.bottomMargin=0;

		}
	}
	/**
	 * Status codes for setStatue; they are only compared with each other.
	 */
	private static int defaut=4;
	private static int synchronising=1;
	private static int syncpower=2;
	private static int synced=3;

	/**
	 * Returns early until initView has run. The synced and defaut states render identically, with
	 * the last sync time. Synchronising hides that time. Every state shows the stored battery
	 * value without the rescaling the power event applies.
	 */
	private void setStatue(int i) {
		if (lasttext==null) {
			return;
		}
		if (i==synchronising) {
			lasttext.setVisibility(View.VISIBLE);
			lasttext.setText(R.string.synchronising);
			timetext.setVisibility(View.INVISIBLE);
			int power=SharedPreferencesUtils.getBindDevicePower(mContext);
			powerbtn.setPower(power);
			powertext.setText(power+"%");
			powerbtn.setVisibility(View.VISIBLE);
			powertext.setVisibility(View.VISIBLE);
		}else if (i==synced) {
			lasttext.setVisibility(View.VISIBLE);
			lasttext.setText(R.string.last_connection);
			timetext.setVisibility(View.VISIBLE);
			timetext.setText(SharedPreferencesUtils.getLastSyncDataTime(mContext));
			int power=SharedPreferencesUtils.getBindDevicePower(mContext);
			powerbtn.setPower(power);
			powertext.setText(power+"%");
			powerbtn.setVisibility(View.VISIBLE);
			powertext.setVisibility(View.VISIBLE);
		}else if (i==defaut) {
			lasttext.setVisibility(View.VISIBLE);
			lasttext.setText(R.string.last_connection);
			timetext.setVisibility(View.VISIBLE);
			timetext.setText(SharedPreferencesUtils.getLastSyncDataTime(mContext));
			int power=SharedPreferencesUtils.getBindDevicePower(mContext);
			powerbtn.setPower(power);
			powertext.setText(power+"%");
			powerbtn.setVisibility(View.VISIBLE);
			powertext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles string events on the main thread and is ignored while the fragment is not attached.
	 * A completed sync reloads the list and jumps to its newest record. On the first such syncs it
	 * shows the hint layout, as long as the stored count check says so.
	 */
	public void onEventMainThread(String message) {
		if (!isAdded()) {
			return;
		}
		if (message.equals("SnoreCircledata_complete")) {
			Log.i(TAG,"同步到新数据刷新界面");
			datetext.setText("---");
			init();
			initDate();
			setStatue(synced);

			if (!SharedPreferencesUtils.getSyncCountMax3(mContext)) {
				layout2.setVisibility(View.VISIBLE);
				aphlayout.setVisibility(View.GONE);
				SharedPreferencesUtils.saveSyncCount(mContext, 1);
			}

		}else if (message.equals("autosyncdatastart")) {
			setStatue(synchronising);
		}


		else if (message.equals("SnoreCircledisconnectiondevice")) {
			setStatue(synced);
		}

		else if (message.equals("SnoreCircledata_delete")) {

			Statistics statistics1= list.get(newindex);

			// Local instance that shadows the field for this delete only.
			StatisticsDB statisticsDB=new StatisticsDB(mContext);
			statisticsDB.deleteOfId(statistics1.getId());
			SnoreMinuteDB snoreMinuteDB=new SnoreMinuteDB(mContext);
			snoreMinuteDB.deleteDateLimet(statistics1.getRecordDate(),statistics1.getStartminute(),statistics1.getEndminute());
			SnoreDetailsDB snoreDetailsDB=new SnoreDetailsDB(mContext);
			snoreDetailsDB.deleteDateLimet(statistics1.getRecordDate(),statistics1.getStartminute(),statistics1.getEndminute());

			list.remove(newindex);
			if (list.size()>0) {
				if (newindex>=list.size()) {
					newindex=list.size()-1;
				}
			}
			initDate();
		}

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Rescales the raw battery reading: 5 or less becomes 0, otherwise round((p-5)/0.95), e.g. 52
	 * gives round(49.47) = 49 and 100 stays 100.
	 */
	public void onEventMainThread(EventBusPostPower eventBusPostPower)
	{
		if (powertext!=null) {
			powertext.setVisibility(View.VISIBLE);
			int power=eventBusPostPower.getPower();
			if (power<=5) {
				power=0;
			}else {
				power=Math.round((float) (power-5)/0.95f);
			}
			powertext.setText(power+"%");
			powerbtn.setVisibility(View.VISIBLE);
			powerbtn.setPower(power);
		}
	}
	/**
	 * Both hint buttons close the hint layout, and button8 also opens settings. A ticked checkbox
	 * stores a sync count of 10. The circle and the info panel toggle each other, and the circle
	 * is only clickable for records of at least one minute.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button8:
			aphlayout.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			EventBus.getDefault().post(new MainEvent(MainEvent.Settings));
			if (checkBox.isChecked()) {
                SharedPreferencesUtils.saveSyncCount(mContext, 10);
            }
			break;
		case R.id.button9:
			aphlayout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			if (checkBox.isChecked()) {
                SharedPreferencesUtils.saveSyncCount(mContext, 10);
            }
			break;
		case R.id.imageButton3:

			EventBus.getDefault().post(new MainEvent(MainEvent.Settings));
			break;
		case R.id.hourper:
			circleView.setVisibility(View.GONE);
			inforlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.infor:
			circleView.setVisibility(View.VISIBLE);
			inforlayout.setVisibility(View.GONE);
			break;
		case R.id.imageButton:
			EventBus.getDefault().post(new MainEvent(MainEvent.Calendar));

			break;
		case R.id.imageButton2:
			// The record date is stored under "date" before the graph event is posted.
			if (statistics!=null) {
				setArgumentString("date",statistics.getRecordDate());
			}
			EventBus.getDefault().post(new MainEvent(MainEvent.GraphicalView));

			break;
		// The arrows move newindex by one and re-render; at either end only the "no date" text is
		// shown.
		case R.id.leftbtn:
			if (newindex==0) {
				showText("no date");
			}else {
				newindex--;
				initDate();
			}
			break;
		case R.id.rightbtn:
			if (newindex==list.size()-1) {
				showText("no date");
			}else {
				newindex++;
				initDate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds statistics segments from today's raw rows. It first reruns SleepAlgorithm on the
	 * last minute range and rewrites the minute table, because the segment counts and dB are later
	 * read from that table.
	 */
	private void save2() {
		SnoreDetailsDB snoreDetailsDB=new SnoreDetailsDB(mContext);
		SnoreMinuteDB snoreMinuteDB=new SnoreMinuteDB(mContext);
		SharedPreferencesUtils.saveLastSyncDataId(mContext, 0);

		List<SnoreMinute> SnoreMinutesForsavedb1 = snoreDetailsDB.getSnoreMinuteList(snoreDetailsDB.getLastMinuteId(0));
		if (SnoreMinutesForsavedb1 != null) {
			snoreMinuteDB.deleteLastMinute();
			SleepAlgorithm sleepAlgorithm=new SleepAlgorithm();
			sleepAlgorithm.sleepAlgorithm(SnoreMinutesForsavedb1);
			snoreMinuteDB.saveSnoreMinuteList(SnoreMinutesForsavedb1);
		}

		List<SnoreDetails> list=snoreDetailsDB.getSnoreDetails(snoreDetailsDB.getCurrentDayFirstID(0));
		if(list!=null && list.size()>= 1)
		{
			// interval is the gap in ms from the last kept row; sendTime is that row's time;
			// startTime is the segment start; endTime is the last stop-level row, or the segment
			// start.
			long startTime = 0, endTime = 0,sendTime = 0,interval = 0;
			int all_soundness = 0;
			Statistics statistics = null;
			boolean isHaveStopLevel = false;
			for (int i = 0; i < list.size(); i++) {
				SnoreDetails snoreDetails = list.get(i);
				long time2=0;
				// A segment opens at the first row whose snore flag is not 2, and existing
				// statistics from that date onward are deleted first.
				if (statistics == null) {
					if (snoreDetails.getSnore() == 2)
						continue;
					time2=getTime(snoreDetails.getDatadate());
					statistics = new Statistics();
					statistics.setStartminute(snoreDetails.getMinute());
					statistics.setRecordDate(snoreDetails.getRecordDate());

					statisticsDB.deletaDayAfter(snoreDetails.getRecordDate());
					endTime = time2;
					startTime = endTime;
					printLog("\n" + "---------------------------" + "\n" + " startTime："
							+ snoreDetails.getDatadate() +" id:"+snoreDetails.getId()+"\n");

				}else {
					time2=getTime(snoreDetails.getDatadate());
					interval=time2 - sendTime;
				}

				// The row is deleted from storage when it is isolated from its neighbours. The
				// result is not consulted, so the row still takes part in this pass.
				isInvalidData(list,i);
				// 间隔超过16分钟、最后一条、跨天或有开关机标记时结束当前分段
				if ((interval > 16 * 60 * 1000
						|| i == list.size() - 1)
						|| !snoreDetails.getRecordDate().equals(
						statistics.getRecordDate())
						|| snoreDetails.getSnore() == 1
						|| snoreDetails.getSnore()==2) {
					if (i != 0) {
						if (i != 0
								&& (snoreDetails
								.getRecordDate()
								.equals(statistics.getRecordDate()))
								&& (interval <= 16 * 60 * 1000)
								&& snoreDetails.getSnore() != 1
								&& snoreDetails.getSnore() != 2
								&& i != list.size() - 1) {

							boolean isi=i==list.size()-1;
							printLog("id:"+snoreDetails.getId()+" 数据间隔小于16分钟且没有开关机标记不分段: 数据结尾？="+isi);
							sendTime = time2;

						} else {
							// Closing a segment: the end row is the current one when it is the
							// last row or has snore 2, otherwise the previous row. The current row
							// then belongs to the next segment.
							SnoreDetails snoreDetails1;
							if (i == list.size() - 1 || snoreDetails.getSnore()==2) {
								snoreDetails1 = snoreDetails;

								sendTime = time2; 

							} else {
								snoreDetails1 = list.get(i - 1);

								// Seconds from the last stop-level row to the end row; gaps over
								// 30 s count toward the success time.
								long time1=(getTime(snoreDetails1.getDatadate()) - endTime) / 1000;
								sendTime = time2;
								if (time1 > 30) {
									all_soundness += time1;
								}
							}
							long timeu=getTime(snoreDetails1.getDatadate());
							int dminute =  snoreDetails1.getMinute();
							String endtimestring =  snoreDetails1.getDatadate();

							statistics.setEndminute(dminute);

							int dur = (int) ((timeu - startTime) / 1000);

							// Duration is the difference of whole minutes since the epoch, so
							// 01:00:59 to 01:02:00 counts as 2 minutes.
							int minutedur = (int) ((timeu
									/ 1000 / 60 - startTime / 1000 / 60));
							statistics.setDuration(minutedur);
							// The success rate is success seconds over segment seconds. It is -1
							// when the segment had no stop-level row and 0 when the division gives
							// NaN, e.g. 0 over 0.
							float sussessrate = all_soundness * 1.0f / dur;
							if (!isHaveStopLevel) {
								statistics.setSuccessrate(-1);
							} else {
								if (Float.isNaN(sussessrate)) {
									statistics.setSuccessrate(0);
								} else {
									statistics.setSuccessrate(sussessrate);;
								}
							}
							try {
								int[] ints=snoreMinuteDB.getsphofday1(statistics.getRecordDate(),
										statistics.getStartminute(), statistics
										.getEndminute());

								if (statistics.getDuration()<60) {
									statistics.setSph(ints[0]);
									statistics.setSignalph(ints[1]);
								}else {
									// From one hour up the counts become per-hour values, e.g. 90
									// counts in 120 minutes gives round(60*90/120) = 45.
									statistics.setSph(Math.round(60 * ints[0]*1.0f/minutedur));
									statistics.setSignalph(Math.round(60 * ints[1]*1.0f/minutedur));

								}
								// db
								int maxdb=(int) (10 + 33.5 * Math.log10(snoreMinuteDB.getdb(statistics.getRecordDate(),
										statistics.getStartminute(),statistics.getEndminute())));
								if (maxdb < 45 ) {
									maxdb=45;
								}
								statistics.setVox(maxdb);
								printLog("\n" + " ints[0]=" + ints[0] + " ints[1]=" + ints[1]);
							} catch (Exception e) {
								printLog(
										"\n" + "统计表获取SPH和Signalph出现异常" + "\n");
							}
							// 时长不在 2 到 7199 分钟之间则不保存
							if (minutedur <= 1
									|| minutedur >= 7200) {
								printLog("\n" + "统计表时长异常 不保存此段睡眠:duration:" + dur
										+ " dminute:" + minutedur);
							} else {
								statisticsDB.saveStatistics(statistics);
							}

							printLog("\n" + "统计表:duration:" + dur
									+ " successTime:" + all_soundness
									+ "\n");
							printLog("统计表:" + statistics.getRecordDate()
									+ "["
									+ statistics.getStartminute()
									+ "-"
									+ dminute
									+ "]" + "时长：" + minutedur
									+ "成功率:"
									+ statistics.getSuccessrate()
									+ "\n" + "结束时间：" + endtimestring +" id:"+snoreDetails1.getId()+ " 是否有打鼾:"
									+ isHaveStopLevel+"\n");
							// The next segment starts at the first row from i whose stop level is
							// not 2, and the success time and stop-level flag are reset.
							if (i < list.size() - 1) {
								for (int j = 0; i+j < list.size() ; j++) {
									isInvalidData(list,j+i);
									SnoreDetails snoreDetails2 = list.get(i+j);
									if (snoreDetails2.getStopLevel()==2) {
										continue;
									}
									statistics = new Statistics();
									statistics.setStartminute(snoreDetails2.getMinute());
									statistics.setRecordDate(snoreDetails2.getRecordDate());
									endTime = getTime(snoreDetails2.getDatadate());
									startTime = getTime(snoreDetails2.getDatadate());
									printLog("---------------------------"
											+ "\n"
											+ " startTime："
													+ snoreDetails2
															.getDatadate() +" id:"+snoreDetails2.getId()+ "\n");
									all_soundness = 0;
									isHaveStopLevel = false;
									break;
								}
							}
						}
					} else {
						sendTime = time2;
					}
				} else {
					sendTime = time2;
				}

				// Rows with a stop level above 0 other than 100 mark the segment. Gaps over 30 s
				// since the previous such row add to the success time, e.g. 01:00:00 to 01:02:00
				// adds 120 s, while a 20 s gap adds nothing.
				if (snoreDetails.getStopLevel() > 0 &&snoreDetails.getStopLevel() != 100) {
					isHaveStopLevel = true;
					long timee=getTime(snoreDetails.getDatadate());
					long time=(timee - endTime)/1000;
					if (time>30) {
						all_soundness  += time;
					}
					time=(timee - startTime)/1000;
					endTime = timee;

				}
			}
			statisticsDB.delete15m();
		}
	}

	/**
	 * Flags a row that lies 3 minutes (180000 ms) or more from its neighbours. The first row is
	 * checked against the next one only, the last row against the previous one only, and a middle
	 * row needs both gaps. E.g. rows at 10:00, 10:05 and 10:06 keep the middle row, since its next
	 * gap is 1 minute. A flagged row is deleted from SnoreDetailsDB by id.
	 */
	private boolean isInvalidData(List<SnoreDetails> list, int i) {
		boolean isHaveInvalidData=false;
		long time1 = 0;
		long time2 = 0;
		long time3=0;
		// A lone record has no neighbour to compare with.
		if (list.size() < 2) {
			return false;
		}
		if (i==0&&list.size()>0) {
			time2=getTime(list.get(i).getDatadate());
			time3=getTime(list.get(i+1).getDatadate());
			if (time3-time2>=180000) {
				isHaveInvalidData=true;
			}
		}else if (i==list.size()-1&&list.size()>0) {
			time1=getTime(list.get(i-1).getDatadate());
			time2=getTime(list.get(i).getDatadate());
			if (time2-time1>=180000) {
				isHaveInvalidData=true;
			}
		}else {
			time3=getTime(list.get(i+1).getDatadate());
			time2=getTime(list.get(i).getDatadate());
			time1=getTime(list.get(i-1).getDatadate());
			if ((time3-time2>=180000&&time2-time1>=180000)) {
				isHaveInvalidData=true;
			}
		}
		if (isHaveInvalidData) {
			SnoreDetailsDB snoreDetailsDB=new SnoreDetailsDB(mContext);
			snoreDetailsDB.deletaDataOfId(list.get(i).getId());
			printLog("\n"+" 疑似穿越数据已（前后删除）从数据库删除id:"+list.get(i).getId()+" cmd:"+list.get(i).getCmdstr()+" 时间:"+list.get(i).getDatadate()+"\n 上一数据时间："+time1+" 下一数据时间:"+time3+" 当前数据时间："+time2);
		}
		return isHaveInvalidData;
	}
	/**
	 * Simpler segmentation than save2: a segment closes only on a snore flag of 1 or 2, the last
	 * row, or a date change. Every closed segment is saved regardless of duration, and the success
	 * rate is 0 instead of -1 when no stop level was seen.
	 */
	private void save(){
		SnoreDetailsDB snoreDetailsDB=new SnoreDetailsDB(mContext);
		SnoreMinuteDB snoreMinuteDB=new SnoreMinuteDB(mContext);
		SharedPreferencesUtils.saveLastSyncDataId(mContext, 0);

		List<SnoreDetails> list=snoreDetailsDB.getSnoreDetails(snoreDetailsDB.getCurrentDayFirstID(0));
		if (list==null || list.size()<1) {
			return;
		}

		long statitime,endtime;
		int all_soundness = 0;
		boolean isHaveStopLevel = false;
		Statistics statistics = null;
		endtime = getTime(list.get(0).getDatadate());
		statitime = endtime;
		for (int i = 0; i < list.size(); i++) {
			SnoreDetails snoreDetails = list.get(i);

			if (statistics == null) {
				if (snoreDetails.getSnore()==2&&snoreDetails.getSnore()==1) {
					continue;
				}
				statistics = new Statistics();
				statistics.setStartminute(snoreDetails.getMinute());
				statistics.setRecordDate(snoreDetails.getRecordDate());
				statisticsDB.deletaDayAfter(snoreDetails.getRecordDate());
				printLog("\n" + "---------------------------" + "\n"
						+ " startTime："
						+ snoreDetails.getDatadate() +" id:"+snoreDetails.getId()+ "\n");
			}
			// 开关机标记、最后一条或跨天时结束当前分段
			long time1=endtime;
			// The end row is the current row for the first and last rows, otherwise the previous
			// row; in the former case the gap up to the current row is also added.
			SnoreDetails snoreDetails1=snoreDetails;
			if ((snoreDetails.getSnore() == 1 || snoreDetails.getSnore() == 2 || i == list.size() - 1)
					|| !snoreDetails.getRecordDate().equals(statistics.getRecordDate())) {
				if (i > 0 && i != list.size() - 1) {
					snoreDetails1 = list.get(i - 1);
				}else {
					long time2=(getTime(snoreDetails.getDatadate()) - endtime)/1000;
					if (time2>30) {
						all_soundness  += time2;
					}
				}
				int dminute = snoreDetails1.getMinute();
				long time=getTime(snoreDetails1.getDatadate());
				String endtimestring = snoreDetails1.getDatadate();

				statistics.setEndminute(dminute);

				int dur = (int) ((time - statitime) / 1000);
				int minutedur = (int) ((time
						/ 1000 / 60 - statitime / 1000 / 60));
				statistics.setDuration(minutedur);

				int[] ints=snoreMinuteDB.getsphofday1(statistics.getRecordDate(),
						statistics.getStartminute(), statistics
						.getEndminute());
				statistics.setSph(ints[0]);
				float sussessrate = all_soundness * 1.0f / dur;
				if (isHaveStopLevel&&!Float.isNaN(sussessrate)) {
					statistics.setSuccessrate(sussessrate);
				}else {
					statistics.setSuccessrate(0);
				}
				statistics.setSignalph(ints[1]);
				// Here loudness comes from the third value returned with the counts, with the same
				// formula and 45 floor as save2.
				int maxdb=(int) (10 + 33.5 * Math.log10(ints[2]));
				if (maxdb < 45) {
					maxdb=45;
				}
				statistics.setVox(maxdb);
				statisticsDB.saveStatistics(statistics);

				printLog("\n" + "统计表:duration:" + dur
						+ " successTime:" + all_soundness
						+ "\n");
				printLog("统计表:" + statistics.getRecordDate()
						+ "["
						+ statistics.getStartminute()
						+ "-"
						+ dminute
						+ "]" + "时长：" + minutedur
						+ "成功率:" + statistics.getSuccessrate()
						+ "\n" + "结束时间：" + endtimestring +" id:"+snoreDetails1.getId()+ " 是否有打鼾:"
						+ isHaveStopLevel+"\n");
				// With rows left, the next segment starts at the next row, unless the date
				// changed. In that case it starts at the next row only when that row carries a
				// snore flag, otherwise at the current row.
				if (i<list.size()-1) {
					if (!snoreDetails.getRecordDate().equals(statistics.getRecordDate())) {
						if (list.get(i+1).getSnore()==1||list.get(i+1).getSnore()==2) {
							snoreDetails1=list.get(i+1);
						}else {
							snoreDetails1=snoreDetails;
						}
					}else {
						snoreDetails1=list.get(i+1);
					}
					statistics = new Statistics();
					statistics.setStartminute(snoreDetails1.getMinute());
					statistics.setRecordDate(snoreDetails1.getRecordDate());
					statitime = getTime(snoreDetails1.getDatadate());
					time1 = getTime(snoreDetails1.getDatadate());
					printLog("---------------------------" + "\n"
							+ " startTime："
							+ snoreDetails1.getDatadate() +" id:"+snoreDetails1.getId()+ "\n");
					isHaveStopLevel = false;
					all_soundness = 0;
				}
			}
			// endtime tracks the last stop-level row. A row without a stop level resets it to
			// time1, which is the new segment's start when one was just opened.
			if (snoreDetails.getStopLevel() > 0) {
				isHaveStopLevel = true;
				endtime=getTime(snoreDetails.getDatadate());
				long time2=(endtime-time1)/1000;
				if (time2>30) {
					all_soundness  += time2;
				}
			} else {
				endtime = time1;
			}
		}
		statisticsDB.delete15m();
	}

	/**
	 * Parses local "yyyy-MM-dd HH:mm:ss" text to epoch ms and returns -1 when parsing throws, so a
	 * bad timestamp shows up as a very large gap to its neighbours.
	 */
	public long getTime(String datetime) {
		long l = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			l = sdf.parse(datetime).getTime();
		} catch (Exception e) {	
		}
		return l;
	}

	/**
	 * Pads to at least two digits, e.g. 5 becomes "05" while 123 stays "123".
	 */
	DecimalFormat decimalFormat=new DecimalFormat("00");

	/**
	 * Maps a dB value to a description in 10 dB bands from 15 up, e.g. 72 gives sound65. Values 1
	 * to 14 give sound1, and 0 or negatives give sound0.
	 */
	public String getSound(int maxdb){
		int maxdb2 = maxdb;
		if (maxdb2 >= 175) {
			return getResources().getString(R.string.sound175);
		}else if (maxdb2 >= 165) {
			return getResources().getString(R.string.sound165);
		}else if (maxdb2 >= 155) {
			return getResources().getString(R.string.sound155);
		}else if (maxdb2 >= 145) {
			return getResources().getString(R.string.sound145);
		}else if (maxdb2 >= 135) {
			return getResources().getString(R.string.sound135);
		}else if (maxdb2 >= 125) {
			return getResources().getString(R.string.sound125);
		}else if (maxdb2 >= 115) {
			return getResources().getString(R.string.sound115);
		}else if (maxdb2 >= 105) {
			return getResources().getString(R.string.sound105);
		}else if (maxdb2 >= 95) {
			return getResources().getString(R.string.sound95);
		}else if (maxdb2 >= 85) {
			return getResources().getString(R.string.sound85);
		}else if (maxdb2 >= 75) {
			return getResources().getString(R.string.sound75);
		}else if (maxdb2 >= 65) {
			return getResources().getString(R.string.sound65);
		}else if (maxdb2 >= 55) {
			return getResources().getString(R.string.sound55);
		}else if (maxdb2 >= 45) {
			return getResources().getString(R.string.sound45);
		}else if (maxdb2 >= 35) {
			return getResources().getString(R.string.sound35);
		}else if (maxdb2 >= 25) {
			return getResources().getString(R.string.sound25);
		}else if (maxdb2 >= 15) {
			return getResources().getString(R.string.sound15);
		}else if (maxdb2 >= 1) {
			return getResources().getString(R.string.sound1);
		}else if (maxdb2 == 0) {
			return getResources().getString(R.string.sound0);
		}
		return getResources().getString(R.string.sound0);
	}


	private void printLog(String string){
		Log.i("S",string );
	}

	/**
	 * Finds the first row from i, before the last row, with a stop level between 0 and 54. It
	 * returns true only when that row is more than 3 minutes after row i, so when row i itself
	 * qualifies the gap is 0 and the result is false.
	 */
	private boolean isbig3Minutes(List<SnoreDetails> list,int i){
		long starttime=getTime(list.get(i).getDatadate());
		for (int j = i; j < list.size()-1; j++) {
			if(list.get(j).getStopLevel()>=0&&list.get(j).getStopLevel()<=54){
				if (getTime(list.get(j).getDatadate())-starttime>3*1000*60) {
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

}
