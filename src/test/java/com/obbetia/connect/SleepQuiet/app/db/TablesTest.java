/*
 * Runs the DB classes' queries against rows that the Sessions rule stores, with a fresh database
 * for each test. One test reads an empty table through a newly built helper. One stores minutes
 * out of time order and checks which minute is taken as the last sleep minute. One checks the
 * night counts, loudness and diary stress read for the screens, and that these reads leave no
 * cursor unclosed. One checks the lookups of the previous and next night and the per-date snore
 * counts.
 */
package com.obbetia.connect.SleepQuiet.app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

/** The queries the sessions, graphs and export rest on, run on stored nights. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	@Rule
	public final Sessions data = new Sessions();

	@Test
	public void aPlainHelperOpensItsOwnConnection() {
		// The statistics table is empty in a fresh database, so the cursor has no rows.
		Cursor c = new DatabaseHelper(data.context).select("statistics");
		assertEquals(0, c.getCount());
		c.close();
	}

	private static SnoreMinute minute(String date, int minute, String datadate) {
		SnoreMinute m = new SnoreMinute();
		m.setRecordDate(date);
		m.setMinute(minute);
		m.setDatadate(datadate);
		return m;
	}

	@Test
	public void theLastSleepMinuteIsTheLatestByTime() {
		String date = Sessions.day(1);
		// stored out of time order: the 23:10 minute before the 22:40 one
		new SnoreMinuteDB(data.context).save(Arrays.asList(minute(date, 1330, date + " 22:10:00"),
				minute(date, 1390, date + " 23:10:00"), minute(date, 1360, date + " 22:40:00")));
		// 1390 (23:10) is returned as the last minute even though it was stored second, so the
		// result goes by time and not by insertion order.
		assertArrayEquals(new int[]{1330, 1390, 3}, new SnoreMinuteDB(data.context).getLastSleepTime(date));
	}

	@Test
	public void theNightCountsReadOnTheSnoreGraphsAndExportScreensCloseTheirCursors() {
		// The night starts a day back and runs from 1320 to 1330, with two snores at 1321 and
		// 1322.
		String date = data.night(1, 1320, 1330, 30, 1321, 1322);
		Diary diary = new Diary();
		diary.setRecord_date(date);
		diary.setStress(2);
		new DiaryDB(data.context).saveDiary(diary);
		Statistics night = new StatisticsDB(data.context).getStatisticsMaxDay(date);
		SnoreMinuteDB minutes = new SnoreMinuteDB(data.context);
		DiaryDB diaries = new DiaryDB(data.context);
		// Close-guard errors are counted before the reads, so any rise in the count at the end can
		// only come from these reads.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals(2, minutes.getSnoreNightNumber(night));
		assertEquals(2, minutes.getSingnalsNightNumber(night));
		// 60 is the sound level that Sessions gives every snore row.
		assertEquals(60, minutes.getdb(date, 1320, 1330));
		assertEquals(2, diaries.getDiary(new ExportCSVObject(), date).getStresslevel());
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void detailsAreFoundByTheirNightsDates() {
		String older = data.night(3, 1320, 1330, 30, 1321);
		// Two nights two days apart, so the previous and next lookups must skip the empty day
		// between them.
		String newer = data.night(1, 1320, 1330, 30, 1321, 1322);
		SnoreDetailsDB details = new SnoreDetailsDB(data.context);
		assertEquals(older, details.getBeforedate(newer));
		assertEquals(newer, details.getAfterdate(older));
		// The result of findbyDate maps the newer date to its snoring count of 2.
		assertEquals(Integer.valueOf(2), details.findbyDate(older, newer).get(newer).get("snoring"));
	}
}
