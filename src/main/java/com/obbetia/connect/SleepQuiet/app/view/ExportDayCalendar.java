/*
 * Builds a Monday-first month calendar grid for picking a day to export, where an in-month day is
 * enabled when that month's snore statistics or diary list has an entry for it. The constructor
 * loads the earliest recorded month and today's date, inflates the layout, and then calls refDate
 * to load the shown month's data and bind the adapter. calselectnow is the shared cursor: the
 * arrow buttons move it by a month, refDate reloads from it, and the inner adapter's init reads it
 * and resets it to the 1st. The chosen date reaches the caller through
 * onCalendarItemClickListener, both on a tap and whenever the preselected cell is bound.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Color;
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

public class ExportDayCalendar implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View view;

    private Calendar calselectnow;
    private TextView monthtext;

    private List<String> diarys;
    private DiaryDB diaryDB;
    private StatisticsDB statisticsDB;

    private List<Statistics> monthSnores;
    private Context mContext;
    private GridView gv;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d", Locale.CHINA);

    private int today;
    private int tomonth;
    private int toyear;
    private View leftbtn;
    private View rightbtn;
    private adapter adp;
    View oldSelect;
    private onCalendarItemClickListener onitemclick;
    /**
     * Holds the first seven characters of getFirstData(), or the current month when there is no
     * data. refDate hides the left arrow when the shown month equals it, so it must match the form
     * Dev_Utils.getMonthDate returns.
     */
    String firstMonth;

    public interface onCalendarItemClickListener {
        public void onItemClick(String date);
    }

    /**
     * Order matters here. initDate sets the cursor and the today fields that initView's arrow
     * check reads, and initView creates the grid, title and buttons that refDate writes to.
     */
    public ExportDayCalendar(Context mContext, onCalendarItemClickListener onitemclick) {
        super();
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
        String firstdata = statisticsDB.getFirstData();
        if (TextUtils.isEmpty(firstdata)) {
            firstMonth = Dev_Utils.getMonthDate(calselectnow);
        } else {
            firstMonth = firstdata.substring(0, 7);
        }
        Calendar cal = Calendar.getInstance();
        toyear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12 for comparison with the
        // shown month.
        tomonth = cal.get(Calendar.MONTH) + 1;
        today = cal.get(Calendar.DATE);
    }

    public View getView() {
        return view;
    }

    private void refDate() {

        String monthdate = Dev_Utils.getMonthDate(calselectnow);

        // Both lists must be loaded before the adapter is created, because the adapter's init
        // reads them to find the preselected day.
        diarys = diaryDB.getMonthDiary(monthdate);
        monthSnores = statisticsDB.getSnoreDayNumberMonth(monthdate);

        if (adp == null) {
            adp = new adapter();
            gv.setAdapter(adp);
        } else {
            // The overridden notifyDataSetChanged re-runs init, so the offset, month lengths and
            // lastDay follow the new month.
            adp.notifyDataSetChanged();
        }
        String namemonth = Tools.DateFormatMonthName3(mContext, calselectnow);
        SimpleDateFormat formatday = new SimpleDateFormat("yyyy", Locale.ENGLISH);

        monthtext.setText(namemonth + " " + formatday.format(calselectnow.getTime()));

        if (monthdate.equals(firstMonth)) {
            leftbtn.setVisibility(View.INVISIBLE);
        } else {
            leftbtn.setVisibility(View.VISIBLE);
        }

    }

    class adapter extends BaseAdapter {
        int offstart;
        int monthcount;
        int oldmonthcount;
        int year;
        int month;
        int lastDay = -1;

        public adapter() {
            init();
        }

        private void init() {
            // number of leading cells before the 1st of the month, weeks starting on Monday
            offstart = getday(calselectnow) - 1 - 1;
            // getday returns 1 for Sunday through 7 for Saturday, so subtracting 2 puts Monday at
            // 0, and Sunday's -1 wraps to 6. For example, a 1st on Wednesday (4) gives 2 leading
            // cells.
            if (offstart < 0) {
                offstart = (offstart + 7);
            }
            monthcount = calselectnow.getActualMaximum(Calendar.DATE);
            year = calselectnow.get(Calendar.YEAR);
            month = calselectnow.get(Calendar.MONTH) + 1;

            // getday has already set the cursor to the 1st, so stepping back a month and forward
            // again returns to the same date with no day-of-month clamping. The step back reads
            // the previous month's length for the leading cells.
            calselectnow.add(Calendar.MONTH, -1);
            oldmonthcount = calselectnow.getActualMaximum(Calendar.DATE);
            calselectnow.add(Calendar.MONTH, +1);
            int lastSnoreDay = -1;
            int lastDiaryDay = -1;
            // lastDay becomes the day-of-month, taken from the third dash-separated field, of the
            // later of the last snore record and the last diary entry. It stays -1 when both lists
            // are empty, so no cell is preselected.
            if (monthSnores != null && monthSnores.size() > 0) {
                lastSnoreDay = Integer.parseInt((monthSnores.get(monthSnores.size() - 1).getRecordDate().split("-")[2]));
            }
            if (diarys != null && diarys.size() > 0) {
                lastDiaryDay = Integer.parseInt(diarys.get(diarys.size() - 1).split("-")[2]);
            }
            if (lastSnoreDay > lastDiaryDay) {
                lastDay = lastSnoreDay;
            } else {
                lastDay = lastDiaryDay;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            init();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // Rounds up to whole weeks. For example, offstart 2 with 31 days gives ceil(33/7) = 5
            // rows, or 35 cells.
            int count = (int) Math.ceil((offstart + monthcount) / 7.0f);
            return count * 7;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            HodlerView hv;
            // The holder is stored under the R.id.textView33 tag key, kept apart from the date tag
            // under R.id.textView31.
            if (contentView == null) {
                hv = new HodlerView();
                contentView = LayoutInflater.from(mContext)
                        .inflate(R.layout.exportcalendaritem, null);
                hv.day = (TextView) contentView.findViewById(R.id.text_day);
                hv.ivback = (ImageView) contentView.findViewById(R.id.imageView1);
                hv.linview = contentView.findViewById(R.id.line1);
                contentView.setTag(R.id.textView33, hv);
            } else {
                hv = (HodlerView) contentView.getTag(R.id.textView33);
            }
            // A reused cell drops the date of the day it showed before.
            contentView.setTag(R.id.textView31, null);
            // Leading cells count back from the previous month's end: with a 30-day month and
            // offstart 2, positions 0 and 1 show 29 and 30. They get no date tag, so taps on them
            // are ignored.
            if (position < offstart) {
                int day = oldmonthcount - offstart + position + 1;
                hv.day.setText(day + "");
                hv.day.setVisibility(View.VISIBLE);
                hv.day.setTextColor(Color.parseColor("#88888888"));
                hv.ivback.setVisibility(View.INVISIBLE);
                hv.linview.setVisibility(View.VISIBLE);
            } else if (position >= (offstart + monthcount)) {
                hv.day.setVisibility(View.VISIBLE);
                hv.day.setText((position + 1 - offstart - monthcount) + "");
                hv.day.setTextColor(Color.parseColor("#88888888"));
                hv.ivback.setVisibility(View.INVISIBLE);
                hv.linview.setVisibility(View.VISIBLE);
            } else {
                int day = position - offstart + 1;
                hv.day.setText(day + "");

                // Builds a zero-padded date, so day 5 of month 3 ends in -03-05. This string is
                // both the cell's tag and the value given to the listener.
                String date = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);

                boolean hasdiary = diaryDB.getHasDiary(date);

                int sph = getSph(day);

                // The preselected cell is highlighted and becomes oldSelect, and it reports its
                // date to the listener every time it is bound, not only on a tap.
                if (day == lastDay) {
                    hv.day.setTextColor(mContext.getResources().getColor(
                            android.R.color.white));
                    contentView.setTag(R.id.textView31, date);
                    oldSelect = contentView;
                    hv.ivback.setVisibility(View.VISIBLE);
                    onitemclick.onItemClick(date);
                } else if (sph == -1 && !hasdiary) {
                    hv.ivback.setVisibility(View.INVISIBLE);
                    hv.day.setTextColor(Color.parseColor("#aaaaaa"));
                } else {
                    contentView.setTag(R.id.textView31, date);
                    hv.ivback.setVisibility(View.INVISIBLE);
                    hv.day.setTextColor(mContext.getResources().getColor(
                            android.R.color.white));
                }
            }

            return contentView;
        }

        class HodlerView {
            TextView day;
            ImageView ivback;
            View linview;
        }

    }

    /**
     * Returns true only while the shown month is earlier than the current one. Callers show the
     * right arrow only then, so navigation stops at the current month.
     */
    private boolean getIsSmallerToday() {

        if (toyear > calselectnow.get(Calendar.YEAR)) {
            return true;
        } else if (toyear == calselectnow.get(Calendar.YEAR)
                && tomonth > calselectnow.get(Calendar.MONTH) + 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * As a side effect, moves the given calendar to the 1st of its month before returning its
     * weekday (1 for Sunday through 7 for Saturday).
     */
    private int getday(Calendar cal) {
        cal.set(Calendar.DATE, 1);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only in-month days with data, or the preselected day, carry a date tag, so any other tap
        // returns here.
        String date = (String) itemView.getTag(R.id.textView31);
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // Hides the previous cell's highlight by looking up its image view, then shows the
        // highlight on the tapped cell.
        if (oldSelect != null) {
            oldSelect.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
        }
        onitemclick.onItemClick(date);
        itemView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        oldSelect = itemView;
        // The picked day is the one a rebind highlights from now on.
        adp.lastDay = Integer.parseInt(date.split("-")[2]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                // The cursor sits on the 1st after the adapter's init, so adding or removing a
                // month never clamps the day.
                calselectnow.add(Calendar.MONTH, -1);
                break;
            case R.id.rightbtn:
                calselectnow.add(Calendar.MONTH, +1);
                break;

            default:
                break;
        }
        if (getIsSmallerToday()) {
            rightbtn.setVisibility(View.VISIBLE);
        } else {
            rightbtn.setVisibility(View.INVISIBLE);
        }

        // Reloads the data and re-runs the adapter's init, which recomputes lastDay for the new
        // month and drops the earlier pick.
        refDate();

    }

    private void initView() {

        view = LayoutInflater.from(mContext).inflate(R.layout.calendarview, null);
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
     * Linear scan that compares the day field of each diary date string with day, returning false
     * when none matches.
     */
    public boolean isdiary(int day) {
        for (int i = 0; i < diarys.size(); i++) {
            String[] ds = diarys.get(i).split("-");

            int di = Integer.parseInt(ds[2]);
            if (di == day) {

                return true;
            }
        }
        return false;
    }

    /**
     * Returns the sph of the first statistics record whose date has day in its third dash field,
     * or -1 when no record matches, which getView treats as no snore data.
     */
    public int getSph(int day) {
        for (int i = 0; i < monthSnores.size(); i++) {
            String date = monthSnores.get(i).getRecordDate();
            String[] ds = date.split("-");
            int d = Integer.valueOf(ds[2]);
            if (d == day) {
                return monthSnores.get(i).getSph();
            }
        }
        return -1;
    }

}
