/*
 * Draws a bar chart of snore counts per hour and reports taps on bars. setData or the list
 * constructor stores the data and calls setY, which fills ySteps with ten descending scale labels.
 * onDraw lays out the y labels, a bottom band of hour labels, alternating column backgrounds, grid
 * lines and bars scaled against ySteps[0]. It also stores xStep, which onTouchEvent uses to map a
 * touch x to a column. A tap that lifts on the column where it went down fires the listener with
 * that index and item, then clears the highlight.
 */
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
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;

import java.util.ArrayList;
import java.util.List;

public class ChartViewDay extends View {
	private Paint paint;
	private RectF rect;
	private Rect Xrect;
	private Context context;
	private OnSelectItemIndex mOnSelectItemIndex;
	/**
	 * Left margin for the y labels; init converts this from dp to pixels, like Xwidth.
	 */
	private int yoffsleft = 26;
	private int padding;
	private float X;
	private List<SnoreHourNumber> list;
	boolean isOnclick = false;
	/**
	 * Column pressed and highlighted, or -1 for none.
	 */
	private int index = -1;
	private int ycellsize = 10;
	private int[] ySteps = new int[ycellsize];
	private String color1 = "#88FFFFFF";
	private String color2 = "#66FFFFFF";
	private String colorbottom = "#66FFFFFF";
	private String colordate = "#882e369a";
	private String colorline = "#8EFFFFFF";
	private String colordataline = "#2e369a";
	/**
	 * Height of the bottom hour-label band.
	 */
	private int Xwidth = 18;
	/**
	 * Minimum column count, so short data still leaves empty columns.
	 */
	private int minHour = 8;
	private float xStep;
	private TextPaint textPaint;

