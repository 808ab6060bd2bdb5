/*
 * Switches a container between the day and week export pages from a radio group. onCreateView
 * hides the group's third button, registers this fragment as the listener and then checks button1.
 * That check fires onCheckedChanged, so the day page appears as soon as the view is built.
 * CurrentFragment records which page is showing, so picking the same button again doesn't rebuild
 * it.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;

public class ExportFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
	private ViewGroup layout;
	private DayFragment dayFragment;
	private WeekFragment weekFragment;
	private int CurrentFragment=-1;
	private final int DAYFRAGMENT=1;
	private final int WEEKFRAGMENT=2;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dayFragment = new DayFragment(mContext);
		weekFragment = new WeekFragment(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.graphicalfragment, null);
		layout = (ViewGroup) view.findViewById(R.id.fragmentlayout);
		RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radiogroup1);
		
		// Only the first two buttons stay usable; the third is hidden.
		radioGroup.getChildAt(2).setVisibility(View.GONE);
		radioGroup.setOnCheckedChangeListener(this);
		// This runs after the listener is set so that the check triggers setDayView for the first
		// page.
		radioGroup.check(R.id.button1);
		
		return view;
	}
	
	private void setDayView() {
		// Each switch empties the container and adds the view of a freshly built DayFragment, so
		// the day page is rebuilt every time it is selected again.
		if (CurrentFragment!=DAYFRAGMENT){
			layout.removeAllViews();
			DayFragment new_dayfragment = new DayFragment(mContext);
			layout.addView(new_dayfragment.getView());
			CurrentFragment=DAYFRAGMENT;
		}
		
	}

	private void setWeekView() {
		// Same pattern as setDayView, with a new WeekFragment each time.
		if (CurrentFragment!=WEEKFRAGMENT){
			layout.removeAllViews();
			WeekFragment weekFragment = new WeekFragment(mContext);
			layout.addView(weekFragment.getView());
			CurrentFragment=WEEKFRAGMENT;
		}
		
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.button1) {
			
			setDayView();
		} else if (checkedId == R.id.button2) {
			
			setWeekView();
		}		
		
	}
	



}
