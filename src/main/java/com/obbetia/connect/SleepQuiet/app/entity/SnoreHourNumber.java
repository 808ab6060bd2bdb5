/*
 * Carries one hour's snore total together with its hour and date string.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * Snore sum of one hour of a night, for the day chart.
 */
public class SnoreHourNumber {
    private int snore;
    private int hour;
    private String date;
    /**
     * success can be set but has no getter, so it is never read back through this class.
     */
    private int success;

    public int getSnore() {
        return snore;
    }

    public void setSnore(int snore) {
        this.snore = snore;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
