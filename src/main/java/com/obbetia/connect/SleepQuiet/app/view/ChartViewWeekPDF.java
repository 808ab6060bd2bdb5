/*
 * Draws a fixed-height week bar chart of snores-per-hour values from Statistics records, meant for
 * a PDF page. setData stores the list, scales the y axis through setY, picks a default selected
 * column and reports it to the listener. onDraw paints the y labels, the weekday band along the
 * bottom, the alternating column backgrounds with the selected one tinted, the grid lines and one
 * bar per record. Touch events are consumed without changing the selection, so selection changes
 * only through setData or setSelectindex.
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
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;

import java.util.List;

/**
 * data of week chart
 * 
 */

public class ChartViewWeekPDF extends View {

	/**
	 * Receives the chosen index and record after setData, or (-1, null) when there is no data.
	 */
	private onSelectItemIndex onSelectItemIndex;
	private int width;
	private int height;
	private Paint paint;
	private TextPaint textPaint;
	private Rect Rect;
	/**
	 * Static so that the static getWeek can load weekday strings; it holds the application context
	 * set by the most recent constructor call.
	 */
	private static Context context;
	private RectF rect;
	private List<Statistics> list;

	private int y;	int[] sweeks = { 1, 2, 3, 4, 5, 6, 7 };	
	private int x;
	private int padding;
	private int type = WEEK;
	private int paddingrow;
	/**
	 * Number of y-axis divisions; ySteps holds one value per division, from largest to smallest.
	 */
	private int ycellsize = 5;
	/**
	 * Stays all zero until setY runs with a non-empty list, and ySteps[0] is the value at the top
	 * of the plot area.
	 */
	private int[] ySteps = new int[ycellsize];
	private String color1 = "#d7d9eb";
	private String color2 = "#BBC0DE";
	private String colorbottom = "#BBC0DE";
	private String colordate = "#882e369a";
	private String colorline = "#8EFFFFFF";
	private String colordataline = "#2e369a";
	/**
	 * Height of the bottom band that holds the weekday labels; the plot area is the view height
	 * minus this.
	 */
	private int Xwidth = (int) getResources().getDimension(R.dimen._27px);
	/**
	 * Left margin that holds the y labels; columns start at this x.
	 */
	private int yoffsleft = (int) getResources().getDimension(R.dimen._30px);
	/**
	 * Column width, worked out on each draw as the plot width divided by the record count.
	 */
	private float step;
	/**
	 * -1 means no column is highlighted.
	 */
	private int selectIndex = -1;
	public ChartViewWeekPDF(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		init();
	}

	public interface onSelectItemIndex {
		public void selectitem(int index, Statistics s);
	}

	public void setOnSelectItemIndexListener(onSelectItemIndex onSelectItemIndex) {
		this.onSelectItemIndex = onSelectItemIndex;
	}

	public void setSelectindex(int index) {
		selectIndex = index;
		invalidate();
	}

	/**
	 * Finds the largest getSph, adds 10% and rounds up to the next multiple of 50. For values 40
	 * and 63, max becomes 63, then 69, then 100, so ySteps is 100, 80, 60, 40, 20. A max that is
	 * already a multiple of 50 still moves up, so 100 becomes 150.
	 */
	private void setY() {
		if (list != null && list.size() > 0) {
			int max = list.get(0).getSph() + 1;
			for (int i = 1; i < list.size(); i++) {
				if (max < list.get(i).getSph()) {
					max = list.get(i).getSph();
				}
			}
			max = max + (int) (max * 0.1f);
			max = max + 50 - max % 50;
			for (int i = 0; i < ycellsize; i++) {
				ySteps[i] = ((ycellsize - i) * max) / ycellsize;
			}
		}
	}

	/**
	 * With a listener set, the default selection is the record dated today (WEEK) or this month
	 * (YEAR), otherwise the last record. Without a listener, selectIndex is left as it was.
	 */
	public void setData(List<Statistics> mlist) {
		this.list = mlist;
		if (list == null || list.size() == 0) {
			if (onSelectItemIndex != null) {
				onSelectItemIndex.selectitem(-1, null);
			}
			invalidate();
			return;
		}
		setY();
		invalidate();
		if (onSelectItemIndex != null) {
			if (list.size() > 0) {
				if (!initDefautSelect()) {
					selectIndex = list.size() - 1;
				}
				invalidate();
				onSelectItemIndex.selectitem(selectIndex, list.get(selectIndex));
			}
		}
	}

