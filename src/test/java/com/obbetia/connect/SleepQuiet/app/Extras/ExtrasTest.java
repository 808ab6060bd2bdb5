/*
 * Robolectric tests that drive the Extras screens from a fresh app start: the tutorial on a first
 * start, the feedback form and the contact screen. openExtra taps a child row of drawer group 6
 * and finds its screen by tag 7 plus the child index. All three tests depend on that mapping from
 * row to tag.
 */
package com.obbetia.connect.SleepQuiet.app.Extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.Steps;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;
import com.obbetia.connect.SleepQuiet.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /** Opens the Extras group's child row in the drawer; returns that screen's view. */
    private View openExtra(MainActivity activity, int child) {
        // Child 6 gives the feedback screen (tag 13) and child 2 the contact screen (tag 9).
        Steps.openMenu(activity, 6, child);
        return Phone.screen(activity, 7 + child);
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        MainActivity activity = Steps.start();
        FragmentManager fm = activity.getFragmentManager();
        // With no first-use flag saved, a start shows the tutorial under tag 8.
        View tutorial = Phone.screen(activity, 8);
        // Three presses go from page 0 to 1, then to 2, then past the last page, which saves the
        // flag and posts the return.
        for (int i = 0; i < 3; i++) tutorial.findViewById(R.id.button1).performClick();
        Steps.idle();
        // The tutorial is gone, the screen under tag 100 is present, and the title bar is visible
        // again.
        assertNull(fm.findFragmentByTag("8"));
        assertNotNull(fm.findFragmentByTag("100"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        // A second start keeps the saved flag, so no tutorial appears.
        assertNull(Steps.start().getFragmentManager().findFragmentByTag("8"));
    }

    @Test
    public void feedbackSendsTheTypedMessageOnlyWithOrWithoutTheData() {
        MainActivity activity = Steps.start();
        View screen = openExtra(activity, 6);
        screen.findViewById(R.id.button).performClick();
        // An empty field sends nothing, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.editText)).setText("Too loud");
        screen.findViewById(R.id.button).performClick();
        // With the box unchecked, the message is sent as EXTRA_TEXT.
        assertEquals("Too loud", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With the box checked, the send becomes ACTION_SEND_MULTIPLE and still carries the same
        // text.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("Too loud", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactAddressStartsAMailToIt() {
        MainActivity activity = Steps.start();
        TextView address = openExtra(activity, 2).findViewById(R.id.textView3);
        address.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The mail's single recipient equals the address text the view shows.
        assertArrayEquals(new String[]{address.getText().toString()}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
