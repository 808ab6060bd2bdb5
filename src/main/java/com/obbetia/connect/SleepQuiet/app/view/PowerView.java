/*
 * Draws a white bar over the image whose length tracks a 0–100 power value. setPower stores the
 * value and invalidates, and draw paints the bar on top of the image, skipping it entirely when
 * power is 0.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PowerView extends ImageView {
    Paint paint =new Paint();
    int height,width;
    int space=dp2px(1);
    int rightspace=dp2px(3);
    private int power=0;
    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setPower(int power){
        this.power=power;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (power==0){
            return;
        }
        width=getWidth();
        height=getHeight();
        // The usable width is the view width less a 1 dp left and 3 dp right inset, scaled by
        // power percent. At density 2 the insets are 2 and 6 px, so a 108 px view at power 50
        // gives a 50 px bar.
        float w=(float)power*(float)(width-space-rightspace)/100F;
        // The bar starts at the left inset and fills the full height less 1 dp at the top and
        // bottom.
        canvas.drawRoundRect(new RectF(space,space,space+w,height-space),dp2px(1),0,paint);

    }


    private int dp2px(int dp){
        // Adds 0.5 and then truncates, so 3 dp at density 2.0 gives (int)6.5 = 6.
        return (int) (dp*getContext().getResources().getDisplayMetrics().density+0.5f);
    }

}
