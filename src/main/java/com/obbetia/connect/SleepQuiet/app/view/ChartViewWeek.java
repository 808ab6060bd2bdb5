/*
 * Custom Android view that draws a chart of Statistics entries: one alternating-shade column per
 * entry, horizontal grid lines with value labels on the left, a line through each entry's getSph
 * value with dots colored by value band, and a bottom band of labels whose form depends on type.
 * setData stores the list, rebuilds the y scale in setY, picks a default selection and reports it
 * through the onSelectItemIndex listener. onDraw recomputes step, the column width, which
 * onTouchEvent then reuses to map a touch x to a column index. selectIndex is shared by drawing,
 * touch handling and the default-selection methods, with -1 meaning nothing is selected.
 * setMonthView should be called before setData, because the default selection reads type.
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
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartViewWeek extends View {
    private int width;
    private int height;

    private RectF rect;
    private int x;
    private int y;
    /**
     * Reused for the bottom label band and, in the month layout, overwritten with the text bounds
     * of a sample string after that band has been drawn.
     */
    private Rect Xrect;
    private int padding;
    private List<Statistics> list;
    private TextPaint textPaint;
    private onSelectItemIndex onSelectItemIndex;
    private int paddingrow;
    /**
     * Weekday numbers passed to getWeek by column index in the week layout, so that layout expects
     * at most seven entries.
     */
    int[] sweeks = {1, 2, 3, 4, 5, 6, 7};
    private Paint paint;

    /**
     * This is static so the static getWeek can reach resources. It holds the application context of
     * the most recently constructed view, so no screen is kept alive by it.
     */
    private static Context context;

    public ChartViewWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        // init must run after the field initializers, which Java runs before this constructor
        // body, because it converts Xwidth and yoffsleft from dp in place.
        init();
    }

    public void setOnSelectItemIndexListener(onSelectItemIndex onSelectItemIndex) {
        this.onSelectItemIndex = onSelectItemIndex;
    }

    /**
     * Only redraws and does not notify the listener; an index outside the list matches no column,
     * so nothing is highlighted.
     */
    public void setSelectindex(int position) {
        selectIndex = position;
        invalidate();
    }

    /**
     * Column width in pixels, set in onDraw from the last drawn width and list size; touch mapping
     * depends on a draw having happened.
     */
    private float step;
    private int ycellsize = 10;
    /**
     * Grid values from top to bottom, filled by setY; ySteps[0] is the value at the top edge and
     * scales every plotted point.
     */
    private int[] ySteps = new int[ycellsize];

    private String color1 = "#88FFFFFF";
    private String color2 = "#66FFFFFF";

    private String colorbottom = "#66FFFFFF";

    private String colordate = "#882e369a";
    private String colorline = "#8EFFFFFF";

    private String colordataline = "#2e369a";

    // Y axis top: max value plus 10% headroom, rounded up to the next multiple of 50
    private void setY() {
        if (list != null && list.size() > 0) {
            // Starting from the first value plus one keeps the axis above zero: if every value is
            // 0, max is 1, step becomes 1 and rounds up to 50.
            int max = list.get(0).getSph() + 1;
            for (int i = 1; i < list.size(); i++) {
                if (max < list.get(i).getSph()) {
                    max = list.get(i).getSph();
                }
            }

            int step = max + (int) (max * 0.1f);
            // Adds the gap to the next multiple of 50, so an exact multiple still gains a full 50:
            // max 120 gives 132 then 150, and max 100 gives 110 then 150.
            step = step + (50 - step % 50);

            for (int i = 0; i < ycellsize; i++) {
                // Multiplying before dividing keeps integer precision: a top of 150 gives 150,
                // 135, ..., 15; the zero line at the bottom has no entry.
                ySteps[i] = step * (ycellsize - i) / ycellsize;
            }
        }
    }

    public void setData(List<Statistics> result) {
        list = result;
        // An empty or null list reports position -1 with null data and skips setY, so the previous
        // axis values remain in ySteps.
        if (result == null || result.size() == 0) {
            if (onSelectItemIndex != null)
                onSelectItemIndex.selectitem(-1, null);
            invalidate();
            return;
        }

        setY();
        invalidate();
        // With no listener set, selectIndex keeps its previous value instead of taking a default.
        if (onSelectItemIndex != null && result.size() > 0) {
            // Looks for today's entry (week) or the current month (year) and otherwise falls back
            // to the last entry; other types always fall back.
            boolean isH = initDefautSelect();
            if (!isH) {
                selectIndex = result.size() - 1;
            }
            invalidate();
            onSelectItemIndex.selectitem(selectIndex, list.get(selectIndex));
        }

    }

    /**
     * Same flow as setData(List), except that the week layout selects the entry whose record date
     * equals dateStr instead of today.
     */
    public void setData(List<Statistics> result, String dateStr) {
        list = result;
        if (result == null || result.size() == 0) {
            if (onSelectItemIndex != null)
                onSelectItemIndex.selectitem(-1, null);
            invalidate();
            return;
        }

        setY();
        invalidate();
        if (onSelectItemIndex != null && result.size() > 0) {
            boolean isH = initDefautSelect(dateStr);
            if (!isH) {
                selectIndex = result.size() - 1;
            }
            invalidate();
            onSelectItemIndex.selectitem(selectIndex, list.get(selectIndex));
        }

    }

    private void init() {


        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(10));
        rect = new RectF();
        Xrect = new Rect();

        // Converted in place, so init must run only once; at density 3.0, 18 dp becomes (int)(54 +
        // 0.5) = 54 px and 26 dp becomes 78 px.
        Xwidth = dp2px(Xwidth);
        yoffsleft = dp2px(yoffsleft);
        padding = dp2px(1);
    }

    private int Xwidth = 18;
    private int yoffsleft = 26;


    /**
     * -1 means no column is highlighted; a touch at exactly the right edge can also leave it at
     * list.size().
     */
    private int selectIndex = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        if (list == null)
            return;
        width = getWidth();
        height = getHeight();

        // Plot height above the bottom label band; Xwidth doubles as that band's height.
        float boxheight = height - Xwidth * 1;

        float yvalue = boxheight / ySteps.length;
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(dp2px(10));

        // Labels every second grid value, skipping i == 0 at the top and i == length - 2; the
        // extra pass at i == length draws the rotated axis title at the bottom-left and rotates
        // the canvas back.
        for (int i = 0; i <= ySteps.length; i = i + 2) {
            if (i == ySteps.length) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.rotate(-90, Xwidth, height);
                canvas.drawText(getResources().getString(R.string.sph), Xwidth, height, textPaint);
                canvas.rotate(90, Xwidth, height);
            } else if (i != ySteps.length - 2 && i != 0) {
                // The baseline sits on the grid line at i * yvalue, so the right-aligned number
                // appears just above it, 4 dp left of the plot.
                canvas.drawText(ySteps[i] + "", yoffsleft - dp2px(4), i * yvalue, textPaint);
            }

        }
        Xrect.set(yoffsleft, height - Xwidth, width, height);


        paint.setColor(Color.parseColor(colorbottom));
        canvas.drawRect(Xrect, paint);

        paint.setColor(Color.parseColor(colorline));


        // With width 1080, yoffsleft 78 and seven entries, step is 1002 / 7, about 143.1 px.
        step = (width - yoffsleft) * 1.0f / list.size();
        if (type == MONTH && list.size() > 0) {
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centers text vertically in the bottom band: fontMetrics.top is negative, so
            // subtracting it moves from the text box top down to the baseline.
            int baseline = height - Xwidth + (Xwidth - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            // Measuring a sample label gives one label width, used to keep the centered selected
            // date from overlapping the first or last label.
            String teststr = "10.10";
            textPaint.getTextBounds(teststr, 0, teststr.length(), Xrect);
            textPaint.setColor(Color.parseColor(colordataline));
            int widthd = Xrect.width();
            if (selectIndex == 0) {
                textPaint.setFakeBoldText(true);
                textPaint.setTextSize(dp2px(12));
            } else {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSize(dp2px(10));
            }

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(Tools.DateFormatDDMM(list.get(0).getRecordDate()), yoffsleft, baseline, textPaint);


            if (selectIndex == (list.size() - 1)) {
                textPaint.setFakeBoldText(true);
                textPaint.setTextSize(dp2px(12));
            } else {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSize(dp2px(10));
            }
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(Tools.DateFormatDDMM(list.get(list.size() - 1).getRecordDate()), width, baseline, textPaint);

            // x1 is the center of the selected column; x2 is the last column's center minus one
            // label width and a 3 sp gap.
            int x1 = (int) (yoffsleft + selectIndex * step + step / 2);
            int x2 = (int) (yoffsleft + step * (list.size() - 1) + step / 2) - widthd - sp2px(3);
            int xd = x1 - widthd / 2;
            int xd2 = x1 + widthd / 2;

            // The selected date is drawn only when it clears the first label plus the gap on the
            // left and stays within x2 on the right, so columns close to either edge get no
            // centered label.
            if (xd >= yoffsleft + widthd + sp2px(3) && xd2 <= x2) {
                textPaint.setFakeBoldText(true);
                textPaint.setTextSize(dp2px(12));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(Tools.DateFormatDDMM(list.get(selectIndex).getRecordDate()), x1, baseline, textPaint);
            }

        } else if (type == WEEK) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor(colordataline));
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int baseline = height - Xwidth + (Xwidth - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            for (int i = 0; i < list.size(); i++) {
                int x = (int) (yoffsleft + i * step + step / 2);
                // The label comes from the column position, not from the entry's record date.
                String str = getWeek(sweeks[i]);
                if (i == selectIndex) {
                    textPaint.setFakeBoldText(true);
                    textPaint.setTextSize(dp2px(12));
                } else {
                    textPaint.setFakeBoldText(false);
                    textPaint.setTextSize(dp2px(10));
                }
                canvas.drawText(str, x, baseline, textPaint);
            }
        } else if (type == YEAR) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor(colordataline));
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int baseline = height - Xwidth + (Xwidth - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            for (int i = 0; i < list.size(); i++) {
                int x = (int) (yoffsleft + i * step + step / 2);
                // Uses the second dash-separated field of the record date, so the date must
                // contain at least one dash.
                String str = list.get(i).getRecordDate().split("-")[1];
                if (i == selectIndex) {
                    textPaint.setFakeBoldText(true);
                    textPaint.setTextSize(dp2px(12));
                } else {
                    textPaint.setFakeBoldText(false);
                    textPaint.setTextSize(dp2px(10));
                }
                canvas.drawText(str, x, baseline, textPaint);
            }
        }
        paint.setStrokeWidth(dp2px(1));

        paint.setTextSize(sp2px(15));

        for (int i = 0; i < list.size(); i++) {
            rect.left = yoffsleft + i * step;
            rect.right = yoffsleft + (i + 1) * step;
            rect.top = 0;
            rect.bottom = boxheight;
            // Even and odd columns get different shades; the selected column gets a second
            // translucent rectangle painted over its shade.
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

        paint.setColor(Color.parseColor(colorline));
        // Starting at -1 places lines at 0, yvalue, ..., boxheight: eleven lines for ten steps.
        for (int i = -1; i <= ySteps.length - 1; i++) {
            canvas.drawLine(yoffsleft, (i + 1) * yvalue, width, (i + 1) * yvalue, paint);
        }

        // Pixels per unit, so a value equal to ySteps[0] lands at y = 0; with boxheight 900 and a
        // top of 150, a value of 60 plots at 900 - 60 * 6 = 540.
        float ratio = boxheight / ySteps[0];

        // x = -1 marks that no point has been drawn yet, so the first drawn point gets no
        // connecting line.
        int x = -1;
        int y = 0;
        int x1 = 0;
        int y1 = 0;
        for (int i = 0; i < list.size(); i++) {

            // Entries with a negative duration are skipped, and the line joins the drawn points on
            // either side of the gap.
            if (list.get(i).getDuration() >= 0) {

                int score = list.get(i).getSph();
                rect.left = yoffsleft + step * i;
                x1 = (int) (rect.left + step / 2);
                y1 = (int) (boxheight - score * ratio);

                if (i > 0 && x >= 0) {
                    paint.setColor(Color.parseColor(colordataline));
                    canvas.drawLine(x, y, x1, y1, paint);

                }
                x = x1;
                y = y1;
                // A 3 dp white dot under a 2 dp colored dot leaves a white ring around each point.
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawCircle(x1, y1, dp2px(3), paint);

                // Value bands are below 19, 19 to 49, 50 to 99, and 100 or more.
                if (score < 19) {
                    paint.setColor(Color.parseColor("#2ad888"));
                } else if (score <= 49) {
                    paint.setColor(Color.parseColor("#f4dd49"));
                } else if (score <= 99) {
                    paint.setColor(Color.parseColor("#E4b108"));
                } else if (score >= 100) {
                    paint.setColor(Color.parseColor("#ee6b4d"));
                }
                canvas.drawCircle(x1, y1, dp2px(2), paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for ACTION_DOWN makes Android deliver the following MOVE events here, so
        // dragging moves the selection.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();

                // Touches at or left of yoffsleft, where the columns start, past the width from the
                // last draw, or with no data are consumed without changing the selection.
                if (list != null && x > yoffsleft && x <= width) {
                    // At density 3 with step 143.1, a touch at x = 400 gives (400 - 78) / 143.1 =
                    // 2.25, which truncates to column 2; x equal to width gives list.size(), which
                    // is reported as -1.
                    int selectIndex1 = (int) ((x - yoffsleft) * 1.0f / step);
                    // Staying in the same column during a drag skips both the listener call and
                    // the redraw.
                    if (selectIndex == selectIndex1) {
                        return true;
                    }
                    selectIndex = selectIndex1;
                    if (selectIndex >= 0 && selectIndex < list.size()) {
                        if (onSelectItemIndex != null) {
                            onSelectItemIndex.selectitem(selectIndex, list.get(selectIndex));
                        }

                    } else if (onSelectItemIndex != null) {
                        onSelectItemIndex.selectitem(-1, null);
                    }
                    invalidate();
                } else {
                    return true;
                }
                break;
        }
        return true;
    }

    /**
     * Sets selectIndex and returns true on the first record date that equals the current date
     * string; otherwise returns false and leaves selectIndex as it was.
     */
    public boolean initDefautSelect() {
        if (type == WEEK) {
            String toyday = DateUtil.getCurrentDateyyyymmdd();
            for (int i = 0; i < list.size(); i++) {
                if (toyday.equals(list.get(i).getRecordDate())) {
                    selectIndex = i;
                    return true;
                }
            }

        } else if (type == YEAR) {
            String currentDateyyyymm = DateUtil.getCurrentDateyyyymm();
            for (int i = 0; i < list.size(); i++) {
                if (currentDateyyyymm.equals(list.get(i).getRecordDate())) {
                    selectIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In the week layout, date must be non-null because equals is called on it; the year layout
     * ignores date and uses the current month.
     */
    public boolean initDefautSelect(String date) {
        if (type == WEEK) {

            for (int i = 0; i < list.size(); i++) {
                if (date.equals(list.get(i).getRecordDate())) {
                    selectIndex = i;
                    return true;
                }
            }

        } else if (type == YEAR) {
            String currentDateyyyymm = DateUtil.getCurrentDateyyyymm();
            for (int i = 0; i < list.size(); i++) {
                if (currentDateyyyymm.equals(list.get(i).getRecordDate())) {
                    selectIndex = i;
                    return true;
                }
            }
        }
        return false;
    }


    private int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values.
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(int spValue) {
        // scaledDensity includes the user's font size setting, so text sized here follows it.
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 3;
    /**
     * DAY, and any value other than WEEK, MONTH or YEAR, draws no bottom labels.
     */
    private int type = WEEK;

    public void setMonthView(int type) {
        this.type = type;
    }

    /**
     * Returns the resource string for 1 to 7 and an empty string for other numbers; if the lookup
     * throws, for example because no view has been constructed and context is still null, it
     * returns null.
     */
    public static String getWeek(int week) {
        try {
            String dstr = "";
            switch (week) {
                case 1:
                    dstr = context.getResources().getString(R.string.week1);
                    break;
                case 2:
                    dstr = context.getResources().getString(R.string.week2);
                    break;
                case 3:
                    dstr = context.getResources().getString(R.string.week3);
                    break;
                case 4:
                    dstr = context.getResources().getString(R.string.week4);
                    break;
                case 5:
                    dstr = context.getResources().getString(R.string.week5);
                    break;
                case 6:
                    dstr = context.getResources().getString(R.string.week6);
                    break;
                case 7:
                    dstr = context.getResources().getString(R.string.week7);
                    break;
            }
            return dstr;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Receives pos -1 with null data when the list is empty or a touch falls outside the columns.
     */
    public interface onSelectItemIndex {
        void selectitem(int pos, Statistics data);
    }

    @Deprecated
    private void setData1() {
        Statistics data;
        if (type == WEEK) {
            list = new ArrayList<>();
            data = new Statistics();
            data.setSph(1541);
            list.add(data);

            data = new Statistics();
            data.setSph(5);
            list.add(data);
            data = new Statistics();
            data.setSph(6);
            list.add(data);

            data = new Statistics();
            data.setSph(9);
            list.add(data);

            data = new Statistics();
            data.setSph(7);
            list.add(data);


            data = new Statistics();
            data.setSph(5);
            list.add(data);

            data = new Statistics();
            data.setSph(4);
            list.add(data);
        } else if (type == YEAR) {
            list = new ArrayList<>();
            data = new Statistics();
            data.setSph(747);
            data.setRecordDate("2017-01-05");
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(6);
            list.add(data);
            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(8);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(9);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(2);
            list.add(data);


            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(7);
            list.add(data);


            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(6);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(3);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(1);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(2);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(6);
            list.add(data);

            data = new Statistics();
            data.setRecordDate("2017-01-05");
            data.setSph(4);
            list.add(data);
        }
    }
}
