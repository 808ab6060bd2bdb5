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

/**
 * Draws a bar chart of snore counts per hour on a canvas and reports which bar the user taps.
 * setData or the list constructor stores the entries and calls setY, which turns the largest count
 * into ten descending y-axis labels. onDraw then paints, in order: the y labels and rotated title,
 * the bottom label strip, the hour labels, alternating column backgrounds with the selected column
 * tinted, the horizontal grid lines and one bar per entry. onTouchEvent records the column under
 * ACTION_DOWN in index, and the callback fires on ACTION_UP only if the finger lifts in that same
 * column.
 */
public class ChartViewDayPDF extends View {

	/**
	 * color 1st column of each interval
	 */
	private String color1 = "#d7d9eb";
	/**
	 * color 2nd column of each interval
	 */
	private String color2 = "#BBC0DE";
	/**
	 * Fill of the strip under the plot area, Xwidth tall, that holds the hour labels.
	 */
	private String colorbottom = "#BBC0DE";
	/**
	 * color for date selected On
	 */
	private String colordate = "#882e369a";
	/**
	 * line color for each interval
	 */
	private String colorline = "#8EFFFFFF";
	/**
	 * Text color for both the y-axis numbers and the hour labels under the columns.
	 */
	private String colordataline = "#2e369a";
	/**
	 * pointers count for y axis
	 */
	private int ycellsize = 10;
	/**
	 * padding
	 */
	private int padding;
	/**
	 * Paddign for row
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
	 * X axis position
	 * 27px
	 */
	private int Xwidth = (int) getResources().getDimension(R.dimen._27px);
	/**
	 * One rectangle reused three times in onDraw: bounds of "10", then the bottom strip, then
	 * bounds of "10:00".
	 */
	private Rect Xrect;
	/**
	 * Fewer entries than this still get this many columns, so bars keep a fixed width; a longer
	 * list widens the chart to one column per entry.
	 */
	private int minHour = 8;//Minimum number of hour columns
	/**
	 * Column under the last ACTION_DOWN; -1 means nothing is highlighted.
	 */
	private int index = -1;//index of current Click
	/**
	 * Y array for y axis
	 */
	private int[] ySteps = new int[ycellsize];
	/**
	 * x axis step length
	 */
	private float xStep;
	/**
	 * y axis offsets
	 * 30px
	 */
	private int yoffsleft = (int) getResources().getDimension(R.dimen._30px);
	/**
	 * stroke offsets
	 */
	private RectF rect;
	/**
	 * x coordinate for check press down
	 */
	private float X;
	/**
	 * callback
	 */
	private OnSelectItemIndex mOnSelectItemIndex;
	/**
	 * data list
	 */
	private List<SnoreHourNumber> list;
	/**
	 * can do onclick
	 */
	boolean isOnclick = false;
	private Context context;

	/**
	 * With this constructor list stays null and setY is not run, so ySteps holds zeros until
	 * setData is called.
	 */
	public ChartViewDayPDF(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Throws NullPointerException for a null list, after init has run.
	 */
	public ChartViewDayPDF(Context context, AttributeSet attrs, List<SnoreHourNumber> list, OnSelectItemIndex onSelectItemIndex) {
		super(context, attrs);
		this.context = context;
		this.mOnSelectItemIndex = onSelectItemIndex;
		init();
		if (list == null) {
			throw new NullPointerException();
		}
		this.list = list;
		setY();
	}

	public void setOnSelectItemIndex(OnSelectItemIndex onSelectItemIndex) {
		this.mOnSelectItemIndex = onSelectItemIndex;
	}

	/**
	 * Fills ySteps from the largest count, top label first. Example: counts [91, 20] give 91, plus
	 * 10% is 100, which is already a multiple of 50 and so is raised to 150; ySteps becomes 150,
	 * 135, ... 15. With no data the top is 50.
	 */
	private void setY() {
		//Setup Y axis
		if (list != null && list.size() > 0) {
			int max = list.get(0).getSnore() + 1;
			for (int i = 1; i < list.size(); i++) {
				if (max < list.get(i).getSnore()) {
					max = list.get(i).getSnore();
				}
			}
			//maximum pointer for y axis
			max = max + (int) (max * 0.1f);
			max = max + (50 - (max % 50));//Round up to a multiple of 50
			for (int i = 0; i < ycellsize; i++) {
				ySteps[i] = max * (ycellsize - i) / ycellsize;
			}
		} else {
			//Default maximum pointer for y axis
			int max = 50;
			for (int i = 0; i < ycellsize; i++) {
				ySteps[i] = max * (ycellsize - i) / ycellsize;
			}
		}

	}

	/**
	 * A null list is replaced by an empty one, so onDraw falls back to the default scale and
	 * placeholder hour labels.
	 */
	public void setData(List<SnoreHourNumber> list) {
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<SnoreHourNumber>();
		}
		setY();
		invalidate();
	}

