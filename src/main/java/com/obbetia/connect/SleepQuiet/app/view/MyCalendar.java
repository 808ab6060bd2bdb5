/*
 * Shows a Monday-first month grid in which each day displays its number, a diary icon when a diary
 * falls on it, a snore icon graded by its sph value and a highlight when it is today. refDate
 * reloads the month's diary dates and statistics and rebinds the adapter. It shows the left button
 * only after the earliest recorded month, while the right button is hidden from the current month
 * onward. Padding cells before and after the month are blank with null date tags, so tapping them
 * does nothing, and tapping a day passes its yyyy-MM-dd date to onCalendarItemClickListener.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.text.TextUtils;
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

public class MyCalendar implements AdapterView.OnItemClickListener, View.OnClickListener {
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
	 * none; the left button is hidden while this month is shown.
	 */
	String firstMonth;

	private DiaryDB diaryDB;
	private List<String> diarys;

	private StatisticsDB statisticsDB;
	private List<Statistics> statisticsList;

	public MyCalendar(Context mContext,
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
			// Keeps the first seven characters, the year-month part of a yyyy-MM-dd date, for
			// comparison with getMonthDate.
			firstMonth = first.substring(0, 7);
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
		statisticsList = statisticsDB.getSnoreDayNumberMonth1(monthDate);
		// Created once; later refreshes rerun init through notifyDataSetChanged so offstart,
		// monthcount, year and month follow calselectnow.
		if (adp == null) {
			adp = new adapter();
			gv.setAdapter(adp);
		} else {
			adp.notifyDataSetChanged();
		}
		String strDate = Tools.DateFormatMonthName3(mContext, calselectnow);
		SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.ENGLISH);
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
	 * True only when the shown month is before the current month, which keeps navigation from
	 * passing today's month.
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
		// Leaves the passed Calendar on day 1, so calselectnow stays on the 1st after each init.
		mIndexCal.set(Calendar.DAY_OF_MONTH, 1);
		return mIndexCal.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

		// Padding cells carry a null tag, which TextUtils.isEmpty filters out.
		String tag = (String) clickedView.getTag(R.id.textView31);

		if (!TextUtils.isEmpty(tag)) {

			onitemclick.onItemClick(tag);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			calselectnow.add(Calendar.MONTH, -1);
			break;
		case R.id.rightbtn:
			calselectnow.add(Calendar.MONTH, 1);
			break;
		}
		if (getIsSmallerToday()) {
			rightbtn.setVisibility(View.VISIBLE);
		} else {
			rightbtn.setVisibility(View.INVISIBLE);
		}
		refDate();
	}

	class adapter extends BaseAdapter {
		/**
		 * Copied from calselectnow in init so getView can build date tags and compare with today.
		 */
		int monthcount, offstart, year, month;

		public adapter() {
			init();
		}

		private void init() {
			// 1.获取1号是周几，计算前面空出的格数（周一为第一列）
			offstart = getday(calselectnow) - 1 - 1;

			if (offstart < 0) {
				offstart += 7;
			}

			// 2.设置本月天数
			monthcount = calselectnow.getActualMaximum(Calendar.DAY_OF_MONTH);
			year = calselectnow.get(Calendar.YEAR);
			month = calselectnow.get(Calendar.MONTH) + 1;

		}

		@Override
		public void notifyDataSetChanged() {
			init();

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Whole rows only: 2 blank cells plus 30 days give 32, rounded up to 35 cells.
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
				curView = inflater.inflate(R.layout.mycalendaritem, null);
				hv.day = (TextView) curView.findViewById(R.id.text_day);
				hv.ivback = (ImageView) curView.findViewById(R.id.imageView1);
				hv.ivdiary = (ImageView) curView.findViewById(R.id.imageView5);
				hv.ivsnore = (ImageView) curView.findViewById(R.id.imageView6);
				hv.linview = curView.findViewById(R.id.line1);
				// The holder is the view's untagged tag, while the date lives under the textView31
				// key.
				curView.setTag(hv);
			} else {
				curView = convertView;
				hv = (HodlerView) curView.getTag();

			}
			if (pos < (offstart)) {
				// Leading blanks keep the divider line visible; trailing blanks hide it.
				curView.setTag(R.id.textView31, null);
				hv.day.setText("");
				hv.ivback.setVisibility(View.INVISIBLE);
				hv.linview.setVisibility(View.VISIBLE);
				hv.ivdiary.setVisibility(View.INVISIBLE);
				hv.ivsnore.setVisibility(View.INVISIBLE);
			} else {

				if (pos >= offstart + monthcount) {
					curView.setTag(R.id.textView31, null);
					hv.day.setText("");
					hv.ivback.setVisibility(View.INVISIBLE);
					hv.linview.setVisibility(View.INVISIBLE);
					hv.ivdiary.setVisibility(View.INVISIBLE);
					hv.ivsnore.setVisibility(View.INVISIBLE);
				} else {

					int day = pos - offstart + 1;
					// Month and day are zero-padded to two digits so the tag follows yyyy-MM-dd.
					curView.setTag(R.id.textView31, year
							+ "-"
							+ String.format("%02d", month) + "-" +String.format("%02d", day));
					hv.day.setText("" + day);
					if (isdiary(day)) {
						hv.ivdiary.setVisibility(View.VISIBLE);
					} else {
						hv.ivdiary.setVisibility(View.INVISIBLE);
					}

					int sph = getSph(day);

					// Negative means no record for the day; otherwise 0–19, 20–49, 50–99 and 100
					// or more pick snore1 to snore4.
					if (sph < 0) {
						hv.ivsnore.setVisibility(View.INVISIBLE);
					} else if (sph <= 19) {
						hv.ivsnore.setVisibility(View.VISIBLE);
						hv.ivsnore.setImageResource(R.drawable.snore1);
					} else if (sph <= 49) {
						hv.ivsnore.setVisibility(View.VISIBLE);
						hv.ivsnore.setImageResource(R.drawable.snore2);
					} else if (sph <= 99) {
						hv.ivsnore.setVisibility(View.VISIBLE);
						hv.ivsnore.setImageResource(R.drawable.snore3);
					} else {
						hv.ivsnore.setVisibility(View.VISIBLE);
						hv.ivsnore.setImageResource(R.drawable.snore4);
					}

					hv.linview.setVisibility(View.VISIBLE);
					// Only the real current date gets the background and the select colour; every
					// other day is reset, since cells are reused.
					if (year == toyear && month == tomonth && day == today) {
						hv.ivback.setVisibility(View.VISIBLE);
						hv.day.setTextColor(mContext.getResources().getColor(
								R.color.calendarselect));
					} else {
						hv.ivback.setVisibility(View.INVISIBLE);
						hv.day.setTextColor(mContext.getResources().getColor(
								android.R.color.white));
					}
				}
			}

			return curView;
		}

		class HodlerView {
			TextView day;
			ImageView ivback, ivdiary, ivsnore;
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
	 * Returns the sph of the first statistics entry whose day-of-month equals day, or -1 when none
	 * does.
	 */
	public int getSph(int day) {
		for (int i = 0; i < statisticsList.size(); i++) {
			String sphtime = statisticsList.get(i).getRecordDate();
			int iday = Integer.valueOf(sphtime.split("-")[2]).intValue();
			if (iday == day) {
				return statisticsList.get(i).getSph();
			}
		}
		return -1;

	}

	public interface onCalendarItemClickListener {
		public void onItemClick(String userDate);
	}

}
