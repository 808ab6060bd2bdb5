/*
 * Groups SnoreDayNumber entries in a list, and keeps one entry separately as the max.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

import java.util.ArrayList;
import java.util.List;

public class SnoreDayNumberList {
    private SnoreDayNumber snoreDayNumberMax;
    private List<SnoreDayNumber> dayNumberList;

    public SnoreDayNumber getSnoreDayNumberMax() {
        return snoreDayNumberMax;
    }

    public void setSnoreDayNumberMax(SnoreDayNumber snoreDayNumberMax) {
        this.snoreDayNumberMax = snoreDayNumberMax;
    }

    public List<SnoreDayNumber> getDayNumberList() {
        return dayNumberList;
    }

    public void setDayNumberList(List<SnoreDayNumber> dayNumberList) {
        this.dayNumberList = dayNumberList;
    }

    /**
     * Creates the list on first use, so getDayNumberList returns null until this method or the
     * setter is called.
     */
    public void addDayNumberList(SnoreDayNumber snoreDayNumber){
        if (dayNumberList==null){
            dayNumberList=new ArrayList<>();
        }
        dayNumberList.add(snoreDayNumber);
    }

}
