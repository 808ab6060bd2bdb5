/*
 * Turns per-minute motion records into sleep-mode scores. sleepAlgorithm chains two passes.
 * sleepMinuteModeLuo writes a log-scaled activity score into each minute in place, adding half of
 * the previous minute's score. sleepMinuteModeAvg then smooths those scores over four neighbours
 * on each side, rescales them and returns clones. The other private passes score minutes with
 * SumUtil windows and fixed gyroscope and count thresholds.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import com.obbetia.connect.SleepQuiet.app.entity.SnoreMinute;

import java.util.ArrayList;
import java.util.List;

public class SleepAlgorithm {
	//定义2,3,4级指标阈值
	private final static int SPM2 = 6,
			SPM3= 5,SPM4= 3;
    private final static  int S2G = 100, S3G = 80, S4G = 30,REVIVE_GSENSOR = 150;


    /**
     * 睡眠动态数据预处理
     */
    public List<SnoreMinute> sleepAlgorithm(List<SnoreMinute> list)
    {
	   // Luo must run first, since Avg reads its scores; the caller's list keeps the Luo scores,
	   // while the returned list holds the averaged clones.
	   return	sleepMinuteModeAvg(sleepMinuteModeLuo(list));
    }

	/**
	 * 
	 * @param list
	 *            分钟对应的陀螺仪和计数记录
	 * @return 根据vga均值算出分钟的睡眠活动状态
	 */
	private List<SnoreMinute> sleepMinuteMode(List<SnoreMinute> list) {
		SumUtil sumUtil = new SumUtil(15);
		for (SnoreMinute minute : list) {
			int anitCount = minute.getAnitCount() == 0 ? 1 : minute
					.getAnitCount();
			float t = 1f;
			if (minute.getPosture() == 7) {
				t=1.2f;

			}
			int value = (int)(t*minute.getGsensorMax()/ anitCount);
			sumUtil.add(value);
			// Over a 15-minute window, an average of 60 gives 2 * (log4(64) - 3) = 0.
			minute.setSleepMode((float)((Math.log(sumUtil.getVgaValue() + 4)/Math.log(4)- 3 ) *2));
		}
		return list;
	}
    /**
     * 算法2
     * @param list
     * @return
     */
    private List<SnoreMinute> sleepMinuteModeLuo(List<SnoreMinute> list) {
        int lenList = list.size();
        for (int i = 0; i < lenList; i++)
        {
           SnoreMinute minute = list.get(i);
            //姿势、平均陀螺仪值和计数求和
            int posture = minute.getPosture() == 7 ? 1 * 5 : 0;
            double value = posture + minute.getGsensorSum()/
                    (minute.getAnitCount() == 0 ? 1 : minute.getAnitCount())
                    + minute.getAnitCount()/5;
            // A raw value of 24 gives log5(25) - 2 = 0; 124 gives 1.
            value = Math.log(value + 1)/ Math.log(5) - 2;

            // The previous minute already holds its rounded score from this loop, so half of it is
            // added and activity decays over later minutes. The first minute is scaled by 1.5
            // instead, so 1 becomes 1.5, which Math.rint rounds half to even, to 2.
            if(i>0)
            {
                value += list.get(i - 1).getSleepMode() / 2;
            }
            else
            {
                value *=1.5;
            }
            minute.setSleepMode((int)Math.rint(value));
        }
        return list;
    }

    /**
     * 算法2的加权平均值
     * @param
     * @return
     */
    private List<SnoreMinute> sleepMinuteModeAvg(List<SnoreMinute> list)
    {
        List<SnoreMinute> result = new ArrayList<>();
        int lenList = list.size();
        for (int i = 0; i < lenList; i++) {
            SnoreMinute minute = list.get(i);
            float value = minute.getSleepMode();
            int spm = 1;
            int pre, next;
            boolean isEnd = false;
            // spm doubles each step, weighting neighbours 1, 2, 3 and 4 minutes away by 1/2, 1/4,
            // 1/8 and 1/16.
            for (int j = 1; j < 5; j++) {
                spm *= 2;
                pre = i - j;
                next = i + j;
                if (pre >= 0)
                {
                    value += list.get(pre).getSleepMode() / spm;
                }
                else if (j == 1)
                {
                    isEnd = true;
                }

                if (next < lenList)
                {
                    value += list.get(next).getSleepMode() / spm;
                }
                else if (j == 1)
                {
                    isEnd = true;
                }
            }
            // isEnd is true for the first and the last minute, which have neighbours on one side
            // only (weights adding up to about 2, against about 3 elsewhere); they are divided by 2.
            value/=(isEnd?2f:3f);
            // value + 4 under a base-1.4 log, minus 4, turns 0 into about 0.12. Shifting by one
            // half before Math.rint pushes non-zero results away from zero, so 0.12 becomes 1 and
            // -0.3 becomes -1.
            value = (float) (Math.log(value + 4) / Math.log(1.4)) - 4;
            value = (float)Math.rint(value>0?(value+1/2f):(value-1/2f));
            SnoreMinute snore = minute.clone();
            snore.setSleepMode(value);
            result.add(snore);
        }
        return result;
    }

	
	/**
	 * @param list
	 *            一天的分钟睡眠数据（包含陀螺仪）
	 * @return 按最近5分钟陀螺仪和值标记活动状态后的列表
	 */
	private List<SnoreMinute> gsensorSum5MaxActiveState(List<SnoreMinute> list) {
		int size = list.size();
		int value = 0;
		for (int i = 0; i < size; i++) {
			SnoreMinute minute = list.get(i);
			if (i < 5) {
				value += minute.getGsensorMax();
				minute.setGsensorMax(5 / (i + 1) * value);
			} else {
				value += minute.getGsensorMax()
						- list.get(i - 5).getGsensorMax();
			}

			int current = value;
			if (minute.getPosture() == 7) {
				current = (int) (value * 1.5);
			}

			//大于规定值或前5分钟，活动状态
			if (current > REVIVE_GSENSOR ||i<5) {
				minute.setSleepMode(1);
			}
			//否则静止
			else {
				minute.setSleepMode(0);
			}
			minute.setGsensorMax(current);
			System.out.println(minute.getMinute() + "----" + minute.getSleepMode());
		}

		return list;
	}

	/**
	 * @param list
	 *            含有活动状态的分钟数据
	 * @return 对睡眠状态用阈值进行修改
	 */
	private List<SnoreMinute> sleepStateBygsensorSpm(List<SnoreMinute> list) {
		// Lists shorter than 30 minutes are returned unchanged.
		if (list != null && list.size() >= 30) {
			int sizeHalfHour = list.size();

			SumUtil speedHandlerS2 = new SumUtil(10);

			SumUtil speedHandlerS3 = new SumUtil(10);

			SumUtil senseHandlerS4 = new SumUtil(10);

			int spm = 0;
			float basic = 1f;
			for (int i = 0; i < sizeHalfHour; i++) {
				SnoreMinute minute = list.get(i);
				if (i == 0) {
					for (int j = 0; j < 6; j++) {
						spm += list.get(j).getSleepMode();
					}
				} else if (i < sizeHalfHour - 6) {
					spm += list.get(i + 5).getSleepMode();
				}
				// spm holds the incoming modes of this minute and the next five, shrinking near
				// the end. A still minute becomes 0 only when the previous base result was not 1
				// and the activity ahead sums above 0; otherwise a still minute gives -1 and an
				// active one gives 1.
				if (minute.getSleepMode() != 0 || basic == 1 || spm <= 0) {
					if(minute.getSleepMode() == 0)
						basic = -1;
					else
					basic = 1;
				} else {
					basic = 0;
				}
				spm -= minute.getSleepMode();
				minute.setSleepMode(basic);
				speedHandlerS2.add((int) basic);
				// Each window sees only values no lower than the level before, so the sum reaches
				// -10, -20 or -30 only after ten straight minutes at -1, -2 or -3. Each level also
				// needs the minute to be under its own gyroscope and count limits.
				if (minute.getGsensorMax() < S2G && minute.getAnitCount() < SPM2
						&& speedHandlerS2.getSumValue() == -10) {
					//轻睡眠
					minute.setSleepMode(-2);
				}

				speedHandlerS3.add((int) minute.getSleepMode());
				if (minute.getGsensorMax() < S3G && minute.getAnitCount() < SPM3
						&& speedHandlerS3.getSumValue() == -20) {
					minute.setSleepMode(-3);
				}

				senseHandlerS4.add((int) minute.getSleepMode());
				if (minute.getGsensorMax() < S4G && minute.getAnitCount() < SPM4
						&& senseHandlerS4.getSumValue() == -30) {
					//深睡眠
					minute.setSleepMode(-4);
				}
				System.out.println("s3:" + minute.getSleepMode());
			}
		}
		return list;
	}



}
