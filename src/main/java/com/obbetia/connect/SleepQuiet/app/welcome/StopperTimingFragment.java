/*
 * Shows a 3-2-1 countdown before the anti-snore test. A 1 s shrinking scale animation on the
 * number plays three times, and each repeat lowers the number shown. When the animation ends, it
 * posts the event that opens StopperAntiSnoreTestFragment.
 */
package com.obbetia.connect.SleepQuiet.app.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;

import de.greenrobot.event.EventBus;

public class StopperTimingFragment extends BaseFragment {
 private TextView textView;
    private int Time=3;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stopper_timing_fragment, null);
        super.onCreateView(inflater, container, savedInstanceState);
        textView=  rootView.findViewById(R.id.textView1);
        textView.setText(Time+"");
        initAnimer();
        return rootView;
    }

    private void  initAnimer(){
        // Shrinks the number from full to half size about the text view's own centre.
        ScaleAnimation alphaAnim = new ScaleAnimation(1.0f, 0.5F, 1.0f, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5F);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setAnimationListener(animationListener);
        alphaAnim.setDuration(1000l);
        // A repeat count of 2 gives three plays and 3 s in all. The two repeat callbacks change
        // the label from 3 to 2 and then to 1.
        alphaAnim.setRepeatCount(2);
        // Keeps the number at half size after the last play ends.
        alphaAnim.setFillAfter(true);
        Time=3;
        textView.startAnimation(alphaAnim);
    }

    // counts down once per animation repeat
    Animation.AnimationListener animationListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {


        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This event is posted only after the third play ends, so the last number shown is 1.
            EventBus.getDefault().post(new MainEvent(MainEvent.StopperAntiSnoreTestFragment));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
                        Time--;
            // The guard keeps the label from going negative, though with two repeats the lowest
            // value reached is 1.
            if(Time>=0) {
                textView.setText(Time + "");
            }
        }
    };
}
