/*
 * Runs the weekly export screen: the week calendar reports the chosen dates through onItemClick,
 * and the export button turns them into one ExportCSVObject per day, fills WeekView's report
 * layout and saves it as an image, then writes the PDF and CSV and shares them on a worker thread.
 * The log button hands off to Utils.sendLog. A waiting dialog shown when the export starts is
 * dismissed by that worker.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.view.ExportWeekCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekFragment implements com.obbetia.connect.SleepQuiet.app.view.ExportWeekCalendar.onCalendarItemClickListener,View.OnClickListener{

	private WeekView pdfWeekView;
	private Context mContext;
	private ExportWeekCalendar myCalendar;
	private String[] dates;
	private DialogAutoSyncData waitingDialog;
	public WeekFragment(Context context){
		mContext=context;
	}
	
	public View getView(){
		View view=LayoutInflater.from(mContext).inflate(R.layout.exportfragment,null);
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.calendarlayout);
		view.findViewById(R.id.button5).setOnClickListener(this);
		view.findViewById(R.id.button6).setOnClickListener(this);
		
		Calendar calendar=Calendar.getInstance();
		myCalendar = new ExportWeekCalendar(mContext,this);
		RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radiogroup1);
		layout.addView(myCalendar.getView());
		
		ViewGroup pdfLayout=(ViewGroup) view.findViewById(R.id.pdflayout);
		// The report layout is added to pdflayout once here, and every export refills the same
		// WeekView.
		pdfWeekView=new WeekView(mContext, pdfLayout);
		return view;
	}

	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.button6){
			// Any exception, such as startActivity finding no app to take the share, is dropped,
			// so the click then does nothing visible.
			try {
				Utils.sendLog(mContext);
			} catch (Exception e) {
			}
			return;
		}
		
		if(arg0.getId()==R.id.button5){
			export();
		}
	}

	private void export() {
		// dates stays null until the calendar reports a week; any other length is ignored, since
		// the report has one row per day.
		if(dates==null||dates.length!=7){
			return ;
		}
		
		showWaitingDialog();
		final List<ExportCSVObject> list=new ArrayList<ExportCSVObject>();
		SnoreMinuteDB snoreMinuteDB=new SnoreMinuteDB(mContext);
		StatisticsDB statisticsDB=new StatisticsDB(mContext);
		for(int i=0;i<dates.length;i++){
			ExportCSVObject object1=new StatisticsDB(mContext).getExportCSVobj1(dates[i]);
			ExportCSVObject object=statisticsDB.getExportCSVobj(object1,dates[i]);
			Statistics statistics=statisticsDB.getStatisticsMaxDay(dates[i]);
			// Without a statistics row for the day, the per-night counts keep whatever
			// getExportCSVobj set.
			if(statistics!=null){
			    int snorePerDay=snoreMinuteDB.getSnoreNightNumber(statistics);
				int singnalsPerDay=snoreMinuteDB.getSingnalsNightNumber(statistics);
				object.setAlarmspernight(singnalsPerDay);
				object.setSnorespernight(snorePerDay);
			}
			list.add(object);	
		}
		
		// The report view is filled on the calling thread and captured there once it is laid out
		// (a post runs after the layout the new content asks for). Only file writing and sending
		// run on the worker thread.
		final View view=pdfWeekView.CreateView(list);
		view.post(new Runnable() {

			@Override
			public void run() {
				Utils utils=new Utils();
				utils.saveBitme(view);
				new Thread(new Runnable() {
			
					@Override
					public void run() {
						PDFUtils pdfutils=new PDFUtils(mContext);
						pdfutils.createImagePdf();
						CSVUtils csvUtils=new CSVUtils(mContext);
						// Nothing is shared when the CSV could not be written.
						if(csvUtils.createCSVFileList(list)){
							Utils.sendEmail(mContext);
						}
						// Runs whether or not the CSV was written, so the dialog closes in both
						// cases.
						waitingDialog.dismiss();
					}
				}).start();
			}
		});
		
		
	}

	private void showWaitingDialog() {
			// One dialog is created lazily and reused; the isShowing check keeps repeated clicks
			// from showing it twice.
			if(waitingDialog==null){
				waitingDialog=new DialogAutoSyncData(mContext);
			}
			if(!waitingDialog.isShowing()){
				waitingDialog.show();
			}
		
	}

	@Override
	public void onItemClick(String[] dates) {
		this.dates=dates;
	}
	

}
