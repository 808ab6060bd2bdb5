/*
 * Pairs a row id with a minute; both fields have setters only.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class SnoreMinuteId {
    private int id;
    private int minute;

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
