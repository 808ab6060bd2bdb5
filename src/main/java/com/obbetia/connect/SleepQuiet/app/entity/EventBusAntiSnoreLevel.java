package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * A stimulus level such as "w06", written to the device as ASCII.
 */
public class EventBusAntiSnoreLevel {
    private String level;

    public EventBusAntiSnoreLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
