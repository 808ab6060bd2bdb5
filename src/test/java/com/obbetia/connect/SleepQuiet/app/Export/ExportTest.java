/*
 * Robolectric tests of the export screen, which is drawer group 3 with fragment tag "3", and of
 * the report widgets it uses. Each test seeds a night through the Sessions rule and starts the app
 * with Steps.start. It then drives the screen's tabs and buttons and checks what lands on disk and
 * in the started share intent: the PDF's page and image size, the UTF-16 CSV lines, the report
 * picture's pixels and the log files. export fills the shared fields activity, screen and today,
 * so it must run before press or row are used.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.Sessions;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewDayPDF;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewWeekPDF1;
import com.obbetia.connect.SleepQuiet.app.view.ExportDayCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes drawing produce real pixels, and the colour count in export depends
 * on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
	/**
	 * A JUnit rule, so it runs around each test; night returns the seeded session's date string.
	 */
	@Rule
	public final Sessions data = new Sessions();
	/**
	 * Set by export to the seeded night's date. row builds the expected CSV line from it, so row
	 * is only meaningful after export.
	 */
	private String today;

	/**
	 * Both fields are set by export and read by press; screen is the export fragment's root view.
	 */
	private MainActivity activity;
	private View screen;

	/** Tonight's session, then the export screen's tab, its report drawn and shared; returns the CSV's lines. */
	private List<String> export(int tab) throws Exception {
		today = data.night(0, 1200, 1320, 35, 1205, 1210);
		activity = Steps.start();
		// A child of -1 makes openMenu tap the group row alone, which opens the screen registered
		// under tag "3".
		Steps.openMenu(activity, 3, -1);
		screen = activity.getFragmentManager().findFragmentByTag("3").getView();
		((RadioGroup) screen.findViewById(R.id.radiogroup1)).check(tab);
		// One second lets the tab change settle before Export is pressed.
		Steps.run(1);
		Intent share = press();
		// PDF and CSV are shared together, hence several streams. paths concatenates them in
		// order, so the next check also fixes the order: PDF first, then CSV.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		File pdf = new File(FileUtils.getPath("/sleepquiet/pdf/SleepQuiet.pdf"));
		File csv = new File(FileUtils.getPath("/sleepquiet/csv/SleepQuiet.csv"));
		// Canonical paths compare equal even if the share's URIs spell an equivalent path
		// differently.
		assertEquals(pdf.getCanonicalPath() + csv.getCanonicalPath(), paths(share));

		// the picture of the report drawn into pdflayout, with real pixels, is the PDF's one page
		View report = screen.findViewById(R.id.pdflayout);
		// getSyncLogPath also creates the folder, so this read fails only if no image was written
		// there.
		byte[] png = Files.readAllBytes(new File(FileUtils.getSyncLogPath() + "1.jpg").toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Equal sizes show the picture is the report view at its full size, not a scaled copy.
		assertEquals(report.getWidth() + "x" + report.getHeight(), picture.getWidth() + "x" + picture.getHeight());
		// Sampling every 8th pixel in each direction keeps the check fast. More than two distinct
		// colours rules out a blank or two-tone image.
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < picture.getHeight(); y += 8)
			for (int x = 0; x < picture.getWidth(); x += 8) colours.add(picture.getPixel(x, y));
		assertTrue(colours.size() > 2);
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// 595 by 842 points is the A4 page size in PDF units.
		assertEquals(595, (int) reader.getPageSize(1).getWidth());
		assertEquals(842, (int) reader.getPageSize(1).getHeight());
		// The page's first XObject is taken as the report image; its width and height must match
		// the decoded picture's pixels.
		PdfDictionary images = reader.getPageResources(1).getAsDict(PdfName.XOBJECT);
		PdfStream image = images.getAsStream(images.getKeys().iterator().next());
		assertEquals(picture.getWidth() + "x" + picture.getHeight(), image.getAsNumber(PdfName.WIDTH) + "x" + image.getAsNumber(PdfName.HEIGHT));
		// Read as UTF-16, so a CSV written in another encoding would garble the lines or fail the
		// read.
		return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_16);
	}

	/** Presses Export and waits for its work to end; returns the share it started, or null. */
	private Intent press() throws Exception {
		// Export first lays out the new report, then draws it and writes the files.
		screen.findViewById(R.id.button5).performClick();
		// the new report is laid out first (the day export gives it half a second); then it is drawn and the files written
		Steps.run(1);
		Intent share = null;
		// Polls up to 600 times while the latest dialog is showing, stopping at the first started
		// activity. getLatestDialog is dereferenced here, so Export must have shown a dialog.
		for (int i = 0; i < 600 && share == null && ShadowDialog.getLatestDialog().isShowing(); i++) {
			// Real time passes as well as the phone time that Steps.idle advances.
			Thread.sleep(50);
			Steps.idle();
			share = shadowOf(activity).getNextStartedActivity();
		}
		// One last idle lets work queued after the share run before the caller inspects the
		// screen.
		Steps.idle();
		return share;
	}

	/**
	 * Concatenates the canonical paths of the share's streams in their order; a share with no
	 * EXTRA_STREAM makes the loop throw.
	 */
	private static String paths(Intent share) throws Exception {
		String out = "";
		for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) out += new File(uri.getPath()).getCanonicalPath();
		return out;
	}

	/**
	 * The CSV line expected for the night that export seeds; the fields after 70db are left empty.
	 */
	private String row() {
		return today + ",20:00,22:00,02:00,35,36,Yellow,2,2,50%,70db,,,";
	}

	@Test
	public void dayTabSharesTheDaysReport() throws Exception {
		// Day tab: one header line plus one row for the single seeded night.
		List<String> lines = export(R.id.button1);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("Date,"));
		assertEquals(row(), lines.get(1));
		// a second export draws the one report again
		press();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.pdflayout)).getChildCount());
	}

	@Test
	public void aCsvThatCannotBeWrittenIsNotShared() throws Exception {
		// export writes the files once, so the CSV exists and can be swapped for a folder.
		export(R.id.button1);
		File csv = new File(FileUtils.getPath("/sleepquiet/csv/SleepQuiet.csv"));
		// A directory with the file's name makes writing the CSV fail.
		assertTrue(csv.delete() && csv.mkdir()); // a folder where the file goes
		for (int tab : new int[]{R.id.button1, R.id.button2}) {
			((RadioGroup) screen.findViewById(R.id.radiogroup1)).check(tab);
			Steps.run(1);
			// press returns null when no activity was started while the dialog showed, so neither
			// tab may share.
			assertNull(press());
		}
	}

	@Test
	public void weekTabSharesTheWeeksReport() throws Exception {
		List<String> lines = export(R.id.button2);
		// Week tab: a header plus seven rows, one of which is tonight's.
		assertEquals(8, lines.size());
		assertTrue(lines.contains(row()));
	}

	@Test
	public void reportChartsAndTheDayCalendarKeepTheirScaleRedrawTapAndTags() {
		String night = data.night(0, 1200, 1320, 35, 1205, 1210);
		MainActivity activity = Steps.start();
		// The night's max-day statistics row feeds SnoreMinuteDB's hourly query.
		List<SnoreHourNumber> hours = new SnoreMinuteDB(activity).getSnoreHourNumber(new StatisticsDB(activity).getStatisticsMaxDay(night));
		// the day report's chart built with its data has the scale setData gives it
		ChartViewDayPDF built = new ChartViewDayPDF(activity, null, hours, null);
		ChartViewDayPDF set = new ChartViewDayPDF(activity, null);
		set.setData(hours);
		// ySteps is private, so it is read by reflection; the four-argument constructor and
		// setData must yield equal arrays.
		assertArrayEquals((int[]) ReflectionHelpers.getField(set, "ySteps"), (int[]) ReflectionHelpers.getField(built, "ySteps"));
		// one tapped before its data comes
		ChartViewDayPDF empty = new ChartViewDayPDF(activity, null);
		// Laid out at 400x200, drawn, then tapped at its centre with no data; the test only needs
		// this not to throw.
		empty.layout(0, 0, 400, 200);
		empty.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// the week report's chart redraws for new data with no listener set
		ChartViewWeekPDF1 week = new ChartViewWeekPDF1(activity, null);
		for (int dated = 0; dated < 2; dated++) {
			// Clearing the flag first makes each check see only its own setData call, once without
			// and once with a date.
			shadowOf(week).clearWasInvalidated();
			if (dated == 0) week.setData(Collections.singletonList(new ExportCSVObject()));
			else week.setData(Collections.singletonList(new ExportCSVObject()), night);
			assertTrue(shadowOf(week).wasInvalidated());
		}
		// it holds no screen
		assertEquals(activity.getApplication(), ReflectionHelpers.getStaticField(ChartViewWeekPDF1.class, "context"));
		// a calendar cell that showed the night's date and is reused for a day of no data has no date
		GridView grid = new ExportDayCalendar(activity, date -> { }).getView().findViewById(R.id.gridView1);
		View cell = null;
		int other = -1;
		// Each position is built fresh: the cell tagged with the night's date is kept, and the
		// last untagged position is remembered.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			View v = grid.getAdapter().getView(p, null, grid);
			if (night.equals(v.getTag(R.id.textView31))) cell = v;
			else if (v.getTag(R.id.textView31) == null) other = p;
		}
		// Passing the night's cell as convertView for an untagged position checks that the adapter
		// clears the old tag.
		assertNull(grid.getAdapter().getView(other, cell, grid).getTag(R.id.textView31));
	}

	@Test
	public void sendLogSharesTheDatabaseAndTheSyncLog() throws Exception {
		data.night(0, 1200, 1320, 35, 1205, 1210);
		MainActivity activity = Steps.start();
		// the sync's minute step logs what it stores
		Robolectric.buildService(BluetoothService.class).create().get().saveMinuteDate();
		// and a log a send of an earlier day stamped
		Files.write(new File(FileUtils.getSyncLogPath(), "synclog_android010101.txt").toPath(), "earlier".getBytes());
		Steps.openMenu(activity, 3, -1);
		// button6 on the export screen sends the database and the logs.
		activity.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.button6).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		List<String> names = new ArrayList<>();
		File db = null;
		String logs = "";
		for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			File f = new File(uri.getPath());
			// Six-digit runs are masked to #, so names compare whatever their stamp.
			names.add(f.getName().replaceAll("\\d{6}", "#"));
			if (f.getName().startsWith("DBlog")) db = f;
			else logs += new String(Files.readAllBytes(f.toPath()));
		}
		// Sorting fixes the order for the string compare, since the share's order is not asserted.
		names.sort(null);
		assertEquals("[DBlog_android#.db, synclog_android#.txt, synclog_android#.txt]", names.toString());
		// The shared DBlog file has the same length as the app's snorecircle.db.
		assertEquals(activity.getDatabasePath("snorecircle.db").length(), db.length());
		// Both logs' contents arrive: the one just written and the earlier one.
		assertTrue(logs.contains("minute table") && logs.contains("earlier"));
	}
}
