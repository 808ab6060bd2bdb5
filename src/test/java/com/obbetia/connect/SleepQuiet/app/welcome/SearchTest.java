package com.obbetia.connect.SleepQuiet.app.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.db.DatabaseHelper;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Search and bind on the stand-in SL60, from the welcome screen and from Settings, and the anti-snore test after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the test screen decodes a colour resource: a real BitmapFactory gives null
public class SearchTest {
    private final Sl60 sl60 = new Sl60();
    /**
     * Set by search(), which each test calls before it uses app.
     */
    private MainActivity app;

    @After
    public void end() {
        Phone.stopServices();
    }

    /** A new install: the tutorial paged through, then the welcome screen's search; returns the search screen. */
    private View search(boolean fromSettings) {
        // Unlike SyncTest, nothing is bound before launch, so the app opens on the tutorial that
        // skipTutorial pages through.
        app = Steps.start();
        Phone.runServices();
        sl60.advertise(true);
        Phone.skipTutorial(app);
        if (fromSettings) {
            // Settings is menu item 4; the negative button of the dialog it opens leads on to the
            // search.
            Steps.openMenu(app, 4, -1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            Phone.screen(app, 100).findViewById(R.id.imageButton4).performClick();
        }
        Steps.run(2);
        return Phone.screen(app, 101);
    }

    private void bind(View search) {
        // Clicking row 0 picks it; the list must already hold the device, or getChildAt(0) gives
        // no row to click.
        ListView list = search.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        search.findViewById(R.id.button).performClick();
    }

    @Test
    public void searchListsTheDeviceAndBindingClearsItThenShowsTheSnoreScreen() {
        // A record stored before the bind; binding must empty the device's records.
        sl60.record(Calendar.getInstance(), 0, 40, 1, 0);
        View search = search(false);
        assertEquals(1, ((ListView) search.findViewById(R.id.listView)).getCount());
        bind(search);
        Steps.run(5);
        assertNotNull(Phone.screen(app, 0));
        assertEquals(sl60.device.getAddress(), SharedPreferencesUtils.getBindDeviceAddress(app));
        assertEquals("6001020304050607", SharedPreferencesUtils.getDeviceInfor(app).getDevice_id());
        assertEquals("0.1.0.2", SharedPreferencesUtils.getDeviceInfor(app).getFwversion());
        assertEquals("0.1.0.0", SharedPreferencesUtils.getDeviceInfor(app).getHwversions());
        // The product bytes 20 17 6 1 give 2017-6-1.
        assertEquals("2017-6-1", app.getSharedPreferences("binddevicezhq", 0).getString("device_date", null));
        assertTrue(sl60.records.isEmpty());
    }

    @Test
    public void aLongListKeepsOneRowPickedAndCountsEachNewDevice() {
        List<Sl60> more = new ArrayList<>();
        // Twenty more devices, with addresses ending 10 to 29, plus the default one make 21 rows.
        for (int i = 10; i < 30; i++) {
            more.add(new Sl60("C0:FF:EE:00:60:" + i, "SL60"));
            more.get(more.size() - 1).advertise(true);
        }
        ListView list = search(false).findViewById(R.id.listView);
        Steps.run(1);
        assertEquals(21, list.getCount());
        // The last row picked: a device found then is counted.
        list.setSelection(20);
        Steps.idle();
        // Row 20 is off screen at first. setSelection scrolls to it, and because getChildAt counts
        // only visible children, the index is 20 minus the first visible position.
        list.performItemClick(list.getChildAt(20 - list.getFirstVisiblePosition()), 20, 0);
        // A 22nd device that advertises after the pick must still be counted in the title, whose
        // count is followed by two spaces.
        new Sl60("C0:FF:EE:00:60:99", "SL60").advertise(true);
        Steps.run(1);
        assertEquals("22  " + app.getString(R.string.devicesfound), ((TextView) Phone.screen(app, 101).findViewById(R.id.title)).getText().toString());
        // The list scrolled back to the top and another row picked.
        list.setSelection(0);
        Steps.idle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Steps.idle();
        // After scrolling back, child 1 is row 1, and its radio button must now be the checked
        // one.
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radioButton13)).isChecked());
    }

    @Test
    public void pairingFailsAfter12sWhenTheDeviceDoesNotAnswer() {
        View search = search(false);
        // The device stops advertising after it has been listed and before the bind.
        sl60.advertise(false);
        bind(search);
        Steps.run(12);
        assertEquals(app.getString(R.string.pairing_failure), ((TextView) search.findViewById(R.id.title)).getText());
        // As the test name gives it, pairing fails after 12; the title shows the failure and no
        // device address is stored as bound.
        assertNull(SharedPreferencesUtils.getBindDeviceAddress(app));
        Steps.run(3);
        assertNotNull(Phone.screen(app, 100));
    }

    @Test
    public void bindFromSettingsGoesOnToWearCountdownAndTestSendingEachLevel() {
        // From Settings, the bind leads to screen 102 instead of the snore screen; button1 there
        // leads on to the test screen 104.
        bind(search(true));
        Steps.run(5);
        Phone.screen(app, 102).findViewById(R.id.button1).performClick();
        Steps.run(4);
        View test = Phone.screen(app, 104);
        Steps.run(40);
        assertEquals(Arrays.asList("w06", "w12", "w18", "w24", "w30", "w36", "w06", "w12", "w18", "w24", "w30",
                "w36", "w01"), sl60.levels);
        // Finishing lets the link go: the next link runs the whole chain again (the battery is read).
        sl60.battery = 100;
        test.findViewById(R.id.button3).performClick();
        Steps.run(1);
        assertNotNull(Phone.screen(app, 0));
        assertFalse(sl60.linked());
        Steps.run(4);
        assertEquals(100, SharedPreferencesUtils.getBindDevicePower(app));
        // A later bind, from My device, goes to the snore screen.
        Steps.openMenu(app, 5, -1);
        // My device is menu item 5; its button is pressed twice before the search screen 101 is
        // used.
        Phone.screen(app, 5).findViewById(R.id.button).performClick();
        Phone.screen(app, 5).findViewById(R.id.button).performClick();
        Steps.run(2);
        bind(Phone.screen(app, 101));
        Steps.run(5);
        assertNotNull(Phone.screen(app, 0));
    }

    /** Whether a night given to the device now is synced on the next link (the link held for the test was let go). */
    private boolean nightSyncs() {
        Phone.night(sl60, 1);
        Steps.run(6);
        return DatabaseUtils.queryNumEntries(DatabaseHelper.db, "statistics") == 1;
    }

    @Test
    public void leavingTheTestByTheTitleStopsTheLevelsAndLetsTheLinkGo() {
        bind(search(true));
        Steps.run(5);
        Phone.screen(app, 102).findViewById(R.id.button1).performClick();
        Steps.run(4);
        assertNotNull(Phone.screen(app, 104));
        Steps.run(6);
        List<String> sent = new ArrayList<>(sl60.levels);
        // A copy of the levels sent so far, six steps into the test, whose second must be w12.
        assertEquals("w12", sent.get(1));
        app.findViewById(R.id.btn_right1).performClick();
        // Leaving by the title must stop the levels: the only level sent after this is w01.
        Steps.run(40);
        assertNotNull(Phone.screen(app, 0));
        sent.add("w01");
        assertEquals(sent, sl60.levels);
        assertTrue(nightSyncs());
    }

    @Test
    public void leavingTheWearScreenByTheDrawerLetsTheLinkGo() {
        bind(search(true));
        Steps.run(5);
        assertNotNull(Phone.screen(app, 102));
        // Leaves the wear screen through menu item 1 before the test starts; the link must still
        // be let go, so the next link syncs.
        Steps.openMenu(app, 1, -1);
        assertTrue(nightSyncs());
    }
}
