package com.obbetia.connect.SleepQuiet.app.db;

import android.content.Context;

import com.obbetia.connect.SleepQuiet.app.entity.SnoreDetails;
import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.snore.SleepAlgorithm;
import com.obbetia.connect.SleepQuiet.app.utils.ByteDataConvertUtil;
import com.obbetia.connect.SleepQuiet.app.utils.DateUtil;
import com.obbetia.connect.SleepQuiet.app.utils.FlyUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test data (a rule): nights stored through the app's DB classes the way BluetoothService's sync stores them. The
 * DB connection is a static field that outlives a test: dropped before and after, so each test has its own file.
 */
public final class Sessions extends ExternalResource {
	public Context context;

	@Override
	protected void before() {
		DatabaseHelper.db = null;
		context = RuntimeEnvironment.getApplication();
	}

	@Override
	protected void after() {
		DatabaseHelper.db = null;
	}

	/** yyyy-MM-dd of today minus daysAgo. */
	public static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		return DateUtil.toDateYYYYMMDD(c.getTime());
	}

	/**
	 * One night of the evening daysAgo days back: a snore_details row per snore (minute of day; under 720 is the
	 * next morning), each from its BCD time frame as saveSnore reads it, then the minute rows built as
	 * saveMinuteDate builds them, then the statistics row of the session. Returns the record date.
	 */
	public String night(int daysAgo, int start, int end, int sph, int... snores) {
		SnoreDetailsDB details = new SnoreDetailsDB(context);
		for (int m : snores) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, m < 720 ? 1 - daysAgo : -daysAgo);
			byte[] frame = {(byte) 0xA0, 0x24, 0x02, 0x00, bcd(c.get(Calendar.DATE)), bcd(m / 60), bcd(m % 60), 0x07};
			Date time = FlyUtil.convertDateByByte(frame);
			int minute = FlyUtil.getMinuteByDate(time);
			SnoreDetails row = new SnoreDetails();
			row.setRecordDate(DateUtil.toDateYYYYMMDD(minute < 720 ? DateUtil.dateAddDay(time, -1) : time));
			row.setMinute(minute);
			row.setDatadate(DateUtil.toDateYYYYMMDDhhmmss(time));
			row.setCmdstr(ByteDataConvertUtil.to16String(frame, 0, frame.length));
			row.setClientype(1);
			row.setStopLevel(3);
			row.setSound(60);
			details.saveSnoreDatetail(row);
		}
		String date = day(daysAgo);
		List<SnoreMinute> minutes = details.getSnoreMinuteList(date);
		new SleepAlgorithm().sleepAlgorithm(minutes);
		new SnoreMinuteDB(context).save(minutes);
		Statistics s = new Statistics(date, (end - start + 1440) % 1440);
		s.setStartminute(start);
		s.setEndminute(end);
		s.setSph(sph);
		s.setSignalph(sph + 1);
		s.setVox(70);
		s.setSuccessrate(0.5f);
		new StatisticsDB(context).saveStatistics(s);
		return date;
	}

	private static byte bcd(int v) {
		return (byte) (v / 10 * 16 + v % 10);
	}
}
