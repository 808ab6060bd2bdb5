/*
 * Builds the day export screen and runs the export. getView inflates the layout, places an
 * ExportDayCalendar whose taps store the picked day through onItemClick, and wires two buttons; it
 * has to run before any click, since it sets layout. button6 sends a log. button5, once a day is
 * picked, shows a waiting dialog and builds that day's view on the calling thread. A new thread
 * then gathers the day's export record, writes the CSV, saves the view as an image, makes a PDF
 * and sends an email before dismissing the dialog.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.db.StatisticsDB;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.view.ExportDayCalendar;

import java.util.Calendar;

public class DayFragment implements ExportDayCalendar.onCalendarItemClickListener, android.view.View.OnClickListener {

    ViewGroup layout;
    private Context mContext;
    private ExportDayCalendar myCalendar;
    private DayView pdfDayView;
    /**
     * This is the last day picked on the calendar; button5 does nothing while it is null or empty.
     */
    private String date;
    private View view;
    /**
     * Created on the first export and reused afterwards; the background thread dismisses it when
     * the export ends.
     */
    private DialogAutoSyncData waitingDialog;

    public DayFragment(Context context) {
        mContext = context;
    }

    public View getView() {
        long startTime = System.currentTimeMillis();

        view = LayoutInflater.from(mContext).inflate(R.layout.exportfragment, null);

        LinearLayout calendarlayout = (LinearLayout) view.findViewById(R.id.calendarlayout);
        view.findViewById(R.id.button5).setOnClickListener(this);
        view.findViewById(R.id.button6).setOnClickListener(this);
        layout = (ViewGroup) view.findViewById(R.id.pdflayout);
        // 显示日历；
        Calendar calendar = Calendar.getInstance();
        // The fragment passes itself in, so day taps reach onItemClick.
        myCalendar = new ExportDayCalendar(mContext, this);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.radiogroup1);

        calendarlayout.addView(myCalendar.getView());

        pdfDayView = new DayView(mContext, layout);

        return view;
    }

    @Override
    public void onItemClick(String day) {
        date = day;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button6:
                try {
                    // Failures while sending the log are swallowed, so the tap then has no visible
                    // effect.
                    Utils.sendLog(mContext);
                } catch (Exception e) {
                }
                break;
            case R.id.button5:
                if (TextUtils.isEmpty(date)) {
                    return;
                }
                showWaitingDialog();

                // Read on the calling thread so that it can feed both the view built here and,
                // through max, the per-night counts in the background.
                Statistics maxstatistics = new StatisticsDB(mContext).getStatisticsMaxDay(date);

                // The view for the image is built here, on the calling thread, before the
                // background work begins, in place of the one an earlier export left.
                layout.removeAllViews();
                DayView pdfDayView = new DayView(mContext, layout);
                final View daypdfview = pdfDayView.CreateView(date, maxstatistics);
                // A final copy so that the anonymous Runnable can capture it.
                final Statistics max = maxstatistics;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Pauses half a second before the database reads; an interrupt is only
                            // logged and the export goes on.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        ExportCSVObject object = new StatisticsDB(mContext).getExportCSVobj1(date);
                        ExportCSVObject export = new StatisticsDB(mContext).getExportCSVobj(object, date);
                        SnoreMinuteDB snoreMinuteDB = new SnoreMinuteDB(mContext);
                        int allsnore = 0;
                        // Per-night snore and alarm counts come from the minute records for max;
                        // when max is null, the export keeps whatever getExportCSVobj put there.
                        if (max != null) {
                            allsnore = snoreMinuteDB.getSnoreNightNumber(max);
                            // 提取报警次数
                            int singals = snoreMinuteDB.getSingnalsNightNumber(max);
                            export.setAlarmspernight(singals);
                            export.setSnorespernight(allsnore);
                        }
                        CSVUtils csvutiles = new CSVUtils(mContext);

                        // Nothing is shared when the CSV could not be written.
                        if (!csvutiles.createCSVFileObject(export)) {
                            waitingDialog.dismiss();
                            return;
                        }
                        // Runs only after the CSV was written: the captured view is saved as an
                        // image, then the PDF is made and the email step runs, in that order.
                        new Utils().saveBitme(daypdfview);
                        PDFUtils pdfutils = new PDFUtils(mContext);
                        pdfutils.createImagePdf();
                        Utils.sendEmail(mContext);

                        waitingDialog.dismiss();
                    }
                }).start();

                break;

            default:
                break;
        }

    }

    /**
     * @Description: 提示读取数据
     */
    private void showWaitingDialog() {
        // There is one dialog per fragment, created lazily; the isShowing check keeps repeated
        // taps from showing it twice.
        if (waitingDialog == null) {
            waitingDialog = new DialogAutoSyncData(mContext);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }
}
