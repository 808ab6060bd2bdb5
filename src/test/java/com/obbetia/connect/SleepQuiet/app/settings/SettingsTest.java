/*
 * settings() binds an Sl60, starts the app and services, has the device advertise or not, and
 * opens Settings through menu row 4. The tests check the dialog prompts while linking, and that
 * the link holds while Settings is open and drops once the screen is left. They also check that
 * confirmation still comes after a stop and restart, that the intensity slider sends one level,
 * and that Save sends all four parameters before returning to the snore screen.
 */
package com.obbetia.connect.SleepQuiet.app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings with a bound stand-in SL60. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * levels and params on this object hold what the app sent to the device.
     */
    private final Sl60 sl60 = new Sl60();
    /**
     * This field is set by settings(), so every test must call that first.
     */
    private MainActivity app;

    @After
    public void end() {
        Phone.stopServices();
    }

    /** Starts the app with the SL60 bound and opens Settings; returns its view. */
    private View settings(boolean advertising) {
        Steps.bound(sl60);
        app = Steps.start();
        Phone.runServices();
        sl60.advertise(advertising);
        Steps.run(3);
        Steps.openMenu(app, 4, -1);
        return Phone.screen(app, 4);
    }

    private String latestDialogText() {
        // Only the newest dialog is read, so each check sees the latest prompt.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sl60LinkIsHeldWhileSettingsIsOpen() {
        settings(false);
        // A device that isn't advertising gets a prompt asking the user to press its FUNC button.
        assertEquals(app.getString(R.string.Please_click_the_FUNC_button_on_the_SL60), latestDialogText());
        sl60.advertise(true);
        Steps.run(3);
        assertEquals(app.getString(R.string.connection_successful_please), latestDialogText());
        // Ten more steps with the link still up show that Settings keeps it open.
        for (int i = 0; i < 10; i++) {
            Steps.run(1);
            assertTrue(sl60.linked());
        }
        Steps.openMenu(app, 0, -1);
        // Leaving Settings for the snore screen drops the link.
        assertFalse(sl60.linked());
    }

    @Test
    public void settingsLeftAndReturnedToStillConfirmsTheConnection() {
        settings(false);
        // The device starts advertising only after the activity is stopped and restarted, so the
        // confirmation must still arrive.
        Steps.activity.pause().stop();
        Steps.run(1);
        Steps.activity.restart().resume();
        sl60.advertise(true);
        Steps.run(3);
        assertEquals(app.getString(R.string.connection_successful_please), latestDialogText());
    }

    @Test
    public void intensitySliderSendsItsLevel() {
        SeekBar intensity = settings(true).findViewById(R.id.seekBar1);
        Steps.run(4);
        // The listener is called directly with fromUser true. Progress 3 must send exactly one
        // level, "w30".
        shadowOf(intensity).getOnSeekBarChangeListener().onProgressChanged(intensity, 3, true);
        Steps.idle();
        assertEquals(Collections.singletonList("w30"), sl60.levels);
    }

    @Test
    public void saveSendsTheParametersAndGoesBackToTheSnoreScreen() {
        View screen = settings(true);
        Steps.run(4);
        int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4};
        for (int i = 0; i < 4; i++) {
            ((SeekBar) screen.findViewById(bars[i])).setProgress(i + 1);
        }
        screen.findViewById(R.id.button2).performClick();
        Steps.run(1);
        // Sensitivity 3, intensity 2 (sent + 1), delay times 5 (100), delay minutes 4 (45).
        assertArrayEquals(new byte[] {3, 3, 100, 45}, sl60.params);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        // Confirming the dialog returns to the snore screen, tag 0.
        assertNotNull(Phone.screen(app, 0));
    }
}
