/*
 * Binds an Sl60, starts the app and its services, and lets the device advertise so it links. It
 * then opens My device through menu row 5 and presses its button. Afterward the stored address is
 * gone, BluetoothService no longer runs, the device is unlinked, and the button offers Add device.
 * end stops the services after each test so that none of them carry over into the next test.
 */
package com.obbetia.connect.SleepQuiet.app.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.phone.Phone;
import com.obbetia.connect.SleepQuiet.phone.Sl60;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {
    @After
    public void end() {
        Phone.stopServices();
    }

    @Test
    public void unbindForgetsTheSl60AndStopsLinkingIt() {
        Sl60 sl60 = new Sl60();
        Steps.bound(sl60);
        MainActivity app = Steps.start();
        Phone.runServices();
        sl60.advertise(true);
        Steps.run(3);
        Steps.openMenu(app, 5, -1);
        View screen = Phone.screen(app, 5);
        // Before the unbind, the screen names the SL60.
        assertEquals(app.getString(R.string.SL60), ((TextView) screen.findViewById(R.id.textView25)).getText());
        screen.findViewById(R.id.button).performClick();
        // Steps run so that the unbind can reach the service and the device.
        Steps.run(5);
        assertNull(SharedPreferencesUtils.getBindDeviceAddress(app));
        assertNull(Phone.service(BluetoothService.class));
        assertFalse(sl60.linked());
        assertEquals(app.getString(R.string.Adddevice), ((TextView) screen.findViewById(R.id.button)).getText());
    }
}