	/**
	 * padding is one raw pixel, not converted from dp; it is the gap on each side of a bar.
	 */
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(R.dimen._13px));
		rect = new RectF();
		Xrect = new Rect();
		padding = 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float Y = h - Xwidth;//Y axis length
		Y = Y * 1.0f;
		// Height of one grid band; ten bands fill the area above the bottom strip.
		float ylen = Y / ySteps.length;//Y length for interval

		/**
		 *  Start painting Y axis labels
		 */
		textPaint.setTextSize(getResources().getDimension(R.dimen._13px));
		textPaint.setTextAlign(Paint.Align.RIGHT);//Set right alignment
		textPaint.setColor(Color.parseColor(colordataline));
		// The height of "10" is used to center each y label on its grid line.
		textPaint.getTextBounds("10", 0, 2, Xrect);
		// i is advanced twice per pass, so labels appear at i = 2, 4, 6, 8 and the title at i =
		// 10; i = 0 is the top line and gets no label.
		for (int i = 0; i <= ySteps.length; i++) {
			if (i == ySteps.length) {//Y axis title painting
				textPaint.setTextAlign(Paint.Align.LEFT);//Set left alignment
				// Rotating -90 degrees around the bottom-left point makes the title read upward;
				// the +90 rotation afterwards restores the canvas for later drawing.
				canvas.rotate(-90, Xwidth, h);
				canvas.drawText(getResources().getString(R.string.sph2), Xwidth, h, textPaint);
				canvas.rotate(90, Xwidth, h);
			} else if (i == 0) {

			} else {
				// Right-aligned 4px left of the plot, so the text ends just before the first
				// column.
				canvas.drawText("" + ySteps[i], yoffsleft - getResources().getDimension(R.dimen._4px), i * ylen + Xrect.height() / 2, textPaint);
			}
			i++;
		}
		/**
		 *x bottom to paint
		 */
		Xrect.set(yoffsleft,
				h - Xwidth,
				w,
				h);
		paint.setColor(Color.parseColor(colorbottom));
		canvas.drawRect(Xrect, paint);

		/**
		 *paint line column
		 */
		paint.setColor(Color.parseColor(colorline));


		//paint the text in any direction
		textPaint.setTextSize(getResources().getDimension(R.dimen._14px));
		textPaint.setTextAlign(Paint.Align.CENTER);//Set center alignment
		textPaint.getTextBounds("10:00", 0, 5, Xrect);
		textPaint.setColor(Color.parseColor(colordataline));
		int starth = 0;

		// Half the width of "10:00", so starth marks where the last drawn label ends.
		int len = Xrect.width() / 2;
		int center = 0;
		int hours = minHour;//columns drawn in this pass

		if (list != null && list.size() > 0) {
			if (list.size() > hours) {
				hours = list.size();
			}
			// Example: a width of 830 with yoffsleft 30 and 8 columns gives xStep = 100.
			xStep = (w - yoffsleft) * 1.0f / hours;
			for (int i = 0; i < list.size(); i++) {

				int currCenters = (int) (yoffsleft + (i * xStep));
				center = (int) (currCenters + (xStep / 2));

				// A label is drawn only if its column starts at least 3dp past the previous
				// label's right edge, so narrow columns show every second or third hour instead of
				// overlapping.
				if (i <= 0 || (starth + dp2px(3)) <= currCenters) {//Skip labels that would overlap
					//paint times
					starth = center + len;
					// The baseline puts the text's font box in the vertical middle of the bottom
					// strip.
					canvas.drawText(list.get(i).getHour() + ":00", center, h - Xwidth + (int) (Xwidth - textPaint.getFontMetricsInt().bottom + textPaint.getFontMetricsInt().top) / 2 - textPaint.getFontMetricsInt().top, textPaint);
				}

			}
		} else {
			xStep = (w - yoffsleft) * 1.0f / hours;
			// Eight placeholder hours, one per minHour column, shown when there is no data.
			String[] times = {"22:00", "23:00", "0:00", "1:00", "2:00", "3:00", "4:00", "5:00"};
			for (int i = 0; i < times.length; i++) {
				int currCenters = (int) (yoffsleft + (i * xStep));
				center = (int) (currCenters + (xStep / 2));
				canvas.drawText(times[i], center, h - Xwidth + (int) (Xwidth - textPaint.getFontMetricsInt().bottom + textPaint.getFontMetricsInt().top) / 2 - textPaint.getFontMetricsInt().top, textPaint);
			}
		}

		/**
		 * column backgrounds
		 */
		for (int i = 0; i < hours; i++) {
			rect.left = yoffsleft + (xStep * i);
			rect.right = yoffsleft + (xStep * (i + 1));
			rect.top = 0;
			rect.bottom = h - Xwidth;
			// Even and odd columns alternate between color1 and color2.
			if (i % 2 == 0) {
				paint.setColor(Color.parseColor(color1));
			} else {
				paint.setColor(Color.parseColor(color2));
			}

			canvas.drawRect(rect, paint);

			// The selected column is painted twice: its background, then a translucent tint over
			// it.
			if (i == index) {//highlight selected column
				paint.setColor(Color.parseColor(colordate));
				canvas.drawRect(rect, paint);
			}
		}
		/**
		 *Y line painting interval
		 */
		paint.setStrokeWidth(1);
		// Runs ten times and draws lines at y = 0, ylen, ... 9 * ylen.
		for (int i = -1; i <= ySteps.length - 1; i++) {
			paint.setColor(Color.parseColor(colorline));
			canvas.drawLine(yoffsleft, (i + 1) * ylen, w, (i + 1) * ylen, paint);
		}
		/**
		 * painting Population count
		 */
		float heightStep = Y / ySteps[0];//each pointer on Y axis
		// heightStep, computed just above, is pixels per count. Example: Y = 500 and ySteps[0] =
		// 150 give 3.33, so a count of 60 gives a bar 200px tall.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {

			rect.left = yoffsleft + (xStep * i) + padding;
			rect.right = yoffsleft + (xStep * (i + 1)) - padding;
			float height = list.get(i).getSnore();
			// The bar grows upward from the top of the bottom strip at Y.
			rect.top = (int) (Y - (height * heightStep));
			rect.bottom = Y;
			paint.setColor(Color.parseColor(colordate));
			canvas.drawRect(rect, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int currIndex;
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Maps the lift point back to a column using the xStep from the last draw.
				currIndex = (int) ((event.getX() - yoffsleft) / xStep);
				// isOnclick was set only when ACTION_DOWN landed on a valid, newly chosen column
				// with a listener set; the highlight is cleared either way.
				if (currIndex == index && isOnclick) {
					mOnSelectItemIndex.selectitem(index, list.get(index));
					index = -1;
					invalidate();
				} else {
					index = -1;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				isOnclick = false;
				X = event.getX();
				// Returning false for touches in the axis margin means this gesture sends no
				// further events here.
				if (X <= yoffsleft) {
					return false;
				}
				currIndex = (int) ((X - yoffsleft) / xStep);
				// A second tap on the column that is already highlighted leaves isOnclick false,
				// so the ACTION_UP that follows clears it without a callback.
				if (currIndex != index && currIndex >= 0 && list != null && currIndex < list.size() && mOnSelectItemIndex != null) {
					isOnclick = true;
					invalidate();
				}
				index = currIndex;

				break;
		}
		return true;
	}

	/**
	 * Rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 + 0.5, which truncates to 8.
	 */
	private int dp2px(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private int sp2px(int sp) {
		return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * Fills list with six fixed sample hours, 20 through 1, without updating ySteps or redrawing.
	 */
	@Deprecated
	private void setData1() {
		list = new ArrayList<>();
		SnoreHourNumber mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(2);
		mSnoreHourNumber.setHour(20);
		mSnoreHourNumber.setSuccess(1);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(30);
		mSnoreHourNumber.setHour(21);
		mSnoreHourNumber.setSuccess(19);
		list.add(mSnoreHourNumber);

		mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(1);
		mSnoreHourNumber.setHour(22);
		mSnoreHourNumber.setSuccess(1);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(1);
		mSnoreHourNumber.setHour(23);
		mSnoreHourNumber.setSuccess(0);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(200);
		mSnoreHourNumber.setHour(0);
		mSnoreHourNumber.setSuccess(10);
		list.add(mSnoreHourNumber);
		mSnoreHourNumber = new SnoreHourNumber();
		mSnoreHourNumber.setSnore(10);
		mSnoreHourNumber.setHour(1);
		mSnoreHourNumber.setSuccess(-12);
		list.add(mSnoreHourNumber);
	}

	/**
	 * callback Items
	 */
	public interface OnSelectItemIndex {
		/**
		 * Gets the tapped column index and the entry drawn in that column.
		 */
		void selectitem(int index, SnoreHourNumber mSnoreHourNumber);
	}
}
