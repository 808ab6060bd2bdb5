/*
 * Mutable record of one statistics entry: a date string, a length in minutes, start and end minute
 * values, a float rate and three integer counters, each with a getter and setter. DayFragment uses
 * the entry returned for a day. It shows its sph value only when the duration is at least 60.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class Statistics {
	
	private long id;
	  
	    private String recordDate;
	    
	    /**
	     * 這筆統計是多少分鐘
	     */
	    private int duration;
	    
	    private int startminute;
	    
	    private int endminute;

	    private float successrate;
	    
	    /**
	     * DayFragment shows this value as text and sorts it into four bands to choose a circle
	     * image.
	     */
	    private int sph;
	    
	    private int signalph;
	    
	    private int vox;
	    
	    /**
	     * Sets only the date and duration; every other field keeps its Java default of 0 (0.0f for
	     * successrate) until a setter runs.
	     */
	    public Statistics(String recordDate,int duration){
	    	this.recordDate=recordDate;
	    	this.duration=duration;
	    }
	    
	    /**
	     * Leaves recordDate null and every number zero, so callers fill the fields through the
	     * setters.
	     */
	    public Statistics() {
		}
	    
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getRecordDate() {
			return recordDate;
		}
		public void setRecordDate(String recordDate) {
			this.recordDate = recordDate;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getStartminute() {
			return startminute;
		}
		public void setStartminute(int startminute) {
			this.startminute = startminute;
		}
		public int getEndminute() {
			return endminute;
		}
		public void setEndminute(int endminute) {
			this.endminute = endminute;
		}
		public float getSuccessrate() {
			return successrate;
		}
		public void setSuccessrate(float successrate) {
			this.successrate = successrate;
		}
		public int getSph() {
			return sph;
		}
		public void setSph(int sph) {
			this.sph = sph;
		}
		public int getSignalph() {
			return signalph;
		}
		public void setSignalph(int signalph) {
			this.signalph = signalph;
		}
		
		public int getVox() {
			return vox;
		}

		public void setVox(int vox) {
			this.vox = vox;
		}
	
}