	/**
	 * Starts with no data (an empty list and the default scale) until setData runs.
	 */
	public ChartViewDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		setData(null);

	}

	public interface OnSelectItemIndex {
		void selectitem(int index, SnoreHourNumber item);
	}

	public ChartViewDay(Context context, AttributeSet attrs,
			List<SnoreHourNumber> list, OnSelectItemIndex onSelectItemIndex) {
		super(context, attrs);
		this.context = context;
		this.mOnSelectItemIndex = onSelectItemIndex;
		init();
		// Unlike setData, a null list throws here, and the caller's list is kept as given.
		if (list == null)
			throw new NullPointerException();
		this.list = list;
		setY();
	}

	public void setOnSelectItemIndex(OnSelectItemIndex onSelectItemIndex) {
		this.mOnSelectItemIndex = onSelectItemIndex;
	}

	/** * 设置Y刻度轴的值 */
	private void setY() {
		int ysize = 50;
		if (list != null && list.size() > 0) {
			// Only the first entry gets +1. Example: snores 2, 646, 1 give max 646; adding 10%
			// (64) gives 710, and 710 % 50 = 10 adds 40, for a top of 760. A value already on a
			// multiple of 50 gains a full extra 50.
			int max = list.get(0).getSnore() + 1;
			for (int i = 1; i < list.size(); i++) {
				if (max < list.get(i).getSnore()) {
					max = list.get(i).getSnore();
				}
			}
			ysize = (int) (max * 0.1f);
			ysize = max + ysize;
			int base = 50;
			int ge = base - ysize % base;
			ysize = ysize + ge;
		}
		for (int i = 0; i < ycellsize; i++) {
			// Top-down labels: a top of 760 gives 760, 684, ..., 76, and ySteps[0] is the scale
			// used for bar heights.
			ySteps[i] = (ycellsize - i) * ysize / ycellsize;
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(List<SnoreHourNumber> list) {
		this.list = list;
		if (list == null)
			this.list = new ArrayList<SnoreHourNumber>();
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
		Xwidth = dp2px(Xwidth);
		yoffsleft = dp2px(yoffsleft);
		padding = dp2px(1);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float hStep = 1.0f;
		int width = getWidth();
		int height = getHeight();
		int ygroud = height - Xwidth;

		hStep = (float) ygroud / (float) ySteps.length;

		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.WHITE);
		textPaint.getTextBounds("10", 0, 2, Xrect);
		// Labels every second grid line. Index 0 (the top value) is skipped, and the extra pass at
		// ySteps.length draws the unit string rotated about the bottom-left corner so it reads
		// upward.
		for (int i = 0; i <= ySteps.length; i += 2) {
			if (i == ySteps.length) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.rotate(-90, Xwidth, height);
				canvas.drawText(
						getResources().getString(R.string.sph2), Xwidth,
						(float) (height), textPaint);
				canvas.rotate(90, Xwidth, height);
			} else {
				if (i != 0) {

					// Adding half the text height centres the label on its grid line at i * hStep.
					canvas.drawText(ySteps[i] + "", yoffsleft - dp2px(4), i
							* hStep + Xrect.height() / 2, textPaint);
				}
			}

		}

		textPaint.setTextAlign(Paint.Align.CENTER);
		// Xrect is reused: first the bottom band, then the measured bounds of "10:00" used to
		// space hour labels.
		Xrect.set(yoffsleft, height - Xwidth, width, height);
		paint.setColor(Color.parseColor(colorbottom));
		canvas.drawRect(Xrect, paint);
		paint.setColor(Color.parseColor(colorline));
		paint.setStrokeWidth(dp2px(1));

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.getTextBounds("10:00", 0, 5, Xrect);
		textPaint.setColor(Color.parseColor(colordataline));
		int xTextlen = Xrect.width();
		/** * 每一格 */
		int rect_width = list.size() > minHour ? list.size() : minHour;

		xStep = (float) (width - yoffsleft) / (float) rect_width;
		int currx = 0;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int jcx = (int) (yoffsleft + i * xStep);
				int textx = (int) (jcx + xStep / 2);
				// Skips the label when the previous label's right edge plus 3dp reaches past this
				// column's left edge, so dense data shows only some hours.
				if (i > 0 && currx + dp2px(3) > jcx) {

				} else {
					Paint.FontMetricsInt fontMetricsInt = textPaint
							.getFontMetricsInt();
					// Baseline that centres the text vertically in the bottom band using the
					// font's top and bottom metrics.
					int baseLine = height - Xwidth
							+ ((Xwidth - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
					canvas.drawText(String.valueOf(list.get(i).getHour()) + ":" + "00",
							textx, baseLine, textPaint);
					currx = textx + xTextlen / 2;
				}
			}
		} else {
			// Placeholder hours shown when there is no data.
			String[] timeTxt = { "22:00", "23:00", "0:00", "1:00", "2:00",
					"3:00", "4:00", "5:00" };
			int textx = 0;
			for (int i = 0; i < timeTxt.length; i++) {
				int jcx = (int) (yoffsleft + i * xStep);
				textx = (int) (jcx + xStep / 2);
				Paint.FontMetricsInt fontMetricsInt = textPaint
						.getFontMetricsInt();
				int baseLine = height - Xwidth
						+ ((Xwidth - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
				canvas.drawText(timeTxt[i], textx, baseLine, textPaint);
			}
		}

		paint.setStrokeWidth(dp2px(1));
		paint.setTextSize(sp2px(15));
		for (int i = 0; i < rect_width; i++) {
			rect.left = yoffsleft + xStep * i;
			rect.right = yoffsleft + xStep * (i + 1);
			rect.top = 0;
			rect.bottom = height - Xwidth;
			if (i % 2 == 0) {
				paint.setColor(Color.parseColor(color1));

			} else {
				paint.setColor(Color.parseColor(color2));

			}
			canvas.drawRect(rect, paint);

			// Selected column gets an extra overlay on top of its background.
			if (i == index) {
				paint.setColor(Color.parseColor(colordate));
				canvas.drawRect(rect, paint);
			}
		}

		// Eleven lines from y = 0 down to the band top at ygroud.
		for (int i = -1; i <= ySteps.length - 1; i++) {
			paint.setColor(Color.parseColor(colorline));
			canvas.drawLine(yoffsleft, (i + 1) * hStep, width, (i + 1) * hStep, paint);
		}
		// Pixels per snore; with ygroud 600 and top 760, 646 snores draw a bar about 510 px high.
		float xper = (float) ygroud / (float) ySteps[0];
		for (int i = 0; i < list.size(); i++) {
			rect.left = yoffsleft + xStep * i + padding;
			rect.right = yoffsleft + xStep * (i + 1) - padding;
			float xpin = list.get(i).getSnore() * xper;
			rect.top = (int) (ygroud - xpin);
			rect.bottom = ygroud;
			paint.setColor(Color.parseColor(colordate));
			canvas.drawRect(rect, paint);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			isOnclick = false;
			X = event.getX();
			// Returning false here drops the rest of this gesture.
			if (X <= yoffsleft)
				return false;
			if (X > yoffsleft) {
				int jx = (int) ((X - yoffsleft) / xStep);
				// Highlights and arms the tap only for a new column that holds data and when a
				// listener exists; index is stored even for empty columns.
				if (jx != index && jx >= 0 && jx < list.size()
						&& mOnSelectItemIndex != null) {
					isOnclick = true;
					invalidate();
				}
				index = jx;

			}
			break;

		case MotionEvent.ACTION_UP:
			int jxs = (int) ((event.getX() - yoffsleft) / xStep);
			// Fires only if the finger lifts over the same column it went down on; every release
			// clears the highlight.
			if (jxs == index && isOnclick) {

				mOnSelectItemIndex.selectitem(index, list.get(index));
				index = -1;
				invalidate();
			} else {
				index = -1;
				invalidate();
			}

			break;
		default:
			break;
		}
		// Returning true keeps delivering the gesture's later events after ACTION_DOWN.
		return true;
	}

	private int dp2px(int dpVal) {
		return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
	}

	private int sp2px(int spVal) {
		// Uses scaledDensity, so text follows the user's font size setting.
		return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * spVal + 0.5f);
	}

	/**
	 * 模拟数据
	 */
	@Deprecated
	private void setData1() {
		list = new ArrayList<SnoreHourNumber>();
		SnoreHourNumber snoreNumber1 = new SnoreHourNumber();
		snoreNumber1.setSnore(2);
		snoreNumber1.setHour(20);
		snoreNumber1.setSuccess(1);
		list.add(snoreNumber1);

		SnoreHourNumber snoreNumber2 = new SnoreHourNumber();
		snoreNumber2.setSnore(646);
		snoreNumber2.setHour(21);
		snoreNumber2.setSuccess(19);
		list.add(snoreNumber2);

		SnoreHourNumber snoreNumber3 = new SnoreHourNumber();
		snoreNumber3.setSnore(1);
		snoreNumber3.setHour(22);
		snoreNumber3.setSuccess(1);
		list.add(snoreNumber3);

		SnoreHourNumber snoreNumber4 = new SnoreHourNumber();
		snoreNumber4.setSnore(1);
		snoreNumber4.setHour(23);
		snoreNumber4.setSuccess(0);
		list.add(snoreNumber4);

		SnoreHourNumber snoreNumber5 = new SnoreHourNumber();
		snoreNumber5.setSnore(12);
		snoreNumber5.setHour(0);
		snoreNumber5.setSuccess(10);
		list.add(snoreNumber5);

		SnoreHourNumber snoreNumber6 = new SnoreHourNumber();
		snoreNumber6.setSnore(10);
		snoreNumber6.setHour(1);
		snoreNumber6.setSuccess(-12);
		list.add(snoreNumber6);

	}
}
