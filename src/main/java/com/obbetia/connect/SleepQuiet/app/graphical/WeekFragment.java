/*
 * Shows one week of snore statistics, Monday to Sunday, in a ChartViewWeek, with arrows to step a
 * week back or forward and a panel that describes the chosen day. getView inflates the layout and
 * builds the first week with getWeekDays. It then calls initData, which fetches the rows for that
 * date range and pads them to one entry per day before handing them to the chart. The arrow clicks
 * rebuild CurrentDays and call initData again. The chart reports a selection back through
 * selectitem, which fills in the values and stores the chosen date in the static
 * GraphicalFragment.date; getWeekDays later reads that date to decide which week to open.
 */
package com.obbetia.connect.SleepQuiet.app.graphical;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewWeek;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekFragment implements View.OnClickListener, ChartViewWeek.onSelectItemIndex {
	private Context mContext;
	private ChartViewWeek chartViewWeek;
	private TextView datetext;
	private TextView chosendatetext;
	private Button selectbtn;
	private TextView sphtext;
	private TextView sph1text;
	private View rightbtn;
	private View leftBtn;
	private TextView chosentext;
	private TextView selecttext;
	/**
	 * Seven yyyy-MM-dd strings from Monday to Sunday for the week on screen; getWeekDays
	 * overwrites this same array when navigating.
	 */
	private String[] CurrentDays;
	private Calendar todayCalendar;
	/**
	 * Earliest recorded date from snoreMinuteDB; when it is empty, the left arrow stays hidden.
	 */
	private String firstday;
	private String today;
	private View ciecle;

	StatisticsDB statisticsDB;
	private SnoreMinuteDB snoreMinuteDB;

	public WeekFragment(Context mContext) {
		super();
		this.mContext = mContext;
		snoreMinuteDB = new SnoreMinuteDB(mContext);
	}


	/**
	 * Passes the tapped list position to the chart as its selected index.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			chartViewWeek.setSelectindex(position);
		}
	};

	/**
	 * Without current days, builds the week (Monday to Sunday) of the selected date, or of today;
	 * otherwise shifts the given days one week forward (flat > 0) or back (flat < 0).
	 */
	public String[] getWeekDays(String[] currentDays, int flat) {

		String[] week = null;


		Calendar calendar = Calendar.getInstance(Locale.CHINA);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {

			// With no current week the loop must fill backward from the Monday after the target
			// week, so flat is forced to -1 whatever the caller passed.
			if (currentDays == null) {

				week = new String[7];
				flat = -1;
				if (TextUtils.isEmpty(GraphicalFragment.date)){
					// Example: with Monday as 1, a Wednesday gives 7 - 3 + 1 = 5 days, which lands
					// on the next Monday; the backward loop then writes Sunday into week[6] and so
					// on down to Monday in week[0].
					calendar.add(Calendar.DAY_OF_MONTH, (7 - getdayodweek(todayCalendar)) + 1);
				}
				else {
					calendar.setTime(sdf.parse(GraphicalFragment.date));
					sdf.format(calendar.getTime());
					calendar.add(Calendar.DAY_OF_MONTH, (7 - getdayodweek(calendar)) + 1);
					sdf.format(calendar.getTime()).substring(1);
				}


			} else {
				// The caller's array is filled in place and returned, so CurrentDays and the
				// result are the same object.
				week = currentDays;
				if (flat > 0) {
					calendar.setTime(sdf.parse(week[week.length - 1]));

				} else if (flat < 0) {
					calendar.setTime(sdf.parse(week[0]));
				}
			}

			// Going forward, each day after the old Sunday fills week[0..6] in order; going
			// backward, each day before the old Monday fills the array from the end.
			for (int i = 0; i < week.length; i++) {
				if (flat > 0) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					week[i] = sdf.format(calendar.getTime());
				} else {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					week[7 - i - 1] = sdf.format(calendar.getTime());
				}

			}
		} catch (Exception e) {
		}
		return week;
	}

	/**
	 * Converts DAY_OF_WEEK to Monday = 1 … Sunday = 7 when the calendar's week starts on Sunday;
	 * otherwise it returns the raw DAY_OF_WEEK value.
	 */
	private int getdayodweek(Calendar calendar) {
		boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

		if (isFirstSunday) {
			weekDay = weekDay - 1;
			if (weekDay == 0) {
				weekDay = 7;
			}
		}
		return weekDay;
	}

	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.weekfragment, null, false);
		chosentext = (TextView) view.findViewById(R.id.textView29);
		View leftbtn = view.findViewById(R.id.leftbtn);
		leftbtn.setOnClickListener(this);
		rightbtn = view.findViewById(R.id.rightbtn);
		rightbtn.setOnClickListener(this);
		view.findViewById(R.id.datetext).setOnClickListener(this);
		chartViewWeek = (ChartViewWeek) view.findViewById(R.id.chart2);
		chartViewWeek.setMonthView(ChartViewWeek.WEEK);
		chartViewWeek.setOnSelectItemIndexListener(this);
		datetext = (TextView) view.findViewById(R.id.datetext);
		ciecle = view.findViewById(R.id.linearLayout3);
		sphtext = (TextView) view.findViewById(R.id.textView27);
		sph1text = (TextView) view.findViewById(R.id.textView33);
		selectbtn = (Button) view.findViewById(R.id.button4);
		selectbtn.setOnClickListener(this);
		rightbtn = view.findViewById(R.id.rightbtn);
		leftBtn = view.findViewById(R.id.leftbtn);
		TextView textView35 = (TextView) view.findViewById(R.id.textView35);
		textView35.setText(R.string.chosen_day);
		chosendatetext = (TextView) view.findViewById(R.id.textView30);
		// todayCalendar must be set before getWeekDays, which reads it when no date has been
		// chosen.
		todayCalendar = Calendar.getInstance(Locale.CHINA);
		// The week is built only on the first call, so a re-inflated view keeps the week the user
		// navigated to.
		if (CurrentDays == null) {
			CurrentDays = getWeekDays(CurrentDays, -1);
			firstday = snoreMinuteDB.getFirstData();
		}
		// initData reads statisticsDB, so it has to be created before the call below.
		statisticsDB = new StatisticsDB(mContext);
		today = DateUtil.getCurrentDateyyyymmdd();
		initData();
		return view;
	}

	/**
	 * 所有数据都在这加载
	 */
	private void initData() {

		// Fetches the rows between the week's first and last day.
		List<Statistics> list = statisticsDB.getStatisticsMax(CurrentDays[0], CurrentDays[CurrentDays.length - 1]);

		List<Statistics> statisticsList = new ArrayList<Statistics>();
		// Exactly one entry is appended per day, so add(i, …) always appends and index i in
		// statisticsList matches CurrentDays[i]; a day with no row gets a placeholder built with
		// -1.
		for (int i = 0; i < CurrentDays.length; i++) {
			if (list != null && list.size() != 0) {
				for (int j = 0; j < list.size(); j++) {
					if (CurrentDays[i].equals(list.get(j).getRecordDate())) {
						statisticsList.add(i, list.get(j));
						break;
					}
					if (j >= list.size() - 1) {
						statisticsList.add(new Statistics(CurrentDays[i], -1));
						break;
					}
				}
			} else {
				statisticsList.add(new Statistics(CurrentDays[i], -1));
			}

		}
		datetext.setText(Tools.DateFormatDDMMYYYY(CurrentDays[0]) + " – " + Tools.DateFormatDDMMYYYY(CurrentDays[CurrentDays.length - 1]));
		chartViewWeek.setData(statisticsList, GraphicalFragment.date);

		// The right arrow's visibility comes from Tools.isBigtoday, comparing today with the
		// week's Sunday.
		if (Tools.isBigtoday(today, CurrentDays[CurrentDays.length - 1])) {
			rightbtn.setVisibility(View.INVISIBLE);
		} else {
			rightbtn.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(firstday)) {
			leftBtn.setVisibility(View.INVISIBLE);
		} else {

			// With a first record known, the left arrow's visibility comes from
			// Tools.isSmalltoday, comparing that record with the week's Monday.
			if (Tools.isSmalltoday(firstday, CurrentDays[0])) {
				leftBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setVisibility(View.INVISIBLE);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Clicks on the date text and the select button also arrive here, but only the two arrow
		// ids trigger any action.
		switch (v.getId()) {


			case R.id.leftbtn:
				CurrentDays = getWeekDays(CurrentDays, -1);
				initData();
				break;
			case R.id.rightbtn:
				CurrentDays = getWeekDays(CurrentDays, 1);
				initData();
				break;

		}

	}

	@Override
	public void selectitem(int index, Statistics statistics) {
		// Without a valid selection only the two value fields are reset; the date text and the
		// circle keep their previous state.
		if (index == -1 || statistics == null) {
			sphtext.setText("-");
			sph1text.setText("-");
		} else {

			// Written to the static field that getWeekDays and the chart's setData read.
			GraphicalFragment.date = statistics.getRecordDate();

			if (statistics.getDuration()<0){
				String date =  Tools.DateFormatDDMMYYYY(statistics.getRecordDate());
				chosendatetext.setText(date);
				selectbtn.setText(date);
				sphtext.setText("-");
				sph1text.setText("-");
				ciecle.setBackgroundResource(R.drawable.snoregrah0);

			}else {
				int sph = statistics.getSph();

				// A record shorter than 60 shows dashes and the neutral circle instead of its
				// values.
				if (statistics.getDuration() < 60) {
					sph1text.setText("-");
					sphtext.setText("-");
					ciecle.setBackgroundResource(R.drawable.snoregrah0);
				} else {

					sphtext.setText(sph + "");
					sph1text.setText(statistics.getSignalph() + "");
					// The value picks the circle image: below 19 is level 1, 19–49 is level 2,
					// 50–99 is level 3, and 100 or more is level 4; for example, 45 gives
					// snoregrah2.
					if (sph < 19) {
						ciecle.setBackgroundResource(R.drawable.snoregrah1);
					} else if (sph <= 49) {
						ciecle.setBackgroundResource(R.drawable.snoregrah2);
					} else if (sph <= 99) {
						ciecle.setBackgroundResource(R.drawable.snoregrah3);
					} else if (sph >= 100) {
						ciecle.setBackgroundResource(R.drawable.snoregrah4);
					}
				}


				String date =  Tools.DateFormatDDMMYYYY(statistics.getRecordDate());
				chosendatetext.setText(date);
				selectbtn.setText(date);
			}



		}

	}
}
