/*
 * Event object that carries one int index, set in the constructor or through setIndex. The public
 * constants name the values a receiver can compare against. They fall in separate ranges (0 to 13,
 * 22, 100 to 104 and 200), so the index is a code, not a list position. The class only stores the
 * value and never checks it against the constants.
 */
package com.obbetia.connect.SleepQuiet.app.eventbusentity;

public class MainEvent {
	public MainEvent(int index) {
		super();
		this.index=index;
	}
	private int index;
	
	public static final int SnoreStatistics=0;//0是	打开鼾声统计,
	public static final int GraphicalView=1;
	public static final int Calendar=2;
	public static final int Export=3;
	public static final int Settings=4;
	public static final int MyDevice=5;
	public static final int Extras=6;
	public static final int REFERENCEVALUES =7;
	public static final int TUTORIAL =8;
	public static final int CONTACT =9;
	public static final int FAQ =10;
	public static final int RATETHEAPP =11;
	public static final int LEGALNOTICE =12;
	public static final int SENDFEEDBACK =13;
    public static final int MyDiary=200;
	
	/**
	 * All constants across the groups are distinct, so a single switch on getIndex can tell every
	 * one apart.
	 */
	public static final int Welcome=100;
	public static final int SearchDevices=101;
	public static final int StopperWearFragment=102;
	public static final int StopperTimingFragment=103;
	public static final int StopperAntiSnoreTestFragment=104;

    public static final int SnoreInforStatistics = 22;


	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	

}
