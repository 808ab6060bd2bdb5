/*
 * Stores a night for today and a diary row for yesterday, then opens the calendar screen through
 * menu row 2. Today's cell must show the snore mark with the snore2 drawable and must hide the
 * diary mark. Tapping the cell opens the fragment tagged "200" as the diary, which the test fills
 * in and saves. The cell then shows the diary mark, the stored row holds the chosen values, and
 * tapping the cell again restores them.
 */
package com.obbetia.connect.SleepQuiet.app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.db.Sessions;
import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	@Rule
	public final Sessions data = new Sessions();

	/** The calendar's cell of the day, after the screen is laid out. */
	private static View cell(MainActivity activity, String date) {
		Steps.run(1);
		GridView grid = activity.findViewById(R.id.gridView1);
		// Cells are matched by the date string stored as a tag under the textView31 key, not by
		// their position in the grid.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (date.equals(grid.getChildAt(i).getTag(R.id.textView31))) return grid.getChildAt(i);
		// A date with no cell among the grid's children fails the test, with the date as the
		// message.
		throw new AssertionError(date);
	}

	/**
	 * Clicks the cell as the grid's item listener would receive it, lets queued work run, and
	 * returns the view of the fragment tagged "200".
	 */
	private static View tap(MainActivity activity, View cell) {
		GridView grid = activity.findViewById(R.id.gridView1);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		Steps.idle();
		return activity.getFragmentManager().findFragmentByTag("200").getView();
	}

	@Test
	public void monthMarksAndTappedDayOpensItsDiaryWhichSavesAndLoads() {
		// Today's night runs from minute 1200 (20:00) to 1320 (22:00) at 35 snores per hour, with
		// snores at 20:05 and 20:10.
		String today = data.night(0, 1200, 1320, 35, 1205, 1210);
		Diary earlier = new Diary();
		earlier.setRecord_date(Sessions.day(1));
		earlier.setStress(1);
		new DiaryDB(data.context).saveDiary(earlier);
		MainActivity activity = Steps.start();
		Steps.openMenu(activity, 2, -1);

		View day = cell(activity, today);
		ImageView snore = day.findViewById(R.id.imageView6);
		assertEquals(View.VISIBLE, snore.getVisibility());
		assertEquals(R.drawable.snore2, shadowOf(snore.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, day.findViewById(R.id.imageView5).getVisibility());

		View diary = tap(activity, day);
		// A day with no diary opens with nothing checked, and -1 is the RadioGroup value for no
		// selection.
		assertEquals(-1, ((RadioGroup) diary.findViewById(R.id.rgstress)).getCheckedRadioButtonId());
		((RadioButton) diary.findViewById(R.id.radioButton3)).setChecked(true);
		((RadioButton) diary.findViewById(R.id.radioButton10)).setChecked(true);
		((RadioButton) diary.findViewById(R.id.radioButton16)).setChecked(true);
		((EditText) diary.findViewById(R.id.editText2)).setText("Late dinner");
		diary.findViewById(R.id.button).performClick();
		Steps.idle();

		// The cell is looked up again after the save instead of reusing the earlier view.
		day = cell(activity, today);
		assertEquals(View.VISIBLE, day.findViewById(R.id.imageView5).getVisibility());
		Diary saved = new DiaryDB(data.context).getDiaryOfDay(today);
		// The checked buttons radioButton3, radioButton10 and radioButton16 are stored as stress
		// 2, drinks 1 and illness 3.
		assertEquals("2 1 3 Late dinner", saved.getStress() + " " + saved.getDrinks() + " " + saved.getIllness() + " " + saved.getComments());
		// the new row got its own id beside the earlier day's
		assertEquals(2, new DiaryDB(data.context).getDiaryAll().size());
		// Reopening the day must load the saved row back into the same buttons and text.
		diary = tap(activity, day);
		assertTrue(((RadioButton) diary.findViewById(R.id.radioButton3)).isChecked());
		assertTrue(((RadioButton) diary.findViewById(R.id.radioButton10)).isChecked());
		assertTrue(((RadioButton) diary.findViewById(R.id.radioButton16)).isChecked());
		assertEquals("Late dinner", ((EditText) diary.findViewById(R.id.editText2)).getText().toString());
	}
}
