/*
 * Radio button that, when the package-visible image is not null, paints that bitmap horizontally
 * centred, 5 pixels from the top, over the normal button drawing.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenterRadioButtom extends RadioButton {
    Bitmap image ;
    public CenterRadioButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(image != null) {
            Paint pt = new Paint();
            pt.setARGB(0xFF, 66, 66, 66);
            pt.setAntiAlias(true);
            // Becomes negative when the image is wider than the button, pushing it past the left
            // edge.
            int centerX = (getWidth() - image.getWidth())/2;
            canvas.drawBitmap(image,centerX,5, pt);
            pt.setARGB(0xFF, 255,255,255);
        }
    }
}
