/*
 * Shows the day, week and year views of the graphics screen in one container and switches between
 * them from a radio group. Each view is a plain object whose getView result replaces the container
 * contents. CurrentFragment records which one is shown, so checking the same button again does not
 * rebuild it. The static date passes a date from the fragment arguments to DayFragment, which also
 * writes back the day it displays.
 */
package com.obbetia.connect.SleepQuiet.app.graphical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;

public class GraphicalFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
   
	/**
	 * -1 matches none of the three codes, so the first check always builds a view.
	 */
	private int CurrentFragment=-1;
	private final int DAYFRAGMENT=1;
	private final int WEEKFRAGMENT=2;
	private final int MONTHFRAGMENT=3;
	private  DayFragment dayFragment;
	private WeekFragment weekFragment;
	private YearFragment monthFragment;
	private ViewGroup layout;
	//传值
	public static String date;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	   View view = LayoutInflater.from(mContext).inflate(R.layout.graphicalfragment, null);
	   layout = (ViewGroup)view.findViewById(R.id.fragmentlayout);
	   RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup1);	 
	   // Must be read before check below: with the listener already set, checking button1 builds
	   // DayFragment at once, and DayFragment reads date.
	   date=getArgumentString("date");
	   radioGroup.setOnCheckedChangeListener(this);
	   radioGroup.check(R.id.button1);
		return view;
	}

	
	/**
	 * Switching away and back creates a fresh DayFragment, so only the static date carries the
	 * chosen day across rebuilds.
	 */
	private void setDayView(){
		if(CurrentFragment!=DAYFRAGMENT){
		 layout.removeAllViews();
		 dayFragment = new DayFragment(mContext);
		 layout.addView(dayFragment.getView());
		 CurrentFragment=DAYFRAGMENT;
		}
	}
	
	private void setWeekView(){
		if(CurrentFragment!=WEEKFRAGMENT){
		layout.removeAllViews();
		weekFragment = new WeekFragment(mContext);
		layout.addView(weekFragment.getView());
		CurrentFragment=WEEKFRAGMENT;
		}
	}
	
	private void setMonthView(){
		if(CurrentFragment!=MONTHFRAGMENT){
		layout.removeAllViews();
		monthFragment= new YearFragment(mContext);
		layout.addView(monthFragment.getView());
		CurrentFragment=MONTHFRAGMENT;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==R.id.button1){
			setDayView();
		}else if(checkedId==R.id.button2){
			setWeekView();
		}else if(checkedId==R.id.button3){
			setMonthView();
		}
	}

}
