/*
 * Shows twelve monthly snore totals for one year in the same ChartViewWeek layout, with arrows to
 * move a year back or forward. The calendar field holds the displayed year and is created once in
 * getView. getYearDays shifts that calendar and rewrites CurrentDays as yyyy-MM keys, and initData
 * then loads the year's monthly rows, pads them to twelve entries and sets the arrow visibility.
 * Selections from the chart come back through selectitem, which fills the value panel using the
 * same levels as the week view. getYearDays must only run after getView has set calendar.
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
import com.obbetia.connect.SleepQuiet.app.view.ChartViewWeek;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearFragment implements View.OnClickListener, ChartViewWeek.onSelectItemIndex {
	private Context mContext;
	private ChartViewWeek chartViewWeek;
	private TextView datetext;
	private TextView chosendatetext;
	private Button selectbtn;
	private TextView sphtext;
	private TextView sph1text;
	private View rightBtn;
	private View leftBtn;
	private TextView chosentext;
	private TextView selecttext;
	/**
	 * Month keys for the displayed year; they start as bare "01"–"12" until getYearDays prefixes
	 * the year.
	 */
	private String[] CurrentDays = new String[12];
	private List<Statistics> StatisticsList ;
	private int toyear;
	private String today;
	/**
	 * Year of the earliest recorded date; it stays 0 when there is no record, which hides the left
	 * arrow.
	 */
	private int firstyear;
	private View ciecle;

	StatisticsDB statisticsDB;
	private SnoreMinuteDB snoreMinuteDB;

	/**
	 * Shared cursor for the displayed year; getYearDays and initData both read it, so it must be
	 * created before either runs.
	 */
	Calendar calendar = null;
	private int selectIndex = 0;

	public YearFragment(Context mContext) {
		super();
		this.mContext = mContext;
		CurrentDays = new String[]{
				"01",
				"02",
				"03",
				"04",
				"05",
				"06",
				"07",
				"08",
				"09",
				"10",
				"11",
				"12"
		};
		snoreMinuteDB = new SnoreMinuteDB(mContext);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			chartViewWeek.setSelectindex(position);
		}
	};

	private void getMonthkDays(int i) {
	}

	/**
	 * Moves the calendar by the given number of years and fills the months of that year as yyyy-MM.
	 */
	public void getYearDays(int flat) {

		// Example: flat of -1 from year Y moves to Y-1 and writes "Y-1-01" … "Y-1-12"; months
		// below 10 get a leading zero so the keys match the stored record dates.
		calendar.add(Calendar.YEAR, flat);
		int year = calendar.get(Calendar.YEAR);
		for (int i = 1; i <= CurrentDays.length; i++) {
			if (i<10){
				CurrentDays[i-1] = year+"-0"+i;
			}else {
				CurrentDays[i-1] = year+"-"+i;
			}

		}


	}

	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.weekfragment, null, false);
		chosentext = (TextView) view.findViewById(R.id.textView29);
		View leftbtn = view.findViewById(R.id.leftbtn);
		leftbtn.setOnClickListener(this);
		rightBtn = view.findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		view.findViewById(R.id.datetext).setOnClickListener(this);
		chartViewWeek = (ChartViewWeek) view.findViewById(R.id.chart2);
		chartViewWeek.setMonthView(ChartViewWeek.YEAR);
		chartViewWeek.setOnSelectItemIndexListener(this);
		ciecle = view.findViewById(R.id.linearLayout3);

		datetext = (TextView) view.findViewById(R.id.datetext);
		sphtext = (TextView) view.findViewById(R.id.textView27);
		sph1text = (TextView) view.findViewById(R.id.textView33);
		selectbtn = (Button) view.findViewById(R.id.button4);
		selectbtn.setOnClickListener(this);
		rightBtn = view.findViewById(R.id.rightbtn);
		leftBtn = view.findViewById(R.id.leftbtn);
		TextView textView35 = (TextView) view.findViewById(R.id.textView35);
		textView35.setText(R.string.chosen_month);
		chosendatetext = (TextView) view.findViewById(R.id.textView30);
		// Set up only once, so a re-created view keeps the year that was navigated to, and toyear
		// records the year at first display.
		if (calendar == null) {
			calendar = Calendar.getInstance();

			getYearDays(0);
			toyear = calendar.get(Calendar.YEAR);
			String f = snoreMinuteDB.getFirstData();
			if (!TextUtils.isEmpty(f)){
				// Takes the part before the first "-" of the earliest date as its year.
				firstyear = Integer.parseInt(f.split("-")[0]);
			}

		}
		statisticsDB = new StatisticsDB(mContext);
		initData();
		return view;
	}

	/**
	 * 所有数据都在这加载
	 */
	private void initData() {
		// Fetches all monthly rows for the displayed year.
		StatisticsList = statisticsDB.getSnoreMonthAll(calendar.get(Calendar.YEAR)+"");
		List<Statistics> statisticsList = new ArrayList<Statistics>();

		// One entry is appended per month, so index i lines up with CurrentDays[i]; months without
		// a row get a -1 placeholder.
		for (int i = 0; i < CurrentDays.length; i++) {
			if (StatisticsList != null && StatisticsList.size() != 0) {
				for (int j = 0; j < StatisticsList.size(); j++) {
					if (CurrentDays[i].equals(StatisticsList.get(j).getRecordDate())) {
						statisticsList.add(i, StatisticsList.get(j));
						break;
					}
					if (j >= StatisticsList.size() - 1) {
						statisticsList.add(new Statistics(CurrentDays[i], -1));
						break;
					}
				}
			} else {
				statisticsList.add(new Statistics(CurrentDays[i], -1));
			}

		}
		StatisticsList = statisticsList;
		datetext.setText(calendar.get(Calendar.YEAR) + "");
		chartViewWeek.setData(StatisticsList);

		// The right arrow shows only while the displayed year is earlier than toyear.
		if (getIsSmallerToday()) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.INVISIBLE);
		}
		if (firstyear == 0) {
			leftBtn.setVisibility(View.INVISIBLE);
		} else {
			// The left arrow shows only when records exist from an earlier year than the one
			// displayed.
			if (firstyear < calendar.get(Calendar.YEAR)) {
				leftBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean getIsSmallerToday() {

		if (toyear > calendar.get(Calendar.YEAR)) {
			return true;
		}
		return false;


	}

	@Override
	public void onClick(View v) {
		// Each arrow shifts the calendar by one year and rebuilds the month keys before initData
		// reloads.
		switch (v.getId()) {
			case R.id.leftbtn:
				getYearDays(-1);
				initData();

				break;
			case R.id.rightbtn:
				getYearDays(1);
				initData();
				break;

		}

	}

	@Override
	public void selectitem(int index, Statistics statistics) {

		// A missing selection clears only the two value fields and does not touch
		// GraphicalFragment.date, unlike the week view.
		if(index==-1||statistics==null){
			sphtext.setText("-");
			sph1text.setText("-");
		}else {

			if (statistics.getDuration()<0){

				sphtext.setText("-");
				sph1text.setText("-");
				String date = Tools.DateFormatMonthName2(mContext, statistics.getRecordDate());
				chosendatetext.setText(date);
				selectbtn.setText(date);
				ciecle.setBackgroundResource(R.drawable.snoregrah0);

			}else {
				int sph = statistics.getSph();
				// Months under 60 show dashes and the neutral circle, and otherwise the same
				// thresholds as the week view pick snoregrah1 to snoregrah4.
				if (statistics.getDuration() < 60) {
					sphtext.setText("-");
					sph1text.setText("-");
					ciecle.setBackgroundResource(R.drawable.snoregrah0);
				} else {

					sphtext.setText(sph + "");
					sph1text.setText(statistics.getSignalph() + "");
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
				String date = Tools.DateFormatMonthName2(mContext, statistics.getRecordDate());
				chosendatetext.setText(date);
				selectbtn.setText(date);
			}

		}

	}
}
