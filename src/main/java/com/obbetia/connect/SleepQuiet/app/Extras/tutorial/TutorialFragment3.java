/*
 * Shows one tutorial page at a time, taking the image and the text from two parallel resource
 * arrays indexed by page, which starts at 0. Button1 advances the page. Once it passes the last
 * page, or as soon as the other button is pressed, the first-use flag is saved and a MainEvent
 * carrying oldFragment is posted on the default EventBus. setOldFragment should therefore run
 * before the user can leave, or 0 is posted.
 */
package com.obbetia.connect.SleepQuiet.app.Extras.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * Pages through the tutorial. Finish, or Continue on the last page, marks first use done and
 * returns to the screen shown before.
 */
public class TutorialFragment3 extends BaseFragment implements View.OnClickListener {
    private static final int[] IMAGES = {R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3};
    /**
     * TEXTS must be at least as long as IMAGES, because show indexes both with page while only
     * IMAGES.length bounds the paging.
     */
    private static final int[] TEXTS = {R.string.tutorial1, R.string.tutorial2, R.string.tutorial3};
    /**
     * The screen to return to; it is posted back unchanged in MainEvent.
     */
    private int oldFragment;
    private int page;
    private ImageView imageView;
    private TextView textView;

    public void setOldFragment(int oldFragment) {
        this.oldFragment = oldFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tutorialfragment, null);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        textView = (TextView) view.findViewById(R.id.textView);
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        show();
        return view;
    }

    private void show() {
        imageView.setImageResource(IMAGES[page]);
        textView.setText(TEXTS[page]);
    }

    @Override
    public void onClick(View v) {
        // The && short-circuits, so only button1 increments page. From page 2, ++page gives 3,
        // which is not below 3, so the code falls through to finish and show never runs with 3.
        if (v.getId() == R.id.button1 && ++page < IMAGES.length) {
            show();
            return;
        }
        SharedPreferencesUtils.SaveIsFirstUser(mContext);
        EventBus.getDefault().post(new MainEvent(oldFragment));
    }
}
