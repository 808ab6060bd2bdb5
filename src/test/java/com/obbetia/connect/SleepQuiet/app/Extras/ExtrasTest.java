package com.obbetia.connect.SleepQuiet.app.Extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.main.MainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    private final List<MainActivity> started = new ArrayList<>();

    /** The default EventBus outlives the test, so activities left registered would take later tests' events. */
    @After
    public void unregister() {
        for (MainActivity a : started) EventBus.getDefault().unregister(a);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.add(activity);
        return activity;
    }

    /** Taps the Extras group's child row in the drawer; returns that screen's view. */
    private View openExtra(MainActivity activity, int child) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        for (int flat : new int[]{6, 7 + child}) {
            shadowOf(Looper.getMainLooper()).idle();
            list.setSelection(flat);
            shadowOf(Looper.getMainLooper()).idle();
            list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities(); // MainActivity's permission request
        return activity.getFragmentManager().findFragmentByTag("" + (7 + child)).getView();
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        MainActivity activity = start();
        FragmentManager fm = activity.getFragmentManager();
        View tutorial = fm.findFragmentByTag("8").getView();
        for (int i = 0; i < 3; i++) tutorial.findViewById(R.id.button1).performClick();
        // The looper is not idled from here on: WelcomeFragment's layout listener asks for a new layout on every pass.
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("8"));
        assertNotNull(fm.findFragmentByTag("100"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        started.add(next);
        next.getFragmentManager().executePendingTransactions();
        assertNotNull(next.getFragmentManager().findFragmentByTag("100"));
        assertNull(next.getFragmentManager().findFragmentByTag("8"));
    }

    @Test
    public void feedbackSendsTheMessageOnly() {
        MainActivity activity = start();
        View screen = openExtra(activity, 6);
        screen.findViewById(R.id.button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.editText)).setText("Too loud");
        screen.findViewById(R.id.button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"Too loud"}, intent.getStringArrayExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactAddressStartsAMailToIt() {
        MainActivity activity = start();
        TextView address = openExtra(activity, 2).findViewById(R.id.textView3);
        address.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{address.getText().toString()}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
