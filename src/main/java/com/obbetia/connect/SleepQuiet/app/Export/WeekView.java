/*
 * Builds the one-week report shown on the export screen and captured as an image. The constructor
 * inflates the report and adds it into the host layout, so later calls only refill it. CreateView
 * takes the daily ExportCSVObjects, sets the chart and date range, and fills each day row with its
 * weekday label, snore picture, counts and stress, alcohol and illness icons. getWeekDays derives
 * the labels from the week holding the first item's date.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
import com.obbetia.connect.SleepQuiet.app.snore.Dev_Utils;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewWeekPDF1;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekView {

	private String date;
	private View view;
	private SnoreMinuteDB snoreMinuteDB;
	private DiaryDB diaryDB;
	private StatisticsDB statisticsDB;
	private Context mContext;
	private ViewGroup layout;
	private ViewGroup weekLayout;
	private String[] CurrentDays;
	private ChartViewWeekPDF1 chartViewWeek;
	TextView dateView;
	
	
	public WeekView(Context context,ViewGroup layout) {
		this.mContext=context;
		this.layout=layout;
		snoreMinuteDB=new SnoreMinuteDB(mContext);
		diaryDB=new DiaryDB(mContext);
		statisticsDB=new StatisticsDB(mContext);
		initView();
	}

	private void initView() {
		view=LayoutInflater.from(mContext).inflate(R.layout.exportpdfweek, null);
		weekLayout=(ViewGroup) view.findViewById(R.id.weeklayout);
		chartViewWeek=(ChartViewWeekPDF1) view.findViewById(R.id.chartweek);
		dateView=(TextView) view.findViewById(R.id.textViewdate);
		
		
		layout.addView(view);
	}
	
	public View CreateView(List<ExportCSVObject> list) {
		// The list must not be empty; weekday labels come from the week of the first item's date,
		// not from the other items' dates.
		this.date=list.get(0).getDate();
		CurrentDays=getWeekDays(date);
		
		chartViewWeek.setData(list);
		String startDate=Tools.DateFormatDDMMYYYY(list.get(0).getDate());
		String endDate=Tools.DateFormatDDMMYYYY(list.get(list.size()-1).getDate());
		dateView.setText(startDate+"-"+endDate);
		weekLayout.getChildAt(0).setVisibility(View.GONE);
		// Row i shows day i-1, so at most seven rows may follow row 0 and the list needs an item
		// for each.
		for(int i=1;i<weekLayout.getChildCount();i++){
			// Row children are read by position (weekday, graph group, per-hour, snore and alarm
			// per-night texts, icon group); reordering the layout breaks these casts.
			ViewGroup child=(ViewGroup) weekLayout.getChildAt(i);
			TextView weekdayView=(TextView) child.getChildAt(0);
			RelativeLayout graphLayout=(RelativeLayout) child.getChildAt(1);
			ImageView graphView=(ImageView) graphLayout.getChildAt(0);
			TextView textView=(TextView) graphLayout.getChildAt(1);
		    TextView alarmPerHour=(TextView) child.getChildAt(2);
		    
		    TextView snorePerNight=(TextView) child.getChildAt(3);
		    TextView alarmPerNight=(TextView) child.getChildAt(4);
		    
		    ViewGroup stateGroup= (ViewGroup) child.getChildAt(5);
		    ImageView image1=(ImageView) stateGroup.getChildAt(0);
		    ImageView image2=(ImageView) stateGroup.getChildAt(1);
		    ImageView image3=(ImageView) stateGroup.getChildAt(2);
		    
		    weekdayView.setText(Dev_Utils.geDateddmmyyyy(CurrentDays[i-1]));
		    ExportCSVObject item=list.get(i-1);
		    
		    if(item!=null){
		    	int StressLevel = item.getStresslevel();
		    	// Levels 1 to 3 pick their own icon; 0, negatives and anything above 3 fall to the
		    	// level-0 icon, in all three switches.
		    	switch (StressLevel) {
		    		
		    		case 1:
		    			image1.setImageResource(R.drawable.stress_1);
		    			break;
		    		case 2:
		    			image1.setImageResource(R.drawable.stress_2);						
		    			break;
		    		case 3:
		    			image1.setImageResource(R.drawable.stress_3);						
		    			break;
		    		default:
		    			image1.setImageResource(R.drawable.stress_0);						
		    			break;
		    		}						
		    	
		    	int AlcoholicLevel = item.getAlcoholicdrinks();
		    	switch (AlcoholicLevel) {
		    		case 1:
		    			image2.setImageResource(R.drawable.alcohol_1);
		    			break;
		    		case 2:
		    			image2.setImageResource(R.drawable.alcohol_2);						
		    			break;
		    		case 3:
		    			image2.setImageResource(R.drawable.alcohol_3);						
		    			break;
		    		default:
		    			image2.setImageResource(R.drawable.alcohol_0);						
		    			break;
		    	}					
		    	
		    	int IllnessLevel = item.getIllness();
		    	switch (IllnessLevel) {
		    		case 1:
		    			image3.setImageResource(R.drawable.illness_1);	
		    			break;
		    		case 2:
		    			image3.setImageResource(R.drawable.illness_2);						
		    			break;
		    		case 3:
		    			image3.setImageResource(R.drawable.illness_3);						
		    			break;
		    		default:
		    			image3.setImageResource(R.drawable.illness_0);						
		    			break;
		    	}
		    }
		    
		    if(item.getSuccessrate()==-1){
		    	alarmPerHour.setText("-");
			    
			    snorePerNight.setText("");
			    alarmPerNight.setText("");
			    textView.setText("-");
			    
			    graphView.setImageResource(R.drawable.snores_default_week);
		    } else {
		    	int temptime=0;
		    	String duration="00:00";
		    	// Duration is read as hours:minutes, e.g. "07:30" gives 7*60+30 = 450 minutes. A
		    	// null, colon-less or non-numeric value lands in the catch as 60, which passes the
		    	// check below, so the row is drawn as a full night.
		    	try {
		    		duration = item.getDuration();
					String[] times = duration.split(":");
					temptime=Integer.parseInt(times[0])*60+Integer.parseInt(times[1]);
				} catch (Exception e) {
					temptime=60;
				}
				
				
		    	// Nights under an hour show no level or per-hour rate, but the per-night counts
		    	// below are still written.
		    	if(temptime<60){
			    	graphView.setImageResource(R.drawable.snores_default_week);
			    	textView.setText("-");
				    alarmPerHour.setText("-");
			    } else {
			    	int SnoreLevel=item.getSnoresperhour();
			    	// Bands: up to 19 green, 20 to 49 yellow, 50 to 99 orange, 100 and up red;
			    	// e.g. 35 is yellow and any negative value is green.
			    	if(SnoreLevel<=19){
				    	graphView.setImageResource(R.drawable.snores_green_week);
				    } else if(SnoreLevel<=49){
				    	graphView.setImageResource(R.drawable.snores_yellow_week);
				    } else if(SnoreLevel<=99){
				    	graphView.setImageResource(R.drawable.snores_orange_week);
				    }else if(SnoreLevel>=100){
				    	graphView.setImageResource(R.drawable.snores_red_week);
				    }
			    	textView.setText(""+SnoreLevel);
				    //alarm per hour
				    alarmPerHour.setText(""+item.getAlarmsperhour()); 
			    }
		    	
			    //snore & alarm per night
			    snorePerNight.setText(""+item.getSnorespernight());
			    alarmPerNight.setText(""+item.getAlarmspernight()); 
		    }    
		    
		}
		
		weekLayout.getChildAt(0).setVisibility(View.VISIBLE);
		
		// Returns the host layout, not the inflated report, so callers capture the host with
		// everything in it.
		return layout;
	}
	
	
	
	public String[] getWeekDays(String date){
		SimpleDateFormat sFormat=new SimpleDateFormat("yyyy-MM-dd");
		String[] weekdays=new String[7];
		try {
			Calendar calendar=Calendar.getInstance(Locale.CHINA);
			calendar.setTime(sFormat.parse(date));
			int weekday=getdayodweek(calendar);
			
			// With a Sunday-first calendar, a Wednesday numbers 3; going back 3 days lands on
			// Sunday, and the loop then steps to Monday through Sunday of that week.
			calendar.add(Calendar.DATE,-weekday);
			for(int i=0;i<7;i++){
				calendar.add(Calendar.DATE,1);
				weekdays[i]=sFormat.format(calendar.getTime());
			}
		} catch (Exception e) {
		}
		// When parsing fails the exception is dropped and all seven entries stay null.
		return weekdays;
	}
	
	private int getdayodweek(Calendar calendar) {
		int firstDay = 0;
		int day = calendar.getFirstDayOfWeek();
		// Only a Sunday-first calendar is renumbered: Sunday 1 becomes 0 and then 7, Monday 2
		// becomes 1. Any other first day returns the raw value, Sunday 1 to Saturday 7.
		if (day == 1) {
			firstDay = 1;
		} else
			firstDay = 0;
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		if (firstDay == 1) {
			weekDay = weekDay - 1;
			if (weekDay == 0) {
				weekDay = 7;
			}
		}
		return weekDay;
	}
	
	public void saveBitme(){
		// The host must be laid out, as a zero size makes createBitmap throw before the try; write
		// failures are dropped silently.
		Bitmap mbitmap = Bitmap.createBitmap(layout.getWidth(),layout.getHeight(),Bitmap.Config.ARGB_4444);
		Canvas newcanvas=new Canvas(mbitmap);
		layout.draw(newcanvas);
		
		// Same path Utils.saveBitme uses, so either call replaces the other's image.
		String filePath = FileUtils.getSyncLogPath()+"1"+".jpg";
		
		File file = new File(filePath);  
        FileOutputStream outStream;  
        try {  
            outStream = new FileOutputStream(file);  
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);   
            outStream.flush();  
            outStream.close();  
        } catch (Exception e) {  
           
        }
	}


}
