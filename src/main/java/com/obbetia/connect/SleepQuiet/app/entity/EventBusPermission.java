package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * Posted when the permission asked with requestCode is granted.
 */
public class EventBusPermission {
    private int requestCode;

    public EventBusPermission(int requestCode) {
        this.requestCode = requestCode;
    }
}
