/*
 * Builds the per-day page of the graphics screen. getView inflates the layout, loads the recorded
 * dates from StatisticsDB and picks the starting one. initData then fills the day chart, the night
 * count, the sph circle and the diary check boxes for that date. The arrow buttons move
 * selectIndex through datelist and rerun initData. Tapping a bar swaps in the hour chart with
 * per-minute data, and sliding it steps through hourNumber. The chosen date is shared through the
 * static GraphicalFragment.date, so a rebuilt view reopens on the same day.
 */
package com.obbetia.connect.SleepQuiet.app.graphical;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinuteNumber;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewDay;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewHour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A plain object, not an Android Fragment: the owner constructs it, calls getView once and adds
 * the returned view to its own layout.
 */
public class DayFragment implements View.OnClickListener{
	private Context mContext;
	/**
	 * Only opens the three database helpers; views and datelist are assigned in getView, which
	 * must run before any click or chart callback.
	 */
	public DayFragment(Context context) {
		mContext=context;
		calselectnow=Calendar.getInstance();
		
		snoreMinuteDB=new SnoreMinuteDB(context);
		diaryDB=new DiaryDB(mContext);
		statisticsDB=new StatisticsDB(mContext);
		
	}
	
	private String today;
	SnoreMinuteDB snoreMinuteDB;
	DiaryDB diaryDB;
	StatisticsDB statisticsDB;
	/**
	 * Hour buckets of the day on screen, replaced by every initData; both chart callbacks index
	 * into it with positions they track.
	 */
	List<SnoreHourNumber> hourNumber=null;
	private Calendar calselectnow;
	public View getView() {
		today=DateUtil.getCurrentDateyyyymmdd();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dayfragment, null);		
		spntext=(TextView)view.findViewById(R.id.textView29);
		sphCircle=view.findViewById(R.id.linearLayout3);
		leftBtn=view.findViewById(R.id.leftbtn);
		leftBtn.setOnClickListener(this);
		rightBtn=view.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		
		stressGroup=(ViewGroup) view.findViewById(R.id.strssgp);
		
