/*
 * A flat holder for one row of exported sleep data. It has the date, record start and end, and a
 * duration as strings; snore and alarm counts per hour and per night; a rating; a float success
 * rate; the loudest snore; and stress level, alcoholic drinks and illness as ints. It has no
 * logic, and each field is read and written only through its own getter and setter. Unset ints and
 * the float read as 0, and unset strings read as null.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

public class ExportCSVObject {

    /**
     * Date, Duration and Rating start with a capital letter, so their setters assign the field
     * without this; the lower-case parameter does not shadow it.
     */
    private  String Date;
    private  String startofrecord;
    private  String endofrecord;
    private  String Duration;
    private int snoresperhour;
    private int snorespernight;
    private int alarmspernight;
    private int alarmsperhour;
    private int Rating;
    /**
     * This is the only floating-point value; every other number here is an int.
     */
    private float  successrate;
    private int loudestsnoreofthenight;
    private int stresslevel;
    private int alcoholicdrinks;
    private int illness;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStartofrecord() {
        return startofrecord;
    }

    public void setStartofrecord(String startofrecord) {
        this.startofrecord = startofrecord;
    }

    public String getEndofrecord() {
        return endofrecord;
    }

    public void setEndofrecord(String endofrecord) {
        this.endofrecord = endofrecord;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public int getSnoresperhour() {
        return snoresperhour;
    }

    public void setSnoresperhour(int snoresperhour) {
        this.snoresperhour = snoresperhour;
    }

    public int getAlarmsperhour() {
        return alarmsperhour;
    }

    public void setAlarmsperhour(int alarmsperhour) {
        this.alarmsperhour = alarmsperhour;
    }

    public int getRating() {
        return Rating;
    }

    public void setRating(int rating) {
        Rating = rating;
    }

    public int getSnorespernight() {
        return snorespernight;
    }

    public void setSnorespernight(int snorespernight) {
        this.snorespernight = snorespernight;
    }

    public float getSuccessrate() {
        return successrate;
    }

    public void setSuccessrate(float successrate) {
        this.successrate = successrate;
    }

    public int getLoudestsnoreofthenight() {
        return loudestsnoreofthenight;
    }

    public void setLoudestsnoreofthenight(int loudestsnoreofthenight) {
        this.loudestsnoreofthenight = loudestsnoreofthenight;
    }

    public int getStresslevel() {
        return stresslevel;
    }

    public void setStresslevel(int stresslevel) {
        this.stresslevel = stresslevel;
    }

    public int getAlcoholicdrinks() {
        return alcoholicdrinks;
    }

    public void setAlcoholicdrinks(int alcoholicdrinks) {
        this.alcoholicdrinks = alcoholicdrinks;
    }

    public int getIllness() {
        return illness;
    }

    public void setIllness(int illness) {
        this.illness = illness;
    }

    public int getAlarmspernight() {
        return alarmspernight;
    }

    public void setAlarmspernight(int alarmspernight) {
        this.alarmspernight = alarmspernight;
    }
}