	/**
	 * Same flow as setData(List), except in WEEK mode the default selection matches datestr
	 * instead of today.
	 */
	public void setData(List<Statistics> mlist, String datestr) {
		this.list = mlist;
		if (list == null || list.size() == 0) {
			if (onSelectItemIndex != null) {
				onSelectItemIndex.selectitem(-1, null);
			}
			invalidate();
			return;
		}
		setY();
		invalidate();
		if (onSelectItemIndex != null) {
			if (list.size() > 0) {
				if (!initDefautSelect(datestr)) {
					selectIndex = list.size() - 1;
				}
				invalidate();
				onSelectItemIndex.selectitem(selectIndex, list.get(selectIndex));
			}
		}
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize((int) getResources().getDimension(R.dimen._11px));
		rect = new RectF();
		Rect = new Rect();
		padding = (int) getResources().getDimension(R.dimen._1px);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		// h is the plot height above the bottom band, and unitheight is the spacing between grid
		// lines.
		float h = height - Xwidth;
		float unitheight = 1.0f * h / ySteps.length;
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.parseColor(colordataline));
		textPaint.setFakeBoldText(false);
		textPaint.setTextSize((int) getResources().getDimension(R.dimen._11px));
		// Runs one step past the last division so the final pass can draw the rotated axis title.
		for (int i = 0; i <= ySteps.length; i++) {			
			
		
			if (i == ySteps.length ) {				
				textPaint.setTextAlign(Paint.Align.LEFT);
				// Rotating -90 degrees about (Xwidth, height) makes the title run upward from the
				// bottom-left corner. The rotation is undone right after so later drawing is not
				// rotated.
				canvas.rotate(-90, Xwidth, height);				
				canvas.drawText(getResources().getString(R.string.sph), Xwidth, height, textPaint);
				canvas.rotate(90, Xwidth, height);				
			} else{
				// only every other step gets a label
				if(i==0 || i==2 || i==4){			
					
				}else{
					// Only i = 1 and 3 reach here. Each label's baseline sits on its grid line.
					canvas.drawText(ySteps[i] + "", yoffsleft - 4,  unitheight* i  , textPaint);
				}
			}
		} 
		 
		 
		Rect.set(yoffsleft, height - Xwidth, width, height);
		paint.setColor(Color.parseColor(colorbottom));
		canvas.drawRect(Rect, paint);
		paint.setColor(Color.parseColor(colorline));
		/**
		 * bottom
		 */
		if (list == null) {
			// With no list, only the y labels and the bottom band are drawn.
			return;
		} else {
			
			// For 7 records in a 730 px view with a 30 px margin, each column is 100 px wide.
			step = 1.0f * (width-yoffsleft) / (list.size());
			textPaint.setTextAlign(Paint.Align.CENTER);			
			textPaint.setTextSize((int) getResources().getDimension(R.dimen._16px));
			Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
			// Centers the text vertically in the bottom band: band top, plus half the space left
			// over after the text height, minus fmi.top (which is negative) to get the baseline.
			y = height - Xwidth + (Xwidth - fmi.bottom + fmi.top) / 2 - fmi.top;
			for (int i = 0; i < list.size(); i++) {			
				float x = yoffsleft;
				float step = this.step;				
				// The weekday comes from sweeks by position, so the records are expected in day
				// order 1 to 7, at most seven of them.
				String date = getWeek(sweeks[i]);				
				textPaint.setFakeBoldText(false);
				textPaint.setTextSize((int) getResources().getDimension(R.dimen._16px));				
				canvas.drawText(date, (int)(x + i * step + step / 2), y, textPaint);
			}
		}

