package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinuteNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one hour of snore counts as thin bars over six ten-minute columns and turns horizontal
 * swipes into left or right callbacks. setData or the list constructor stores the entries and
 * calls setY, which rounds the largest count up to a multiple of ten and turns it into ten y
 * labels. onDraw paints the y labels and rotated title, the bottom strip, the column backgrounds,
 * the grid lines and the minute labels. It then places each bar by its minute within the hour
 * given by the first entry. onTouchEvent compares the ACTION_DOWN and ACTION_UP x positions stored
 * in starx and endx.
 */
public class ChartViewHour extends View {

	/**
	 * color for 1st column of each interval
	 */
	private String color1 = "#88FFFFFF";
	/**
	 * color for 2nd column of each interval
	 */
	private String color2 = "#66FFFFFF";
	private String colorbottom = "#66FFFFFF";
	/**
	 * color for date selected
	 */
	private String colordate = "#882e369a";
	/**
	 * line color for each interval
	 */
	private String colorline = "#8EFFFFFF";
	private String colordataline = "#2e369a";
	/**
	 * pointers of y axis
	 */
	private int ycellsize = 10;
	/**
	 * padding
	 */
	private int padding;
	/**
	 * padding for row
	 */
	private int paddingrow;
	/**
	 * Paint
	 */
	private Paint paint;
	/**
	 * Paint for Text
	 */
	private TextPaint textPaint;
	/**
	 * X axis
	 */
	private int Xwidth = 18;
	/**
	 * Reused for the bounds of "10" and then for the bottom strip.
	 */
	private Rect Xrect;
	/**
	 * Six columns of ten minutes each span one hour.
	 */
	private int minHour = 6;//Number of columns
	private int index = -1;//index of current click
	/**
	 * Y axis array
	 */
	private int[] ySteps = new int[ycellsize];
	/**
	 * step length of x axis
	 */
	private float xStep;
	/**
	 * offsets of Y axis
	 */
	private int yoffsleft = 26;
	/**
	 * strip bar offsets
	 */
	private RectF rect;
	/**
	 * x coordinate when check down
	 */
	private float X;
	/**
	 * callback
	 */
	private OnSlideListener mOnSlideListener;
	/**
	 * data list
	 */
	private List<SnoreMinuteNumber> list;
	private Context context;

