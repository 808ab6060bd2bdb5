package com.obbetia.connect.SleepQuiet.app.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.DatabaseHelper;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.obbetia.connect.SleepQuiet.app.welcome.SearchService;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** A bound stand-in SL60: auto-connect and sync on start, each record once, and exit. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Sl60 sl60 = new Sl60();

    @After
    public void end() {
        // Without this, a BluetoothService or SearchService left in Phone's static map would keep
        // running into the next test.
        Phone.stopServices();
    }

    private MainActivity start() {
        // Steps.bound comes before Steps.start, and Phone.runServices comes before the clock is
        // moved: until runServices runs, Robolectric only records started services, so
        // BluetoothService would never be created.
        Steps.bound(sl60);
        MainActivity app = Steps.start();
        Phone.runServices();
        sl60.advertise(true);
        return app;
    }

    /**
     * Counts the rows of table that match where, or all its rows when where is null, through the
     * app's own database handle.
     */
    private long rows(String table, String where) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.db, table, where);
    }

    @Test
    public void startSyncsTheNightIntoTheTablesAndTheSnoreScreen() {
        Phone.night(sl60, 1);
        sl60.battery = 57;
        MainActivity app = start();
        Steps.run(4);
        // Each of the night's 46 records gives one snore_details row with a stop_level other than
        // -2 and one snore_minute row, while the whole night gives a single statistics row.
        assertEquals(46, rows("snore_details", "stop_level != -2"));
        assertEquals(46, rows("snore_minute", null));
        assertEquals(1, rows("statistics", null));
        View screen = Phone.screen(app, 0);
        // Shown on the 5..100 scale the app reads the level on.
        assertEquals("55%", ((TextView) screen.findViewById(R.id.textView23)).getText().toString());
        // The night's first record is at 22:00, so the screen's start time must read 22:00.
        assertEquals("22:00", ((TextView) screen.findViewById(R.id.textView13)).getText().toString());
    }

    @Test
    public void aNightSyncsWhenTheSyncLogCannotBeWritten() throws Exception {
        // A plain file is created where the sync log folder would go, so writing the log cannot
        // succeed; the night must still reach statistics.
        File logs = new File(FileUtils.getPath("/sleepquiet/synclog"));
        logs.getParentFile().mkdirs();
        assertTrue(logs.createNewFile()); // a file where its folder goes
        Phone.night(sl60, 1);
        start();
        Steps.run(4);
        assertEquals(1, rows("statistics", null));
    }

    @Test
    public void theMinutesOfAStillNightGetSleepModes() {
        // Ten minutes with only their minute set (1320 to 1329) and every other field at its
        // default; every minute the algorithm returns must carry a sleep mode that is a number,
        // not NaN.
        List<SnoreMinute> still = new ArrayList<>();
        for (int m = 0; m < 10; m++) {
            SnoreMinute minute = new SnoreMinute();
            minute.setMinute(1320 + m);
            still.add(minute);
        }
        for (SnoreMinute minute : new SleepAlgorithm().sleepAlgorithm(still)) {
            assertFalse("minute " + minute.getMinute(), Float.isNaN(minute.getSleepMode()));
        }
    }

    @Test
    public void onlyTheAppCanCommandTheLink() {
        start();
        Steps.idle();
        // Stops at the first registered receiver declared inside BluetoothService and checks that
        // its flags include RECEIVER_NOT_EXPORTED; if no such receiver is found, the test fails.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getEnclosingClass() == BluetoothService.class) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                return;
            }
        }
        throw new AssertionError("no receiver");
    }

    @Test
    public void aDeletedNightStaysDeletedAndOnlyANightGivenLaterIsStoredNext() {
        // Two nights, three days and two days ago, give two statistics rows; the newest is the one
        // from two days ago.
        Phone.night(sl60, 3);
        Phone.night(sl60, 2);
        MainActivity app = start();
        Steps.run(4);
        assertEquals(2, rows("statistics", null));
        // The snore screen's delete removes the night shown, the newest.
        app.findViewById(R.id.btn_right2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        List<String> older = new SnoreMinuteDB(app).getAllRecordDate();
        assertEquals(1, older.size());
        Steps.run(6);
        assertEquals(older, new SnoreMinuteDB(app).getAllRecordDate());
        Phone.night(sl60, 1);
        Steps.run(6);
        assertEquals(2, rows("statistics", null));
        // The older night's 46 rows plus the new night's 46 make 92, with none left from the
        // deleted night.
        assertEquals(92, rows("snore_details", "stop_level != -2"));
    }

    @Test
    public void backOnTheSnoreScreenDropsTheLinkStopsTheServicesAndExits() {
        MainActivity app = start();
        Steps.run(3);
        assertTrue(sl60.linked());
        // Steps.back must give 0 on the snore screen; the app must then close the GATT, not only
        // disconnect it, and stop both services.
        assertEquals(Integer.valueOf(0), Steps.back(app));
        Steps.idle();
        assertFalse(sl60.linked());
        assertTrue(shadowOf((BluetoothGatt) ReflectionHelpers.getField(sl60, "gatt")).isClosed());
        assertNull(Phone.service(BluetoothService.class));
        assertNull(Phone.service(SearchService.class));
    }
}
