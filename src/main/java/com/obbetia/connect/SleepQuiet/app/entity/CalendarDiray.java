/*
 * Pairs a flag for whether a day has a diary entry with an integer sph value, through plain
 * accessors.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class CalendarDiray {

    private boolean isDiary;

    private int sph;

    public boolean isDiary() {
        return isDiary;
    }

    public void setDiary(boolean diary) {
        isDiary = diary;
    }

    public int getSph() {
        return sph;
    }

    public void setSph(int sph) {
        this.sph = sph;
    }
}
