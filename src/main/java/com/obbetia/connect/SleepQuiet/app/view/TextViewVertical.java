/*
 * Draws the view's text turned a quarter turn counter-clockwise about the view centre, using its
 * own paint in place of TextView's normal drawing, since onDraw never calls super. Every
 * constructor runs init, which copies the text set at inflation and sets the paint's centre
 * alignment, colour and a 160 px size. onDraw rotates the canvas and works out a baseline offset
 * from the 160 px metrics. It then draws the text at 60 px.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;

public class TextViewVertical extends TextView {
    private TextPaint textPaint;
    /**
     * init overwrites this default with the layout text. onDraw draws this field, so later setText
     * calls on the view do not change what is drawn.
     */
    String text = "Snore\nper hour";

    public TextViewVertical(Context context) {
        super(context);
        init();
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.pdftext1));

        textPaint.setTextSize(160f);
        text = getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int height = getHeight();
        int width = getWidth();


        canvas.save();
        // A −90° turn about the centre makes the text read bottom to top, and the coordinates
        // below are in the rotated frame.
        canvas.rotate(-90f, width / 2, height / 2);
        new StaticLayout(text, textPaint, 1300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // metrics are taken at the current text size, before it is reduced for drawing
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        // Centres one text line across the view width: half of (width minus line height) is
        // measured from the top, then −top is added to reach the baseline. For example, width 200,
        // top −150 and bottom 40 give (200−190)/2+150 = 155.
        int bs = ((width - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);

        textPaint.setTextSize(60f);
        // With centre alignment, x = height/2 puts the text midway along the long axis. The y
        // value adds height−width to the offset, which leaves it unchanged for a square view.
        canvas.drawText(text, height / 2 , (height - width) + bs, textPaint);
        canvas.restore();

    }

}
