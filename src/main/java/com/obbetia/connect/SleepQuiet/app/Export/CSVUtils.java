/*
 * Writes nightly snore statistics to SleepQuiet.csv under a fixed export folder, as UTF-16 text
 * with a localized header row followed by one row per night. The context constructor sets the
 * folder, file name and header labels that both create methods read, while the string constructor
 * sets none of them. createCSVFileObject writes a single night and leaves per-hour values out for
 * recordings under an hour, while createCSVFileList writes one row per list element. Both blank
 * out entries stored as -1 and quiet peaks, overwrite the file on every call, and turn exceptions
 * inside the write into a false result.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.entity.ExportCSVObject;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class CSVUtils {

	private String fileName;

	private String filePath;

	/**
	 * Values are joined with this separator and never quoted, so a label or value that contains a
	 * comma adds a column to its row.
	 */
	private final String separator = ",";

	// 文件头
	private String[] mapHead;
	private Context mContext;

	private String fileabstoPath;

	public CSVUtils(Context context) {
		mContext = context;
		// Both create methods write to this same name, and the file is opened without append, so
		// each export replaces the previous one.
		fileName = "SleepQuiet.csv";
		filePath = FileUtils.getPath("/sleepquiet/csv");

		// The 14 labels fix the column order, and every row below keeps it: the Rating column gets
		// the snore colour grade and the snore-free proportion column gets the success rate.
		mapHead = new String[] { mContext.getString(R.string.Date),
				mContext.getString(R.string.Start_of_record),
				mContext.getString(R.string.End_of_record),
				mContext.getString(R.string.duration),
				mContext.getString(R.string.sph),
				mContext.getString(R.string.aph),
				mContext.getString(R.string.Rating),
				mContext.getString(R.string.snores_per_night),
				mContext.getString(R.string.alarms_per_night),
				mContext.getString(R.string.proportion_of_snore_free_time),
				mContext.getString(R.string.loudest_snore_of_the_night),
				mContext.getString(R.string.stress_level),
				mContext.getString(R.string.alcoholic_drinks),
				mContext.getString(R.string.illness_level)

		};

	}

	/**
	 * Sets only fileabstoPath, leaving mContext, mapHead and filePath null; createCSVFileList on
	 * such an instance returns false, because new File(null) throws inside its try.
	 */
	public CSVUtils(String fileabstoPath) {
		this.fileabstoPath = fileabstoPath;
	}

	/**
	 * 生成一个日的CSV文件
	 * 
	 * @param object
	 * @return false when the file could not be written
	 */
	public boolean createCSVFileObject(ExportCSVObject object) {
		// object must be non-null: getDate is called here, outside the try, so a null object
		// throws instead of returning false.
		DiaryDB diaryDB = new DiaryDB(mContext);
		diaryDB.getDiaryOfDay(object.getDate());

		BufferedWriter csvFileOutputStream = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File csvFile = new File(file, fileName);
			if (!csvFile.exists()) {
				csvFile.createNewFile();
			}
			System.out.println("csvFile：" + csvFile);
			// The FileOutputStream truncates any earlier export. Java's UTF-16 charset writes a
			// byte order mark first, and 1024 is the buffer size in chars.
			csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(csvFile), "utf-16"), 1024);
			System.out.println("csvFileOutputStream：" + csvFileOutputStream);
			// A comma follows every label except the last, so the header line has no trailing
			// separator.
			for (int i = 0; i < mapHead.length; i++) {
				if (i == mapHead.length - 1) {
					csvFileOutputStream.write(mapHead[i]);
				} else {
					csvFileOutputStream.write(mapHead[i] + separator);
				}
			}
			csvFileOutputStream.flush();
			// 写入文件内容
			if (object != null) {
				// These defaults stand when the stored value is missing, so the cell shows "-".
				String successrate = "-";
				String loudestsnoreofthenight = "-";
				int duration = 1;
				// Takes the hours before the first colon, so "07:30" gives 7; if parsing fails,
				// duration stays 1 and the per-hour values are still written.
				try {
					duration = Integer.parseInt((object.getDuration())
							.split(":")[0]);
				} catch (Exception e) {
				}

				String snoresperhour = "-";
				String alarmsperhour = "-";
				String SnoreGrade = "";
				// Under one hour, for example "00:45" giving 0, the per-hour columns stay "-" and
				// the rating stays empty.
				if (duration >= 1) {
					int snoresperhour1 = object.getSnoresperhour();
					int alarmsperhour1 = object.getAlarmsperhour();
					// 打鼾次数
					snoresperhour = snoresperhour1 + "";
					// 报警次数
					alarmsperhour = alarmsperhour1 + "";

					// The grade bands on snores per hour are 0 to 19 green, 20 to 49 yellow, 50 to
					// 99 orange and 100 or more red; a negative count also falls into green.
					if (snoresperhour1 <= 19) {
						SnoreGrade = mContext.getResources()
								.getString(R.string.green);
					} else if (snoresperhour1 <= 49) {
						SnoreGrade = mContext.getResources()
								.getString(R.string.yellow);
					} else if (snoresperhour1 <= 99) {
						SnoreGrade = mContext.getResources()
								.getString(R.string.orange);
					} else if (snoresperhour1 >= 100) {
						SnoreGrade = mContext.getResources()
								.getString(R.string.red);
					}

				}
				String Stresslevel = "";
				String alcoholic_drinks = "";
				String daytime_sickness = "";
				// -1 marks a missing rate; otherwise the value is scaled by 100 and cut to an int,
				// so 0.857 would give "85%".
				if (!(object.getSuccessrate() == -1)) {
					successrate = (int) (object.getSuccessrate() * 100) + "%";
				}
				// 最大噪音值
				if (object.getLoudestsnoreofthenight() <= 45) {
					// Peaks of 45 or below are written as "-"; above that the number gets a "db"
					// suffix, so 62 becomes "62db".
					loudestsnoreofthenight = "-";
				} else {
					loudestsnoreofthenight = object.getLoudestsnoreofthenight()
							+ "db";
				}

				// Stress, drinks and illness use -1 for "not entered", and such entries are
				// written as empty cells.
				if (!(object.getStresslevel() == -1)) {
					Stresslevel = object.getStresslevel() + "";
				}
				if (!(object.getAlcoholicdrinks() == -1)) {
					alcoholic_drinks = object.getAlcoholicdrinks() + "";
				}
				if (!(object.getIllness() == -1)) {
					daytime_sickness = object.getIllness() + "";
				}

				// The leading newline ends the header line; the 14 fields follow the mapHead
				// order.
				csvFileOutputStream.write("\n" + object.getDate() + separator
						+ object.getStartofrecord() + separator
						+ object.getEndofrecord() + separator
						+ object.getDuration() + separator + snoresperhour
						+ separator + alarmsperhour + separator + SnoreGrade
						+ separator + object.getSnorespernight() + separator
						+ object.getAlarmspernight() + separator + successrate
						+ separator + loudestsnoreofthenight + separator
						+ Stresslevel + separator + alcoholic_drinks
						+ separator + daytime_sickness);
				csvFileOutputStream.flush();
			}
			// Reached only when every write succeeded; an exception anywhere in the try skips this
			// and ends at the false return below.
			return true;
		} catch (Exception e) {
		} finally {
			// Closing runs on both paths and releases the file; a failure while closing is ignored
			// and does not change the result.
			try {
				if (csvFileOutputStream != null)
					csvFileOutputStream.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 生成为CSV文件
	 * 
	 * @param exportCSVobj
	 *            源数据List
	 * @return false when the file could not be written
	 */
	public boolean createCSVFileList(List<ExportCSVObject> exportCSVobj) {

		BufferedWriter csvFileOutputStream = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File csvFile = new File(file, fileName);
			if (!csvFile.exists()) {
				csvFile.createNewFile();
			}
			System.out.println("csvFile：" + csvFile);
			// Same folder, name and encoding as the single-night export, so the two overwrite each
			// other's output.
			csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(csvFile), "UTF-16"), 1024);
			System.out.println("csvFileOutputStream：" + csvFileOutputStream);
			// 写入文件头部
			for (int i = 0; i < mapHead.length; i++) {
				if (i == mapHead.length - 1) {
					csvFileOutputStream.write(mapHead[i]);
				} else {
					csvFileOutputStream.write(mapHead[i] + separator);
				}
			}
			csvFileOutputStream.flush();
			// 写入文件内容
			if (exportCSVobj != null) {
				// newLine writes the platform line separator before the null check, so a null
				// element still leaves an empty line.
				for (int j = 0; j < exportCSVobj.size(); j++) {
					csvFileOutputStream.newLine();
					ExportCSVObject object = exportCSVobj.get(j);
					if (object != null) {

						// Here a missing rate reads "- %", and unlike the single-night export,
						// per-hour values and the rating are written without any duration check.
						String successrate = "- %";
						String loudestsnoreofthenight = "-";
						if (!(object.getSuccessrate() == -1)) {
							successrate = (int) (object.getSuccessrate() * 100)
									+ "%";
						}
						if (object.getLoudestsnoreofthenight() <= 45) {
							loudestsnoreofthenight = "-";
						} else {
							loudestsnoreofthenight = object
									.getLoudestsnoreofthenight() + "db";
						}
						String Stresslevel = "";
						String alcoholic_drinks = "";
						String daytime_sickness = "";
						if (!(object.getStresslevel() == -1)) {
							Stresslevel = object.getStresslevel() + "";
						}
						if (!(object.getAlcoholicdrinks() == -1)) {
							alcoholic_drinks = object.getAlcoholicdrinks() + "";
						}
						if (!(object.getIllness() == -1)) {
							daytime_sickness = object.getIllness() + "";
						}
						// 打鼾评定颜色状态获得
						String SnoreGrade = "";
						if (object.getSnoresperhour() <= 19) {
							SnoreGrade = mContext.getResources().getString(
									R.string.green);
						} else if (object.getSnoresperhour() <= 49) {
							SnoreGrade = mContext.getResources().getString(
									R.string.yellow);
						} else if (object.getSnoresperhour() <= 99) {
							SnoreGrade = mContext.getResources().getString(
									R.string.orange);
						} else if (object.getSnoresperhour() >= 100) {
							SnoreGrade = mContext.getResources().getString(
									R.string.red);
						}
						csvFileOutputStream.write(object.getDate() + separator
								+ object.getStartofrecord() + separator
								+ object.getEndofrecord() + separator
								+ object.getDuration() + separator
								+ object.getSnoresperhour() + separator
								+ object.getAlarmsperhour() + separator
								+ SnoreGrade + separator
								+ object.getSnorespernight() + separator
								+ object.getAlarmspernight() + separator
								+ successrate + separator
								+ loudestsnoreofthenight + separator
								+ Stresslevel + separator + alcoholic_drinks
								+ separator + daytime_sickness);
					}
					csvFileOutputStream.flush();
				}
				// 关闭写入流
				csvFileOutputStream.close();
			}
			// A null list still gives a header-only file and true; the close in finally has no
			// further effect once the stream is closed.
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (csvFileOutputStream != null)
					csvFileOutputStream.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

}
