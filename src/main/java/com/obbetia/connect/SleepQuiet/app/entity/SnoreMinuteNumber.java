/*
 * Holds one minute's snore count with its hour, minute and date string. date and success can be
 * set but have no getters, so only snore, hour and minute can be read back through this class.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * Snore count of one minute, for the hour chart.
 */
public class SnoreMinuteNumber {
    private int snore;
    private int hour;
    private int minute;
    private String date;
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

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
