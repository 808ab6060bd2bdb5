/*
 * Stores two nights that run past midnight, saves SL60 as the device type, and opens the snore
 * screen through menu row 0. The newest night shows its snores per hour, start time, duration and
 * success rate, with the right arrow hidden. The left arrow moves to the older night. Deleting
 * that night through btn_right2 and the dialog's positive button removes its statistics, minute
 * rows and detail rows, and leaves the newer night on screen.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.Sessions;
import com.obbetia.connect.SleepQuiet.app.db.SnoreDetailsDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.utils.AppUtils;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SnoreScreenTest {
	@Rule
	public final Sessions data = new Sessions();

	private static String shown(String date) {
		// Rearranges yyyy-MM-dd into dd/MM/yyyy by fixed character positions.
		return date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void newestNightShownArrowsBrowseAndDeleteRemovesTheNight() {
		// Both nights run from 23:00 to 01:59. Snore minutes under 720 (00:05 and 00:10) fall on
		// the next morning, but they still belong to the same night.
		String older = data.night(2, 1380, 119, 12, 1385, 5);
		String newer = data.night(1, 1380, 119, 35, 1385, 1386, 10);
		SharedPreferencesUtils.saveDeviceType(data.context, AppUtils.getDeviceTypeOfName("SL60"));
		MainActivity activity = Steps.start();
		Steps.openMenu(activity, 0, -1);
		View screen = activity.getFragmentManager().findFragmentByTag("0").getView();

		assertEquals(shown(newer), text(screen, R.id.datetext));
		assertEquals("35", text(screen, R.id.textView));
		// The start minute 1380 is shown as 23:00.
		assertEquals("23:00", text(screen, R.id.textView13));
		// The duration is (119 - 1380 + 1440) % 1440 = 179 minutes, shown as 02:59 h.
		assertEquals("02:59 h", text(screen, R.id.textView16));
		// The success rate of 0.5 that Sessions stores is shown as 50 %.
		assertEquals("50 %", text(screen, R.id.textView20));
		assertEquals(R.drawable.snore, shadowOf(((ImageView) screen.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
		// The newest night has no later night, so the right arrow is hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.rightbtn).getVisibility());
		screen.findViewById(R.id.leftbtn).performClick();
		assertEquals(shown(older), text(screen, R.id.datetext));
		assertEquals("12", text(screen, R.id.textView));

		activity.findViewById(R.id.btn_right2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle();
		// Deleting the older night being shown brings back the newer one.
		assertEquals(shown(newer), text(screen, R.id.datetext));
		assertEquals(1, new StatisticsDB(data.context).getStatisticsAll().size());
		assertEquals(Arrays.asList(newer), new SnoreMinuteDB(data.context).getAllRecordDate());
		assertTrue(new SnoreDetailsDB(data.context).getSnoreDetails2(older).isEmpty());
		// each replaced row kept its own id; the minute rows carry the voxAvg alias of the details' sound
		assertEquals(3, new SnoreDetailsDB(data.context).getSnoreDetails2(newer).size());
		// 60 is the sound level that Sessions gives each detail row, read through the minute rows
		// over 1380 to 1439.
		assertEquals(60, new SnoreMinuteDB(data.context).getMaxVox(newer, 1380, 1439));
	}
}
