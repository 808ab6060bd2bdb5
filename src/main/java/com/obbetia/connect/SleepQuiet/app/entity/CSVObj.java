/*
 * Pairs one date string with an integer SPH value, through plain getters and setters.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class CSVObj {
    private String date;
    private int SPH;

    public int getSPH() {
        return SPH;
    }

    public void setSPH(int SPH) {
        this.SPH = SPH;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
