/*
 * Plain holder for a bound device's id, date, serial, MAC, name, firmware and hardware version
 * strings, a binding-update flag and an int product id, with no logic of its own. Every field
 * stays null, false or 0 until its setter runs.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

/**
 * The bound device as SharedPreferencesUtils keeps it.
 */
public class Deviceinfor {
    /**
     * These snake_case names already equal the column form that ClassReflection derives, because
     * that conversion only changes capital letters.
     */
    private String device_id;
    private String device_date;
    private String device_serial;
    private String mac;
    private String name;
    private String fwversion;
    private String hwversions;
    /**
     * A primitive, so a Deviceinfor whose flag was never set reads as false rather than null.
     */
    private boolean bindingUpdate;
    private int proId;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * device_date has a setter but no getter in this class.
     */
    public void setDevice_date(String device_date) {
        this.device_date = device_date;
    }

    public String getDevice_serial() {
        return device_serial;
    }

    public void setDevice_serial(String device_serial) {
        this.device_serial = device_serial;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFwversion() {
        return fwversion;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public String getHwversions() {
        return hwversions;
    }

    public void setHwversions(String hwversions) {
        this.hwversions = hwversions;
    }

    public boolean getBindingUpdate() {
        return bindingUpdate;
    }

    public void setBindingUpdate(boolean bindingUpdate) {
        this.bindingUpdate = bindingUpdate;
    }

    public int getProId() {
        return proId;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }
}
