package com.obbetia.connect.SleepQuiet.app.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.DatabaseHelper;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.welcome.SearchService;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bound stand-in SL60: auto-connect and sync on start, and exit. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Sl60 sl60 = new Sl60();

    @After
    public void end() {
        Phone.stopServices();
    }

    private MainActivity start() {
        Steps.bound(sl60);
        MainActivity app = Steps.start();
        Phone.runServices();
        sl60.advertise(true);
        return app;
    }

    private long rows(String table, String where) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.db, table, where);
    }

    @Test
    public void startSyncsTheNightIntoTheTablesAndTheSnoreScreenOnceOnly() {
        Phone.night(sl60);
        sl60.battery = 57;
        MainActivity app = start();
        Steps.run(4);
        assertEquals(46, rows("snore_details", "stop_level != -2"));
        assertEquals(46, rows("snore_minute", null));
        assertEquals(1, rows("statistics", null));
        View screen = Phone.screen(app, 0);
        // Shown on the 5..100 scale the app reads the level on.
        assertEquals("55%", ((TextView) screen.findViewById(R.id.textView23)).getText().toString());
        assertEquals("22:00", ((TextView) screen.findViewById(R.id.textView13)).getText().toString());
        // The device keeps its records: the next syncs store none of them again.
        Steps.run(6);
        assertEquals(46, rows("snore_details", "stop_level != -2"));
        assertEquals(1, rows("statistics", null));
    }

    @Test
    public void exitDropsTheLinkAndStopsTheServices() {
        MainActivity app = start();
        Steps.run(3);
        assertTrue(sl60.linked());
        // What MainActivity.finish() does on screen 0 before System.exit.
        app.sendBroadcast(new Intent("SnoreCirclebroadcase.disconnection"));
        app.stopService(new Intent(app, BluetoothService.class));
        app.stopService(new Intent(app, SearchService.class));
        Steps.idle();
        assertFalse(sl60.linked());
        assertNull(Phone.service(BluetoothService.class));
    }
}