	public ChartViewHour(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Throws NullPointerException for a null list.
	 */
	public ChartViewHour(Context context, AttributeSet attrs, List<SnoreMinuteNumber> list, OnSlideListener onSlideListener) {
		super(context, attrs);
		this.context = context;
		this.mOnSlideListener = onSlideListener;
		// init runs before the null check and converts the dp fields to pixels.
		init();
		if (list == null) {
			throw new NullPointerException();
		}
		this.list = list;
		setY();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.mOnSlideListener = onSlideListener;
	}

	/**
	 * Example: a largest count of 37 becomes 40 and gives labels 40, 36, ... 4. A largest count of
	 * 40 goes up to 50, because an exact multiple still gains 10.
	 */
	private void setY() {
		//setup Y axis
		if (list != null && list.size() > 0) {
			int max = list.get(0).getSnore();
			for (int i = 1; i < list.size(); i++) {
				if (max < list.get(i).getSnore()) {
					max = list.get(i).getSnore();
				}
			}
			max = max + (10 - (max % 10));//maximum pointer for y axis
			for (int i = 0; i < ycellsize; i++) {
				ySteps[i] = max * (ycellsize - i) / ycellsize;
			}
		} else {
			int max = 10;//default maximum pointer for y axis
			for (int i = 0; i < ycellsize; i++) {
				ySteps[i] = max * (ycellsize - i) / ycellsize;
			}
		}

	}

	/**
	 * Unlike the day chart, a null list throws here instead of being replaced.
	 */
	public void setData(List<SnoreMinuteNumber> list) {
		if (list == null) {
			throw new NullPointerException();
		}
		this.list = list;
		setY();
		invalidate();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(sp2px(10));
		rect = new RectF();
		Xrect = new Rect();
		// Xwidth and yoffsleft are overwritten in place with pixel values, so a second call to
		// init would scale them again.
		Xwidth = dp2px(Xwidth);
		yoffsleft = dp2px(yoffsleft);
		padding = dp2px(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float Y = h - Xwidth;//Y axis length
		Y = Y * 1.0f;
		float ylen = Y / ySteps.length;//Y length for interval

		/**
		 *start painting
		 */
		this.textPaint.setTextAlign(Paint.Align.RIGHT);//align right
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.getTextBounds("10", 0, 2, Xrect);
		for (int i = 0; i <= ySteps.length; i++) {
			if (i == ySteps.length) {//y axis title paint
				this.textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.rotate(-90, Xwidth, h);
				canvas.drawText(getResources().getString(R.string.sph2), Xwidth, h, this.textPaint);
				canvas.rotate(90, Xwidth, h);
			} else if (i == 0) {
			} else {
				// Same skip-every-other-index pattern as the day chart: labels at indices 2, 4, 6
				// and 8.
				canvas.drawText("" + ySteps[i], yoffsleft - dp2px(4), i * ylen + Xrect.height() / 2, textPaint);
			}
			i++;
		}

		Xrect.set(yoffsleft,
				h - Xwidth,
				w,
				h);
		paint.setColor(Color.parseColor(colorbottom));
		canvas.drawRect(Xrect, paint);
		/**
		 * paint line
		 */
		paint.setColor(Color.parseColor(colorline));
		paint.setStrokeWidth(dp2px(1));
		textPaint.setColor(Color.parseColor(colordataline));

		// Width of one ten-minute column.
		xStep = (w - yoffsleft) * 1.0f / minHour;


		paint.setStrokeWidth(dp2px(1));
		paint.setTextSize(sp2px(15));
		for (int i = 0; i < minHour; i++) {
			rect.left = yoffsleft + (xStep * i);
			rect.right = yoffsleft + (xStep * (i + 1));
			rect.top = 0;
			rect.bottom = h - Xwidth;
			if (i % 2 == 0) {
				paint.setColor(Color.parseColor(color1));
			} else {
				paint.setColor(Color.parseColor(color2));
			}

			canvas.drawRect(rect, paint);
			// The column under index gets an extra translucent tint, but onTouchEvent here never
			// changes index, so it stays -1.
			if (i == index) {
				paint.setColor(Color.parseColor(colordate));
				canvas.drawRect(rect, paint);
			}
		}

		for (int i = -1; i <= ySteps.length - 1; i++) {
			paint.setColor(Color.parseColor(colorline));
			canvas.drawLine(yoffsleft, (i + 1) * ylen, w, (i + 1) * ylen, paint);
		}

		/**
		 * minute labels on x axis
		 */
		if (list == null || list.size() == 0) {
			return;
		}
		// Every minute label uses the first entry's hour, for example 1:00, 1:10 ... 1:59.
		int startHournum = list.get(0).getHour();
		// Seven labels sit on the seven column boundaries; the first is left-aligned and the last
		// right-aligned so both stay inside the view.
		for (int i = 0; i < strings.length; i++) {
			//alignment
			if (i == 0) {//LEFT
				this.textPaint.setTextAlign(Paint.Align.LEFT);
			} else if (i == (strings.length - 1)) {//RIGHT
				this.textPaint.setTextAlign(Paint.Align.RIGHT);
			} else {//center
				this.textPaint.setTextAlign(Paint.Align.CENTER);
			}
			int postx = (int) (yoffsleft + (xStep * i));
			canvas.drawText(startHournum + ":" + strings[i], postx, h - Xwidth + (int) (Xwidth - textPaint.getFontMetricsInt().bottom + textPaint.getFontMetricsInt().top) / 2 - textPaint.getFontMetricsInt().top, textPaint);
		}
		/**
		 * painting population
		 */
		if (list == null) {
			return;
		}
		if (list.size() > 0) {
			float heightStep = Y / ySteps[0];//each pointer in Y axis
			// This local xStep splits the width into 120 slots, two per minute, and hides the
			// column width field.
			float xStep = (w - yoffsleft) * 1.0f / (30 * 4);//each pointer in X axis
			int lasthournum = list.get(0).getHour() * 60;
			float lasthscolW = 0;
			for (int i = 0; i < list.size(); i++) {
				// Because lasthscolW adds up each gap, every bar lands at slot 2 * (minute - hour
				// * 60) and is one slot wide. Example: with hour 1, minutes 62 and 63 go to slots
				// 4 and 6.
				int currnum = (list.get(i).getMinute() - lasthournum) * 2;
				int currnumR = currnum + 1;
				rect.left = yoffsleft + (xStep * currnum) + lasthscolW;
				rect.right = yoffsleft + (xStep * currnumR) + lasthscolW;
				lasthscolW = (xStep * currnum) + lasthscolW;
				float height = list.get(i).getSnore();
				rect.top = (int) (Y - (height * heightStep));
				rect.bottom = Y;
				paint.setColor(Color.parseColor(colordate));
				canvas.drawRect(rect, paint);
				lasthournum = list.get(i).getMinute();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, swipes are left to default View handling.
		if (mOnSlideListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				endx = event.getX();
				// A move of more than 40dp to the right sends LEFT and a move to the left sends
				// RIGHT.
				if (endx - starx > dp2px(40)) {//swipe to the right
					mOnSlideListener.onSlideListener(OnSlideListener.LEFT);
					return true;
				} else if (endx - starx < -dp2px(40)) {//swipe to the left
					mOnSlideListener.onSlideListener(OnSlideListener.RIGHT);
					return true;
				} else if (Math.abs(endx - starx) > dp2px(10)) {
					return true;
				}

				break;
			case MotionEvent.ACTION_DOWN:
				starx = event.getX();
				break;
		}
		return super.onTouchEvent(event);
	}

	private int dp2px(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private int sp2px(int sp) {
		return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	@Deprecated
	private void setData1() {
		list = new ArrayList<>();
		SnoreMinuteNumber mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(2);
		mSnoreHourNumber.setHour(20);
		mSnoreHourNumber.setSuccess(1);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(30);
		mSnoreHourNumber.setHour(21);
		mSnoreHourNumber.setSuccess(19);
		list.add(mSnoreHourNumber);

		mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(1);
		mSnoreHourNumber.setHour(22);
		mSnoreHourNumber.setSuccess(1);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(1);
		mSnoreHourNumber.setHour(23);
		mSnoreHourNumber.setSuccess(0);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(200);
		mSnoreHourNumber.setHour(0);
		mSnoreHourNumber.setSuccess(10);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreMinuteNumber();
		mSnoreHourNumber.setSnore(10);
		mSnoreHourNumber.setHour(1);
		mSnoreHourNumber.setSuccess(-12);
		list.add(mSnoreHourNumber);
	}

	/**
	 * callback for slide
	 */
	public interface OnSlideListener {
		/**
		 * sent on a swipe to the right
		 */
		int LEFT = 0;
		/**
		 * sent on a swipe to the left
		 */
		int RIGHT = 1;

		void onSlideListener(int direto);
	}

	/**
	 * Finger x at ACTION_DOWN and at ACTION_UP, compared to tell a swipe from a tap.
	 */
	float starx;
	float endx;

	/**
	 * Minute text for the seven boundaries; the last reads 59 so the label stays inside the hour.
	 */
	String[] strings = {"00", "10", "20", "30", "40", "50", "59"};
}
