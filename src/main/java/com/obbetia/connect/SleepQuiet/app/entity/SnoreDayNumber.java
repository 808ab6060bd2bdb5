/*
 * Holds one day's summary: a date string, an sph value, a count of signals, a flag read through
 * getIsDate, and the first and last database ids and minute numbers of its data.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class SnoreDayNumber {
    private String date;
    private int sph;
    private int signals;//数据有效行
    private boolean isDate;
    /**
     * Both ids start at 0 until set, as every other number here does by default.
     */
    private long firstId=0;//该数据在数据库的id
    private long lastId=0;
    private int firstMinute;//分钟编号
    private int lastMinute;//分钟编号

    /**
     * Sets only the date and the flag; all numeric fields keep their defaults.
     */
    public SnoreDayNumber(String date, boolean isDate) {
        this.date = date;
        this.isDate = isDate;
    }
    /**
     * Leaves date null and the flag false.
     */
    public SnoreDayNumber() {

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSph() {
        return sph;
    }

    public void setSph(int sph) {
        this.sph = sph;
    }

    public int getSignals() {
        return signals;
    }

    public void setSignals(int signals) {
        this.signals = signals;
    }

    public boolean getIsDate() {
        return isDate;
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
    }

    public long getFirstId() {
        return firstId;
    }

    public void setFirstId(long firstId) {
        this.firstId = firstId;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public int getFirstMinute() {
        return firstMinute;
    }

    public void setFirstMinute(int firstMinute) {
        this.firstMinute = firstMinute;
    }

    public int getLastMinute() {
        return lastMinute;
    }

    public void setLastMinute(int lastMinute) {
        this.lastMinute = lastMinute;
    }
}
