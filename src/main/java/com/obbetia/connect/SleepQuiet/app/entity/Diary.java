/*
 * Holds one diary entry's three choice groups as ints, plus a free comment and a record date
 * string. id has no accessors, so only reflective mapping such as ClassReflection's can fill it.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * One diary row; fields named as the diary columns. -1 means "not chosen", so a new entry leaves
 * unpicked groups unchecked.
 */
public class Diary {
    /**
     * ClassReflection leaves an id of 0 out of the insert values, so the table assigns one.
     */
    private int id;
    /**
     * ClassReflection treats -1 as an Integer and writes it as -1; only a null is skipped.
     */
    private int stress = -1;
    private int drinks = -1;
    private int illness = -1;
    private String comments;
    private String record_date;

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getDrinks() {
        return drinks;
    }

    public void setDrinks(int drinks) {
        this.drinks = drinks;
    }

    public int getIllness() {
        return illness;
    }

    public void setIllness(int illness) {
        this.illness = illness;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getRecord_date() {
        return record_date;
    }

    public void setRecord_date(String record_date) {
        this.record_date = record_date;
    }
}
