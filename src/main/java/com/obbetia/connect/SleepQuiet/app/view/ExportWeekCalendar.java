/*
 * Builds a Monday-first month grid for picking one week. The first and last rows are padded with
 * dimmed days of the neighbouring months, and every cell is tagged with its yyyy-MM-dd date. The
 * constructor loads the month bounds, inflates the layout and calls refDate, which reloads the
 * month's diary dates and snore records, rebinds the adapter and posts to han. Once the grid has
 * children, han selects the week of the latest recorded day, while a tap selects a row only if one
 * of its seven days holds data. Selecting a row highlights it and hands its seven dates to
 * onCalendarItemClickListener.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
import com.obbetia.connect.SleepQuiet.app.snore.Dev_Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExportWeekCalendar implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * 日历root
	 */
	private View view;
	/**
	 * Items
	 */
	private GridView gv;
	/**
	 * 当前显示日历的日期
	 */
	private Calendar calselectnow;
	private adapter adp;
	/**
	 * 日历顶部日期显示
	 */
	private TextView monthtext;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d",
			Locale.CHINA);
	/**
	 * 左右追月键
	 */
	private View leftbtn, rightbtn;
	private int toyear, tomonth, today;
	private Context mContext;
	private onCalendarItemClickListener onitemclick;
	/**
	 * Year-month prefix of the earliest statistics record, or the current month when there is
	 * none; refDate hides the left button while that month is shown.
	 */
	String firstMonth;
	/**
	 * Number of cells before day 1 in the first row; set by adapter.init and read by onItemClick
	 * and han to map days to grid positions.
	 */
	int offstart;
	/**
	 * Day count of the displayed month, also set by adapter.init.
	 */
	int monthcount;

	private DiaryDB diaryDB;
	private List<String> diarys;

	private StatisticsDB statisticsDB;
	private List<Statistics> monthSnores;

	public ExportWeekCalendar(Context mContext,
			onCalendarItemClickListener onitemclick) {

		this.mContext = mContext;
		this.onitemclick = onitemclick;
		initDate();

		initView();

		refDate();

	}

	private void initDate() {
		calselectnow = Calendar.getInstance();
		diaryDB = new DiaryDB(mContext);
		statisticsDB = new StatisticsDB(mContext);
		String first = statisticsDB.getFirstData();
		if (TextUtils.isEmpty(first)) {
			firstMonth = Dev_Utils.getMonthDate(calselectnow);
		} else {
			// Keeps the first seven characters, the year-month part of a yyyy-MM-dd date, so it
			// can be compared with getMonthDate in refDate.
			firstMonth = statisticsDB.getFirstData().substring(0, 7);
		}
		// 获取当前时间
		Calendar today = Calendar.getInstance();
		toyear = today.get(Calendar.YEAR);
		tomonth = today.get(Calendar.MONTH) + 1;
		this.today = today.get(Calendar.DAY_OF_MONTH);
	}

	public View getView() {
		return view;
	}

	private void refDate() {
		String monthDate = Dev_Utils.getMonthDate(calselectnow);
		diarys = diaryDB.getMonthDiary(monthDate);
		monthSnores = statisticsDB.getSnoreDayNumberMonth(monthDate);
		// The adapter is created once; later calls go through notifyDataSetChanged, which reruns
		// init so offstart and monthcount match the new month before cells rebind.
		if (adp == null) {
			adp = new adapter();
			gv.setAdapter(adp);
		} else {
			adp.notifyDataSetChanged();
		}
		// The message code is not read by han, which retries on its own until the grid has laid
		// out its children.
		han.sendEmptyMessageDelayed(50, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.ENGLISH);

		String strDate = Tools.DateFormatMonthName3(mContext, calselectnow);
		monthtext.setText(strDate + " " + format.format(calselectnow.getTime()));
		if (monthDate.equals(firstMonth)) {
			leftbtn.setVisibility(View.INVISIBLE);
		} else {
			leftbtn.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.calendarview,
				null);
		gv = (GridView) view.findViewById(R.id.gridView1);
		monthtext = (TextView) view.findViewById(R.id.datetext);
		leftbtn = view.findViewById(R.id.leftbtn);
		rightbtn = view.findViewById(R.id.rightbtn);
		leftbtn.setOnClickListener(this);
		rightbtn.setOnClickListener(this);
		gv.setOnItemClickListener(this);
		if (getIsSmallerToday()) {
			rightbtn.setVisibility(View.VISIBLE);
		} else {
			rightbtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True only when the shown month is before the current month, so the right button never leads
	 * past today's month.
	 */
	private boolean getIsSmallerToday() {
		if (toyear > calselectnow.get(Calendar.YEAR)) {
			return true;
		} else if (toyear == calselectnow.get(Calendar.YEAR)) {
			if (tomonth > calselectnow.get(Calendar.MONTH) + 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将日期设为本月1号并返回其星期（1-7，周日为1）
	 * 
	 * @param mIndexCal
	 * @return 星期
	 */
	private int getday(Calendar mIndexCal) {
		// Changes the caller's Calendar; adapter.init relies on calselectnow being on day 1 before
		// it steps a month back and forward.
		mIndexCal.set(Calendar.DAY_OF_MONTH, 1);
		return mIndexCal.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftbtn:
			calselectnow.add(Calendar.MONTH, -1);
			// calendar is read only for year and month when building date tags, so it has to move
			// in step with calselectnow.
			calendar.add(Calendar.MONTH, -1);
			break;
		case R.id.rightbtn:
			calselectnow.add(Calendar.MONTH, 1);
			calendar.add(Calendar.MONTH, 1);
			break;
		}
		if (getIsSmallerToday()) {
			rightbtn.setVisibility(View.VISIBLE);
		} else {
			rightbtn.setVisibility(View.INVISIBLE);
		}
		refDate();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, final int position,
			long id) {

		// clickedView is null only for the automatic selection from han, which skips the check
		// that the week holds data.
		if (clickedView != null) {
			// The first cell of the tapped row carries the row's Monday date; position 17, for
			// example, reads child 14.
			String tagclick = (String) parent.getChildAt((position / 7) * 7)
					.getTag(R.id.textView31);
			if (!isClickWeek(tagclick)) {
				return;
			}
		}

		// Cells of the chosen row get a left, centre or right background and action_settings true;
		// every other cell is reset to its unselected look.
		int week = position / 7;
		String[] weekDatas = new String[7];
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			if (view != null) {
				if (i / 7 == week) {
					String tagnow = (String) view.getTag(R.id.textView31);
					int weekday = i % 7;
					weekDatas[weekday] = tagnow;
					Log.i("Tag", "" + (week * 7 + i));
					if (weekday == 0) {
						view.findViewById(R.id.imageView1).setBackgroundResource(
								R.drawable.cleft);
					} else if (weekday == 6) {
						view.findViewById(R.id.imageView1).setBackgroundResource(
								R.drawable.cright);
					} else {
						view.findViewById(R.id.imageView1).setBackgroundResource(
								R.drawable.ccentnet);
					}
					view.setTag(R.id.action_settings, true);
					view.findViewById(R.id.imageView1).setVisibility(
							View.VISIBLE);
				} else {
					// In-month days outside the row turn grey when they have neither a snore
					// record nor a diary and white otherwise; padding days are dimmed.
					if (i >= offstart && i < monthcount + offstart) {
						int day = i - offstart + 1;
						int sphs = getSph(day);
						String date = calendar.get(Calendar.YEAR) + "-"
								+ String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-"
								+ String.format("%02d", day);
						boolean isdiary = diaryDB.getHasDiary(date);

						if (sphs == -1 && !isdiary) {
							((TextView) view.findViewById(R.id.text_day))
									.setTextColor(Color.parseColor("#aaaaaa"));
						} else {
							((TextView) view.findViewById(R.id.text_day))
									.setTextColor(mContext.getResources()
											.getColor(android.R.color.white));
						}
					} else {
						((TextView) view.findViewById(R.id.text_day))
								.setTextColor(Color.parseColor("#88888888"));

					}
					view.findViewById(R.id.imageView1)
							.setVisibility(View.INVISIBLE);
					view.setTag(R.id.action_settings, false);
				}
			} else {
				// A missing child ends the loop early and the listener is not called.
				return;
			}
		}
		onitemclick.onItemClick(weekDatas);
	}

	/**
	 * Walks the seven days from starday and returns true as soon as one matches a snore record
	 * date or a diary date; an unparsable date returns false, and with both lists empty nothing
	 * can match.
	 */
	private boolean isClickWeek(String starday) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar clicked = Calendar.getInstance(Locale.CHINA);
		try {
			clicked.setTime(simpleDateFormat.parse(starday));
			for (int i = 0; i < 7; i++) {

				for (int j = 0; j < monthSnores.size(); j++) {
					String sphtime = monthSnores.get(j).getRecordDate();
					if (sphtime.equals(starday) || diaryDB.getHasDiary(starday)) {
						return true;
					}
				}

				for (int j = 0; j < diarys.size(); j++) {
					String diarydate = diarys.get(j);
					if (diarydate.equals(starday) || diaryDB.getHasDiary(starday)) {
						return true;
					}
				}

				clicked.add(Calendar.DATE, 1);
				starday = simpleDateFormat.format(clicked.getTime());
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	class adapter extends BaseAdapter {
		int month, year, oldmonthcount;

		public adapter() {
			init();
		}

		private void init() {
			// Offset for a Monday-first week: getday gives 1 for Sunday up to 7 for Saturday, so
			// Wednesday (4) yields 2 leading cells and Sunday (1) yields -1, wrapped to 6.
			offstart = getday(calselectnow) - 1 - 1;

			if (offstart < 0) {
				offstart += 7;
			}
			monthcount = calselectnow.getActualMaximum(Calendar.DAY_OF_MONTH);

			year = calselectnow.get(Calendar.YEAR);
			month = calselectnow.get(Calendar.MONTH) + 1;
			// Steps back a month only to read its length for the leading cells, then restores
			// calselectnow; both steps start from day 1, so no day clamping shifts the month.
			calselectnow.add(Calendar.MONTH, -1);
			oldmonthcount = calselectnow
					.getActualMaximum(Calendar.DAY_OF_MONTH);
			calselectnow.add(Calendar.MONTH, 1);

		}

		@Override
		public void notifyDataSetChanged() {
			init();

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Whole rows only: offstart 2 and 31 days give 33 cells, rounded up to 35.
			return (int) Math.ceil(((float) (offstart + monthcount) / (float) 7))
					* 7;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			HodlerView hv = null;

			View curView;
			if (convertView == null) {
				hv = new HodlerView();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				curView = inflater.inflate(
						R.layout.exportweekcalendaritem, null);
				hv.day = (TextView) curView.findViewById(R.id.text_day);
				curView.setTag(R.id.textView33, hv);
			} else {
				curView = convertView;
				hv = (HodlerView) curView.getTag(R.id.textView33);
			}
			if (pos < (offstart)) {
				// Counts back from the previous month's end: with 30 days and offstart 2,
				// positions 0 and 1 show 29 and 30.
				int cday = oldmonthcount - offstart + pos + 1;
				hv.day.setText("" + (cday));
				hv.day.setVisibility(View.VISIBLE);
				hv.day.setTextColor(Color.parseColor("#88888888"));

				// Shifted only while the previous month's year and month are read, then restored.
				calendar.add(Calendar.MONTH, -1);

				String daname = calendar.get(Calendar.YEAR)
						+ "-"
						+ String.format("%02d",
								(calendar.get(Calendar.MONTH) + 1)) + "-"
						+ String.format("%02d", (cday));
				curView.setTag(R.id.textView31, daname);

				calendar.add(Calendar.MONTH, 1);
			} else {

				if (pos >= offstart + monthcount) {
					// Trailing days restart at 1: with offstart 2 and monthcount 31, position 33
					// gives day 1.
					int cday = (pos + 1) - offstart - monthcount;
					hv.day.setVisibility(View.VISIBLE);
					hv.day.setText("" + ((pos + 1) - offstart - monthcount));
					hv.day.setTextColor(Color.parseColor("#88888888"));

					calendar.add(Calendar.MONTH, 1);

					String daname = calendar.get(Calendar.YEAR)
							+ "-"
							+ String.format("%02d",
									(calendar.get(Calendar.MONTH) + 1)) + "-"
							+ String.format("%02d", (cday));
					curView.setTag(R.id.textView31, daname);

					calendar.add(Calendar.MONTH, -1);
				} else {

					int day = pos - offstart + 1;
					hv.day.setText("" + day);

					String daname = calendar.get(Calendar.YEAR)
							+ "-"
							+ String.format("%02d",
									(calendar.get(Calendar.MONTH) + 1)) + "-"
							+ String.format("%02d", day);
					boolean isdiary = diaryDB.getHasDiary(daname);
					 
					// Grey marks a day with no snore record and no diary; the same rule is applied
					// again in onItemClick.
					if( getSph(day)==-1&&!isdiary){
						hv.day.setTextColor(Color.parseColor("#aaaaaa"));
					}else{
						hv.day.setTextColor(mContext.getResources()
								.getColor(android.R.color.white));
						
					}

					
					curView.setTag(R.id.textView31,
							daname);
 
				}
			}

			return curView;
		}

		/**
		 * Only day is filled; the holder is stored under textView33 because textView31 holds the
		 * date string.
		 */
		class HodlerView {
			TextView day;
			ImageView ivback;
			View linview;
		}

	}

	/**
	 * Matches by day-of-month only, read from the third dash-separated part of each diary date.
	 */
	public boolean isdiary(int day) {
		for (int i = 0; i < this.diarys.size(); i++) {
			String date = diarys.get(i);
			int idata = Integer.parseInt(date.split("-")[2]);
			if (idata == day) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the sph of the first record whose day-of-month equals day, or -1 when none does.
	 */
	public int getSph(int day) {
		for (int i = 0; i < monthSnores.size(); i++) {
			String sphtime = monthSnores.get(i).getRecordDate();
			int iday = Integer.valueOf(sphtime.split("-")[2]).intValue();
			if (iday == day) {
				return monthSnores.get(i).getSph();
			}
		}
		return -1;

	}

	public interface onCalendarItemClickListener {
		public void onItemClick(String[] weekdays);
	}

	/**
	 * Retries every 50 ms until the GridView has children, then simulates a click on the later of
	 * the last snore day and the last diary day.
	 */
	Handler han = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			int Count = gv.getChildCount();
			while (true) {
				if (Count <= 0) {
					han.sendEmptyMessageDelayed(0, 50);
					return;
				}
				int lastsnore = 0;
				if (monthSnores != null && monthSnores.size() > 0) {
					lastsnore = Integer.parseInt(monthSnores.get(monthSnores.size() - 1).getRecordDate().split("-")[2]);
				}
				int lastdiary = 0;
				if (diarys != null && diarys.size() > 0) {
					lastdiary = Integer.parseInt(diarys.get(diarys.size() - 1).split("-")[2]);
				}
				// Both zero means the month has no records, so no week is selected.
				if (lastsnore + lastdiary == 0) {
					return;
				}
				// 默认选中最后一条记录所在的周
				int click = offstart + (lastsnore > lastdiary ? lastsnore : lastdiary) - 1;
				onItemClick(gv, null, click, 0);
				break;

			}
		};
	};
	Calendar calendar=Calendar.getInstance();
 
}
