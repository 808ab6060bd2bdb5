/*
 * Stores nights through Sessions, opens the graphs screen (menu row 1, fragment tag "1"), and
 * reads what each chart plots from its private list field through reflection. The first test
 * covers the day chart's hourly bars and tapping a bar to show that hour's minutes in chart2. It
 * also covers the week and month tabs and the left arrow back to the older night. The second test
 * checks that a tap picks the week column under the finger, that a day chart built with data gets
 * the same y scale, and that null or empty data breaks neither a draw nor a touch.
 */
package com.obbetia.connect.SleepQuiet.app.graphical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.Sessions;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinuteNumber;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewDay;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewWeek;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GraphsTest {
	@Rule
	public final Sessions data = new Sessions();

	/** What a chart plots, read off the list it was given: hour:snores, minute:snores or date:sph. */
	private static List<String> values(View chart) {
		List<String> out = new ArrayList<>();
		for (Object o : (List<?>) ReflectionHelpers.getField(chart, "list")) {
			if (o instanceof SnoreHourNumber) out.add(((SnoreHourNumber) o).getHour() + ":" + ((SnoreHourNumber) o).getSnore());
			else if (o instanceof SnoreMinuteNumber) out.add(((SnoreMinuteNumber) o).getMinute() + ":" + ((SnoreMinuteNumber) o).getSnore());
			else if (((Statistics) o).getDuration() >= 0) out.add(((Statistics) o).getRecordDate() + ":" + ((Statistics) o).getSph());
		}
		return out;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void dayChartWithHourChartWeekAndYearChartsAndArrows() {
		// The older night runs from 23:00 to 23:30 with one snore at 23:05. The newer one runs
		// from 20:00 to 22:59, with snores at 20:05, 20:06, 20:30, 21:05, 21:06 and 22:05.
		String older = data.night(2, 1380, 1410, 12, 1385);
		String newer = data.night(0, 1200, 1379, 35, 1205, 1206, 1230, 1265, 1266, 1325);
		MainActivity activity = Steps.start();
		Steps.openMenu(activity, 1, -1);
		Steps.run(1); // the first frame lays the screen out
		View screen = activity.getFragmentManager().findFragmentByTag("1").getView();
		RadioGroup tabs = screen.findViewById(R.id.radiogroup1);

		View day = screen.findViewById(R.id.chart1);
		// The snores fall into hours as 1205, 1206 and 1230 in hour 20 (3 snores), 1265 and 1266
		// in hour 21 (2), and 1325 in hour 22 (1).
		assertEquals("[20:3, 21:2, 22:1]", values(day).toString());
		assertEquals("35", text(screen, R.id.textView27));
		// 6 matches the newer night's six snores.
		assertEquals("6", text(screen, R.id.textView29));
		// drawn as the screen draws it, so that the bars have their places
		day.draw(new Canvas(Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888)));
		// tap the second bar (21:00); the day chart has at least 8 columns right of its 26dp axis
		float axis = 26 * activity.getResources().getDisplayMetrics().density;
		// 1.5 column widths past the axis is the middle of the second column when there are 8
		// columns.
		float x = axis + 1.5f * (day.getWidth() - axis) / 8;
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			day.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, day.getHeight() / 2f, 0));
		View hour = screen.findViewById(R.id.chart2);
		assertEquals(View.VISIBLE, hour.getVisibility());
		// The hour chart lists only the two snore minutes of the tapped 21:00 hour.
		assertEquals("[1265:1, 1266:1]", values(hour).toString());

		tabs.check(R.id.button2);
		// The week list holds 7 entries, counted raw, including any that the values text skips.
		assertEquals(7, ((List<?>) ReflectionHelpers.getField(screen.findViewById(R.id.chart2), "list")).size());
		assertTrue(values(screen.findViewById(R.id.chart2)).contains(newer + ":35"));
		assertEquals("35", text(screen, R.id.textView27));

		tabs.check(R.id.button3);
		// months average the nights of an hour or more
		assertEquals("[" + newer.substring(0, 7) + ":35]", values(screen.findViewById(R.id.chart2)).toString());

		// The arrow test goes back to the day tab first.
		tabs.check(R.id.button1);
		screen.findViewById(R.id.leftbtn).performClick();
		// The left arrow steps back to the older night, shown in the form that
		// Tools.DateFormatDDMMYYYY gives.
		assertEquals(Tools.DateFormatDDMMYYYY(older), text(screen, R.id.datetext));
		// The older night's only snore, at 23:05, falls in hour 23.
		assertEquals("[23:1]", values(screen.findViewById(R.id.chart1)).toString());
		assertEquals("-", text(screen, R.id.textView27));
	}

	private static void draw(View chart) {
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View chart, int action, float x) {
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, chart.getHeight() / 2f, 0));
	}

	@Test
	public void theWeekTapPicksTheColumnUnderTheFingerAndChartsWithoutDataStayUp() {
		String night = data.night(0, 1200, 1379, 35, 1205, 1206);
		MainActivity activity = Steps.start();
		Steps.openMenu(activity, 1, -1);
		Steps.run(1);
		View screen = activity.getFragmentManager().findFragmentByTag("1").getView();
		View day = screen.findViewById(R.id.chart1);
		// The day chart's own list is reused so that a chart built from the same hours can be
		// compared with it.
		List<?> hours = (List<?>) ReflectionHelpers.getField(day, "list");
		// a day chart built with its data has the scale that setData gives it
		ChartViewDay built = new ChartViewDay(activity, null, (List<SnoreHourNumber>) hours, null);
		// Both charts must carry equal y-axis steps.
		assertArrayEquals((int[]) ReflectionHelpers.getField(day, "ySteps"), (int[]) ReflectionHelpers.getField(built, "ySteps"));
		// one inflated and drawn before its data comes
		ChartViewDay empty = new ChartViewDay(activity, null);
		// The empty chart is given the real chart's size so that drawing it runs with no data at
		// an actual size.
		empty.layout(0, 0, day.getWidth(), day.getHeight());
		draw(empty);

		((RadioGroup) screen.findViewById(R.id.radiogroup1)).check(R.id.button2);
		ChartViewWeek week = screen.findViewById(R.id.chart2);
		Steps.run(1);
		draw(week);
		List<String> days = values(week);
		int column = 0;
		while (!((Statistics) ((List<?>) ReflectionHelpers.getField(week, "list")).get(column)).getRecordDate().equals(night)) column++;
		float axis = 26 * activity.getResources().getDisplayMetrics().density;
		// Each of the 7 columns is one seventh of the width right of the axis.
		float step = (week.getWidth() - axis) / 7;
		// (column + 3) % 7 picks a column three places over, wrapping, so it is never the night's
		// own column. For example, column 6 gives column 2, and a tap in its middle must show "-".
		touch(week, MotionEvent.ACTION_DOWN, axis + ((column + 3) % 7 + 0.5f) * step);
		assertEquals("-", text(screen, R.id.textView27));
		// the right edge of the night's column
		touch(week, MotionEvent.ACTION_DOWN, axis + (column + 1) * step - 2);
		// The plotted days are the failure message, so a miss shows what the week held.
		assertEquals(days.toString(), "35", text(screen, R.id.textView27));
		// no data after a draw: a touch changes nothing; a month of no data draws
		week.setData(null);
		touch(week, MotionEvent.ACTION_DOWN, axis + step / 2);
		week.setMonthView(ChartViewWeek.MONTH);
		week.setData(new ArrayList<Statistics>());
		// A month view with an empty list must draw without failing.
		draw(week);
	}
}
