/*
 * Fills a day-report layout for one date with diary levels, nightly statistics and a chart of
 * snores per hour, then returns the host ViewGroup that the layout was added to. CreateView
 * creates the two database helpers on first use and calls initView, which inflates the layout and
 * attaches it to the host. It then writes every widget from the Diary, the Statistics and the
 * helpers' queries. The date string must be at least ten characters long: its first seven
 * characters go to the month formatter, and characters 8–9 become the day text.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.db.SnoreMinuteDB;
import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreHourNumber;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.graphical.Tools;
import com.obbetia.connect.SleepQuiet.app.view.ChartViewDayPDF;

import java.text.DecimalFormat;
import java.util.List;

public class DayView {
	private Context mContext;
	private View view;
	private ViewGroup layout;
	private TextView textDate, textTime, textRecortime, textDuration,
			textSuccessRato, textSpn, textAph, textDb, textDbHint, textSPH;
	private ImageView imagStress, imagAloc, imagIll, imagSnore;
	private SnoreMinuteDB snoreMinuteDB;
	private DiaryDB diaryDB;
	private ChartViewDayPDF chartViewDay;

	public DayView(Context mContext, ViewGroup layout) {
		this.mContext = mContext;
		this.layout = layout;
	}

	/**
	 * Looks up every widget the report writes to and adds the inflated tree to the host. Because
	 * of this, later CreateView calls only rewrite widgets that already exist.
	 */
	private void initView() {
		// Inflates again when nothing has been inflated yet, or when the host has been emptied
		// (for example by removeAllViews). Otherwise the existing children are reused, so repeated
		// calls don't stack copies of the report.
		if (view == null || layout.getChildCount() == 0) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.exportpdfday, null);
			
			chartViewDay = (ChartViewDayPDF) view.findViewById(R.id.chart1);
			textDate = (TextView) view.findViewById(R.id.textViewdate);
			
			textTime = (TextView) view.findViewById(R.id.texttime);
			textSuccessRato = (TextView) view.findViewById(R.id.editTextsucc);
			textRecortime = (TextView) view
					.findViewById(R.id.editTextrecordtime);
			textDuration = (TextView) view.findViewById(R.id.editTextduration);
			textSpn = (TextView) view.findViewById(R.id.editTextspn);
			
			textAph = (TextView) view.findViewById(R.id.editTextaph);
			textDb = (TextView) view.findViewById(R.id.editTextdb);
			textDbHint = (TextView) view.findViewById(R.id.TextViewDbHint);
			textSPH = (TextView) view.findViewById(R.id.textViewsph);
			imagStress = (ImageView) view.findViewById(R.id.editTextstr);
			
			imagAloc = (ImageView) view.findViewById(R.id.editTextalc);
			imagSnore = (ImageView) view.findViewById(R.id.imageView7);
			imagIll = (ImageView) view.findViewById(R.id.editTextill);
			
			layout.addView(view);
		}
	}
	
	/**
	 * Builds the whole report for one night and returns the host layout, not the inflated child.
	 */
	public View CreateView(String selected_date, Statistics statistics) {
		
		// The helpers are kept for the life of this object, so they are created only on the first
		// call.
		if (snoreMinuteDB == null)
			snoreMinuteDB = new SnoreMinuteDB(mContext);
		if (diaryDB == null)
			diaryDB = new DiaryDB(mContext);

		
		initView();

		Diary diary = diaryDB.getDiaryOfDay(selected_date);
		// With no diary entry for the date, the three level icons keep whatever they showed from
		// the layout or from an earlier call.
		if (diary != null) {

			int status = diary.getStress();

			// Levels 1–3 pick the matching icon; 0, negative or larger values fall to level_0. The
			// drinks and illness switches below follow the same mapping.
			switch (status) {
			case 1:
				imagStress.setImageResource(R.drawable.level_1);
				break;
			case 2:
				imagStress.setImageResource(R.drawable.level_2);
				break;
			case 3:
				imagStress.setImageResource(R.drawable.level_3);
				break;
			default:
				imagStress.setImageResource(R.drawable.level_0);
				break;
			}

			status = diary.getDrinks();
			switch (status) {
			case 1:
				imagAloc.setImageResource(R.drawable.level_1);
				break;
			case 2:
				imagAloc.setImageResource(R.drawable.level_2);
				break;
			case 3:
				imagAloc.setImageResource(R.drawable.level_3);
				break;
			default:
				imagAloc.setImageResource(R.drawable.level_0);
				break;
			}

			status = diary.getIllness();
			switch (status) {
			case 1:
				imagIll.setImageResource(R.drawable.level_1);
				break;
			case 2:
				imagIll.setImageResource(R.drawable.level_2);
				break;
			case 3:
				imagIll.setImageResource(R.drawable.level_3);
				break;
			default:
				imagIll.setImageResource(R.drawable.level_0);
				break;
			}
		}

		// Without statistics only the date and a few placeholders are set. Recording time,
		// duration, snore count, the signals-per-hour field, the level icons and the chart keep
		// their earlier contents.
		if (statistics == null) {
			String month = Tools.DateFormatMonthName2(mContext, selected_date
					.substring(0, 7));
			String dayOfTheWeek = Tools.DateFormatWeekName(mContext,
					selected_date);
			String day = selected_date.substring(8, 10);
			textDate.setText(dayOfTheWeek + "," + month + " " + day);
			textSuccessRato.setText("- %");
			textDbHint.setText("");
			textDb.setText("-");
			textSPH.setText("-");
			textTime.setText("00:00 - 00:00");
			return layout;
		}
		// -1 marks a night with no success rate. Otherwise the fraction is scaled and truncated,
		// e.g. 0.876 gives 87 %.
		if (statistics.getSuccessrate() == -1) {
			textSuccessRato.setText("- %");
			textDbHint.setText("");
			textDb.setText("-");
		}

		else {
			int rate = (int) (statistics.getSuccessrate() * 100f);
			textSuccessRato.setText(rate + " %");
		}

		String month = Tools.DateFormatMonthName2(mContext, selected_date
				.substring(0, 7));
		String dayOfTheWeek = Tools.DateFormatWeekName(mContext, selected_date);
		String day = selected_date.substring(8, 10);
		textDate.setText(dayOfTheWeek + "," + month + " " + day);

		// Nights shorter than 60 minutes show dashes for both per-hour values.
		if (statistics.getDuration() < 60) {
			textSPH.setText("-");
			textAph.setText("-");
		} else {
			textSPH.setText("" + statistics.getSph());
			textAph.setText("" + statistics.getSignalph());
		}

		SnoreMinuteDB snoreminuteDB = new SnoreMinuteDB(mContext);
		int numbers = snoreminuteDB.getSnoreNightNumber(statistics);
		textSpn.setText("" + numbers);

		// Start and end are minutes counted from midnight, split into hours and minutes. For
		// example, 1395 gives 23 and 15, and the "00" pattern pads single digits, so 5 becomes
		// "05".
		int hourstart = statistics.getStartminute() / 60;
		int minutesstart = statistics.getStartminute() % 60;
		int hourend = statistics.getEndminute() / 60;
		int minuteend = statistics.getEndminute() % 60;

		DecimalFormat df = new DecimalFormat("00");
		textRecortime.setText(df.format(hourstart) + ":"
				+ df.format(minutesstart) + " - " + df.format(hourend) + ":"
				+ df.format(minuteend));


		// The header time mirrors the recording range just built.
		textTime.setText(textRecortime.getText());

		// The duration is split the same way, e.g. 95 minutes gives 01:35.
		int minutes = statistics.getDuration();

		hourstart = minutes / 60;
		minutesstart = minutes % 60;
		textDuration.setText(df.format(hourstart) + ":"
				+ df.format(minutesstart));
		
		int vox = statistics.getVox();
		
		// The hint always comes from getSound. The number is shown only above 45, so exactly 45
		// shows the sound45 hint with "-" as the value.
		if (vox > 45) {
			textDbHint.setText(getSound(vox));
			textDb.setText(vox + "db");
		} else {
			textDbHint.setText(getSound(vox));
			textDb.setText("-");
		}

		int sph = statistics.getSph();

		// Bands for the snore icon: up to 19 green (including negatives), 20–49 yellow, 50–99
		// orange, 100 and above red.
		if (sph <= 19) {
			imagSnore.setImageResource(R.drawable.snores_green);
		} else if (sph <= 49) {
			imagSnore.setImageResource(R.drawable.snores_yellow);
			
		} else if (sph <= 99) {
			imagSnore.setImageResource(R.drawable.snores_orange);
			
		} else {
			imagSnore.setImageResource(R.drawable.snores_red);
		}

		SnoreMinuteDB snoreMinuteDB = new SnoreMinuteDB(mContext);
		List<SnoreHourNumber> chartDatas = snoreMinuteDB.getSnoreHourNumber(statistics);
		chartViewDay.setData(chartDatas);
		return layout;
	}

	/**
	 * Walks the thresholds from highest to lowest and returns the first match, e.g. 72 gives
	 * sound65. Values of 0 and below give sound0.
	 */
	public String getSound(int sound) {
		if (sound >=175) return mContext.getResources().getString(R.string.sound175);
		if (sound >=165) return mContext.getResources().getString(R.string.sound165);
		if (sound >= 155) return mContext.getResources().getString(R.string.sound155);
		if (sound >= 145) return mContext.getResources().getString(R.string.sound145);
		if (sound >= 135) return mContext.getResources().getString(R.string.sound135);
		if (sound >= 125) return mContext.getResources().getString(R.string.sound125);
		if (sound >= 115) return mContext.getResources().getString(R.string.sound115);
		if (sound >= 105) return mContext.getResources().getString(R.string.sound105);
		if (sound >= 95) return mContext.getResources().getString(R.string.sound95);
		if (sound >= 85) return mContext.getResources().getString(R.string.sound85);
		if (sound >= 75) return mContext.getResources().getString(R.string.sound75);
		if (sound >= 65) return mContext.getResources().getString(R.string.sound65);
		if (sound >= 55) return mContext.getResources().getString(R.string.sound55);
		if (sound >= 45) return mContext.getResources().getString(R.string.sound45);
		if (sound >= 35) return mContext.getResources().getString(R.string.sound35);
		if (sound >= 25) return mContext.getResources().getString(R.string.sound25);
		if (sound >= 15) return mContext.getResources().getString(R.string.sound15);
		if (sound >= 1) return mContext.getResources().getString(R.string.sound1);
		if (sound == 0) return mContext.getResources().getString(R.string.sound0);
		return mContext.getResources().getString(R.string.sound0);
	}
}
