/*
 * Shows a month calendar inside this fragment and turns a tap on a day into navigation. A
 * MyCalendar widget is built with this fragment as its click listener, and its view is added to
 * the calendarlayout container of the inflated layout. When a day is picked, its date string is
 * stored as the fragment argument "date", and a MainEvent carrying MyDiary is posted on the
 * default EventBus.
 */
package com.obbetia.connect.SleepQuiet.app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.view.MyCalendar;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class CalendarFragment extends BaseFragment implements View.OnClickListener,
        MyCalendar.onCalendarItemClickListener {

    private MyCalendar mc;

    private Calendar calendar;

    public CalendarFragment() {
        // Required empty public constructor.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own layout_* attributes are not
        // applied against the fragment's container.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.calendarfragment, null);
        calendar = Calendar.getInstance();
        long today = System.currentTimeMillis();
        // The second argument is this fragment, which implements MyCalendar's item-click listener,
        // so day taps reach onItemClick below.
        mc = new MyCalendar(mContext, this);
        LinearLayout rl = (LinearLayout) view.findViewById(R.id.calendarlayout);
        rl.addView(mc.getView());

        setContentView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(String record_Time) {
        // The date is stored before the event is posted.
        setArgumentString("date", record_Time);
        EventBus.getDefault().post(new MainEvent(MainEvent.MyDiary));
    }
}