		illnessGroup=(ViewGroup) view.findViewById(R.id.illnessgp);
		chartViewHour=(ChartViewHour)view.findViewById(R.id.chart2);
		chartViewHour.setOnClickListener(this);
		chartViewHour.setOnSlideListener(onSlideistener);
		// The hour chart starts hidden; only a tap on a bar of the day chart makes it visible.
		chartViewHour.setVisibility(View.GONE);
		drinkGroup=(ViewGroup) view.findViewById(R.id.drinkgp);
		view.findViewById(R.id.datetext).setOnClickListener(this);	
		datetext=(TextView)view.findViewById(R.id.datetext);
		chartViewDay=(ChartViewDay)view.findViewById(R.id.chart1);		
		chartViewDay.setOnSelectItemIndex(onSelectItemIndex);
		sphtext=(TextView)view.findViewById(R.id.textView27);
		datelist=statisticsDB.getAllRecordDate();
		if(datelist!=null&&datelist.size()>0){
			// An empty or null shared date picks the last entry of datelist. A date not in the
			// list (indexOf gives -1) also falls back to the last entry, so with 5 dates and an
			// unknown date selectIndex becomes 4.
			if(TextUtils.isEmpty(GraphicalFragment.date)){
				selectIndex=datelist.size()-1;
			}else{
				selectIndex=datelist.indexOf(GraphicalFragment.date);
				if(selectIndex==-1){
					selectIndex=datelist.size()-1;
				}
			}
		}else{
        // With no recorded dates the list holds just today, so initData still has the valid index
        // 0 and both arrows end up hidden.
        String dateToday = DateUtil.getyyyymmdd(Calendar.getInstance());
		// null when the query failed
		if(datelist==null) datelist=new ArrayList<String>();
		datelist.add(dateToday);
		selectIndex=0;
		}
		// Must come after all the view lookups above, since initData writes to every one of them.
		initData();
		return view;
	}

	private List<String> datelist;
	private ViewGroup stressGroup;
	private ViewGroup drinkGroup;
	private ViewGroup illnessGroup;
	private View sphCircle;
	private TextView spntext;
	private TextView sphtext;
	private TextView datetext;
	private int spn=0;
	private View rightBtn;
	private View leftBtn;
	private ChartViewDay chartViewDay;
	
	/**
	 * The tapped bar's position is kept in selectHourIndex so that sliding can move on from it;
	 * the hour and date for the minute query are read back from hourNumber at that position.
	 */
	ChartViewDay.OnSelectItemIndex onSelectItemIndex=new ChartViewDay.OnSelectItemIndex() {
		
		@Override
		public void selectitem(int index,SnoreHourNumber snoreHourNumber) {
			chartViewDay.setVisibility(View.GONE);
			chartViewHour.setVisibility(View.VISIBLE);
			selectHourIndex=index;
			int hourType=hourNumber.get(index).getHour();
			String date = hourNumber.get(index).getDate();
			List<SnoreMinuteNumber> numitem=snoreMinuteDB.getSnoreMinuteNumber(date, hourType);	
			chartViewHour.setData(numitem);
		}
	};
	
	int selectHourIndex;
	/**
	 * Direction 0 steps to the previous hour and any other value to the next. Each direction
	 * returns without change at the first or last entry; for example, with 8 entries and
	 * selectHourIndex 7 a forward slide does nothing. The date always comes from the first hour
	 * entry, so every hour is queried under that date.
	 */
	ChartViewHour.OnSlideListener onSlideistener=new ChartViewHour.OnSlideListener() {
		
		@Override
		public void onSlideListener(int direction) {
			if(direction==0){
             if(selectHourIndex==0)
            	 return;
             SnoreHourNumber snoreHourNumber = hourNumber.get(0);
             String date=snoreHourNumber.getDate();
             // Pre-decrement moves the selection before the lookup, so selectHourIndex always
             // names the hour being drawn.
             int hour =hourNumber.get(--selectHourIndex).getHour();
             List<SnoreMinuteNumber> snoreMinuteNumber = snoreMinuteDB.getSnoreMinuteNumber(date, hour);
             chartViewHour.setData(snoreMinuteNumber);
			}else{
				//选中hour
				if(selectHourIndex==hourNumber.size()-1)
					return;
				SnoreHourNumber snoreHourNumber = hourNumber.get(0);
	            String date=snoreHourNumber.getDate();
	            int hour =hourNumber.get(++selectHourIndex).getHour();	            
	             List<SnoreMinuteNumber> snoreMinuteNumber = snoreMinuteDB.getSnoreMinuteNumber(date, hour);
	             chartViewHour.setData(snoreMinuteNumber);
			}
		}
	};
	private ChartViewHour chartViewHour;
	private int selectIndex=0;
	/**
	 * Redraws everything for datelist[selectIndex] and writes that date back to
	 * GraphicalFragment.date so a new day view reopens on it.
	 */
	private void initData(){
		 
		    String date = datelist.get(selectIndex);
		    GraphicalFragment.date=date;
			datetext.setText(Tools.DateFormatDDMMYYYY(date));
			// The same entry feeds the hour buckets, the night count and the sph display below;
			// when no entry is returned, dashes and the neutral circle are shown instead.
			Statistics statistic = statisticsDB.getStatisticsMaxDay(date);
			hourNumber=snoreMinuteDB.getSnoreHourNumber(statistic);
			chartViewDay.setData(hourNumber);
			if(statistic!=null){
			  int spn=snoreMinuteDB.getSnoreNightNumber(statistic);
			  int sph=statistic.getSph();
              spntext.setText(""+spn);
              // Records shorter than 60 minutes show "-" and the neutral circle in place of sph.
              if(statistic.getDuration()<60){
            	//测试时间少于60分钟
      			sphtext.setText("-");
      			sphCircle.setBackgroundResource(R.drawable.snoregrah0);
              }else{
  			  sphtext.setText(""+(sph));
  			 // Bands are 0 to 19, 20 to 49, 50 to 99 and 100 or more; for example sph 50 fails the
  			 // first two tests and gets snoregrah3.
  			 if(sph<=19){
  				sphCircle.setBackgroundResource(R.drawable.snoregrah1);
  			 }else if(sph<=49){
  				sphCircle.setBackgroundResource(R.drawable.snoregrah2);
  			 }else if(sph<=99){
  				sphCircle.setBackgroundResource(R.drawable.snoregrah3);
  			 }else{
  				sphCircle.setBackgroundResource(R.drawable.snoregrah4);
  			 }
              }
			}else{
				sphtext.setText("-");
				spntext.setText("-");
				sphCircle.setBackgroundResource(R.drawable.snoregrah0);
			}
			// Each diary value is a 1-based choice: the child at position value-1 is checked and
			// all others cleared. A null diary, a stored 0 or a value above the child count leaves
			// every box unchecked; stress 2 checks the second child (j=1). Every child of the
			// group must be a CheckBox, or the cast fails.
			Diary diaryBeanOfDay = diaryDB.getDiaryOfDay(date);
			
			  for (int j = 0; j < stressGroup.getChildCount(); j++) {
				  if(diaryBeanOfDay==null){
	              ((CheckBox) stressGroup.getChildAt(j)).setChecked(false);	
				  }else{
			if(diaryBeanOfDay.getStress()-1==j){
				((CheckBox) stressGroup.getChildAt(j)).setChecked(true);
			}else{
				((CheckBox) stressGroup.getChildAt(j)).setChecked(false);
			}
				  }
		}
               
			  // Same 1-based mapping for the drinks value.
			  for (int j = 0; j < drinkGroup.getChildCount(); j++) {
				  if(diaryBeanOfDay==null){
                   ((CheckBox) drinkGroup.getChildAt(j)).setChecked(false);
				  }else{
					  if(diaryBeanOfDay.getDrinks()-1==j)
					  ((CheckBox) drinkGroup.getChildAt(j)).setChecked(true);
					  else{
							((CheckBox) drinkGroup.getChildAt(j)).setChecked(false);
					  }
				  }
			  }
		
		   // Same 1-based mapping for the illness value.
		   for (int j = 0; j < illnessGroup.getChildCount(); j++) {
			   if(diaryBeanOfDay==null){
              ((CheckBox) illnessGroup.getChildAt(j)).setChecked(false);
			   }
			   else{
				   if(diaryBeanOfDay.getIllness()-1==j)
					   ((CheckBox) illnessGroup.getChildAt(j)).setChecked(true);
					   else{
				        ((CheckBox) illnessGroup.getChildAt(j)).setChecked(false);
					   }
				   }
		   }
		   // Hiding an arrow at each end of datelist keeps onClick from moving selectIndex out of
		   // range; with a single date both arrows are hidden.
		   if(selectIndex==0){
			   leftBtn.setVisibility(View.INVISIBLE);
		   }else{
			   leftBtn.setVisibility(View.VISIBLE);
		   }
		   if(selectIndex==datelist.size()-1){
			   rightBtn.setVisibility(View.INVISIBLE);
		   }else{
			   rightBtn.setVisibility(View.VISIBLE);
		   }
	}

	@Override
	public void onClick(View v) {
       switch (v.getId()) {
	case R.id.leftbtn:
		   // selectIndex must change before initData, which reads datelist at that index; both
		   // arrows also return the page to the day chart.
		   selectIndex--;
		   chartViewDay.setVisibility(View.VISIBLE);
		   chartViewHour.setVisibility(View.GONE);
		   initData();
		break;
	case R.id.rightbtn:
		   selectIndex++;
		   initData();
		   chartViewDay.setVisibility(View.VISIBLE);		  
		   chartViewHour.setVisibility(View.GONE);
		break;
	// A tap on the hour chart falls through to default after switching back to the day chart. A
	// tap on the date text has no case and does nothing.
	case R.id.chart2:
		chartViewHour.setVisibility(View.GONE);
		chartViewDay.setVisibility(View.VISIBLE);
	default:
		break;
	}
		
	}
	
}