		for (int i = 0; i < list.size(); i++) {
			rect.left = yoffsleft + step * i;
			rect.right = yoffsleft + step * (i + 1);
			rect.top = 0;
			rect.bottom = h;

			// Even and odd columns alternate between two shades. The selected column gets the
			// translucent colordate drawn over its shade.
			if (i % 2 == 0) {
				paint.setColor(Color.parseColor(color1));
			} else {
				paint.setColor(Color.parseColor(color2));
			}
			canvas.drawRect(rect, paint);
			if (i == selectIndex) {
				paint.setColor(Color.parseColor(colordate));
				canvas.drawRect(rect, paint);
			}
		}		
		paint.setStrokeWidth((int) getResources().getDimension(R.dimen._1px));
		paint.setColor(Color.parseColor(colorline));

		// Draws ySteps.length + 1 horizontal lines, from the top of the plot down to its bottom
		// edge at h.
		for (int i = 0; i <= ySteps.length; i++) {
			canvas.drawLine(yoffsleft, unitheight * i, width, unitheight * i,
					paint);
		}
		
		// Pixels per unit of sph. With h = 200 and ySteps[0] = 100, a value of 63 gives a bar top
		// at 200 - 126 = 74.
		float unit = 1.0f * h / ySteps[0];
		if(list == null)
			return;
		for (int i = 0; i < list.size(); i++) {

			rect.left = yoffsleft + step * i + padding;
			rect.right = yoffsleft + step * (i + 1) - padding;
			int value = list.get(i).getSph();
			rect.top = (int) (h - value * unit);
			rect.bottom = h;

			paint.setColor(Color.parseColor(colordate));
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * Matches each record's getRecordDate against today (yyyymmdd) in WEEK mode or this month
	 * (yyyymm) in YEAR mode. It sets selectIndex to the first match; DAY and MONTH always return
	 * false.
	 */
	public boolean initDefautSelect() {
		if (type == WEEK) {
			String currentDate = DateUtil.getCurrentDateyyyymmdd();
			for (int i = 0; i < list.size(); i++) {
				if (currentDate.equals(list.get(i).getRecordDate())) {
					selectIndex = i;
					return true;
				}
			}
		} else if (type == YEAR) {
			String currentDate = DateUtil.getCurrentDateyyyymm();
			for (int i = 0; i < list.size(); i++) {
				if (currentDate.equals(list.get(i).getRecordDate())) {
					selectIndex = i;
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * In WEEK mode it looks for datestr; YEAR mode still matches the current month.
	 */
	public boolean initDefautSelect(String datestr) {
		if (type == WEEK) {
		
			for (int i = 0; i < list.size(); i++) {
				if (datestr.equals(list.get(i).getRecordDate())) {
					selectIndex = i;
					return true;
				}
			}
		} else if (type == YEAR) {
			String currentDate = DateUtil.getCurrentDateyyyymm();
			for (int i = 0; i < list.size(); i++) {
				if (currentDate.equals(list.get(i).getRecordDate())) {
					selectIndex = i;
					return true;
				}
			}

		}
		return false;
	}
	/**
	 * Maps 1 to 7 onto the week1 to week7 strings. Any other number gives an empty string, and an
	 * exception (such as a missing resource) gives null.
	 */
	public static  String getWeek(int week){
		String rweek = "";
		try {
		    switch (week) {
	         case 1:
	        	 rweek = context.getResources().getString(R.string.week1);
	        	 break;
	        case 2:
	        	rweek = context.getResources().getString(R.string.week2);
	        	break;
	        case 3:
	        	rweek = context.getResources().getString(R.string.week3);
	        	break;
	        case 4:
	        	 rweek = context.getResources().getString(R.string.week4);
	        	break;
	        case 5:
	        	rweek = context.getResources().getString(R.string.week5);
	        	break;
	        case 6:
	        	rweek = context.getResources().getString(R.string.week6);
	        	break;
	        case 7:
	        	 rweek = context.getResources().getString(R.string.week7);
	        	break;

		    }
         return rweek;
		} catch (Exception e) {
	      return null;
		}

		 
	}
	/**
	 * Consumes every touch so parents don't receive it, but selection is not changed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Chooses which date form the default selection matches; only WEEK and YEAR have matching
	 * rules.
	 */
	public void setMonthView(int type) {
		this.type = type;
	}

	public static final int DAY = 0;
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int YEAR = 3;
}
