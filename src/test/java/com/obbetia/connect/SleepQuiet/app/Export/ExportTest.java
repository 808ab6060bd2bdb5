package com.obbetia.connect.SleepQuiet.app.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.Sessions;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
	@Rule
	public final Sessions data = new Sessions();
	private String today;

	/** Tonight's session, then the export screen's tab, its report drawn and shared; returns the CSV's lines. */
	private List<String> export(int tab) throws Exception {
		today = data.night(0, 1200, 1320, 35, 1205, 1210);
		MainActivity activity = Steps.start();
		Steps.openMenu(activity, 3, -1);
		View screen = activity.getFragmentManager().findFragmentByTag("3").getView();
		((RadioGroup) screen.findViewById(R.id.radiogroup1)).check(tab);
		Steps.run(1);
		screen.findViewById(R.id.button5).performClick();
		// the day export gives its new report half a second to be laid out; then the export thread draws it
		if (tab == R.id.button1) Steps.run(1);
		Intent share = null;
		for (int i = 0; i < 600 && share == null; i++) {
			Thread.sleep(50);
			share = shadowOf(activity).getNextStartedActivity();
		}
		Steps.idle();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		File pdf = new File(FileUtils.getPath("/sleepquiet/pdf/SleepQuiet.pdf"));
		File csv = new File(FileUtils.getPath("/sleepquiet/csv/SleepQuiet.csv"));
		assertEquals(pdf.getCanonicalPath() + csv.getCanonicalPath(), paths(share));

		// the picture of the report drawn into pdflayout, with real pixels, is the PDF's one page
		View report = screen.findViewById(R.id.pdflayout);
		byte[] png = Files.readAllBytes(new File(FileUtils.getSyncLogPath() + "1.jpg").toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(report.getWidth() + "x" + report.getHeight(), picture.getWidth() + "x" + picture.getHeight());
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < picture.getHeight(); y += 8)
			for (int x = 0; x < picture.getWidth(); x += 8) colours.add(picture.getPixel(x, y));
		assertTrue(colours.size() > 2);
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		assertEquals(595, (int) reader.getPageSize(1).getWidth());
		assertEquals(842, (int) reader.getPageSize(1).getHeight());
		PdfDictionary images = reader.getPageResources(1).getAsDict(PdfName.XOBJECT);
		PdfStream image = images.getAsStream(images.getKeys().iterator().next());
		assertEquals(picture.getWidth() + "x" + picture.getHeight(), image.getAsNumber(PdfName.WIDTH) + "x" + image.getAsNumber(PdfName.HEIGHT));
		return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_16);
	}

	private static String paths(Intent share) throws Exception {
		String out = "";
		for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) out += new File(uri.getPath()).getCanonicalPath();
		return out;
	}

	private String row() {
		return today + ",20:00,22:00,02:00,35,36,Yellow,2,2,50%,70db,,,";
	}

	@Test
	public void dayTabSharesTheDaysReport() throws Exception {
		List<String> lines = export(R.id.button1);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("Date,"));
		assertEquals(row(), lines.get(1));
	}

	@Test
	public void weekTabSharesTheWeeksReport() throws Exception {
		List<String> lines = export(R.id.button2);
		assertEquals(8, lines.size());
		assertTrue(lines.contains(row()));
	}

	@Test
	public void sendLogSharesTheDatabaseAndTheSyncLog() throws Exception {
		data.night(0, 1200, 1320, 35, 1205, 1210);
		MainActivity activity = Steps.start();
		// the sync's minute step logs what it stores
		Robolectric.buildService(BluetoothService.class).create().get().saveMinuteDate();
		Steps.openMenu(activity, 3, -1);
		activity.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.button6).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		List<String> names = new ArrayList<>();
		File db = null, log = null;
		for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			File f = new File(uri.getPath());
			names.add(f.getName().replaceAll("\\d{6}", "#"));
			if (f.getName().startsWith("DBlog")) db = f;
			else log = f;
		}
		names.sort(null);
		assertEquals("[DBlog_android#.db, synclog_android#.txt]", names.toString());
		assertEquals(activity.getDatabasePath("snorecircle.db").length(), db.length());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("minute table"));
	}
}
