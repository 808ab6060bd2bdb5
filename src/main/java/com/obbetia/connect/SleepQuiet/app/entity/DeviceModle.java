/*
 * Holds device settings as plain values. Two lookups turn 1-based delay settings into amounts from
 * fixed tables.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

import java.io.Serializable;

/**
 * 设备设置model
 */
public class DeviceModle implements Serializable{

    private int id;
    private int intensity;//音量
    private int sensitivity;//鼾声灵敏度
    private int delayTimes;
    private int[] delayMinsArray={0,15,30,45,60};
    private int delayMins;
    private int[] delayTimesArray={0,10,20,50,100};

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getDelayTimes() {
        return delayTimes;
    }
    /**
     * Maps a 1-based setting through delayTimesArray: 3 gives index 2, value 20. A setting of 0 or
     * above 5 throws ArrayIndexOutOfBoundsException, which is caught, so 0 is returned.
     */
    public int getDelayTimesValue(){
        try {
            return delayTimesArray[delayTimes-1];
        }catch (Exception e){

        }
        return 0;
    }
    public void setDelayTimes(int delayTimes) {
        this.delayTimes = delayTimes;
    }

    public int getDelayMins() {
        return delayMins;
    }
    /**
     * Does the same lookup in delayMinsArray: 2 gives 15, and 1 gives 0. Out-of-range settings
     * also give 0.
     */
    public int getDelayMinsValue(){
        try {
            return delayMinsArray[delayMins-1];
        }catch (Exception e){

        }
        return 0;
    }

    public void setDelayMins(int delayMins) {
        this.delayMins = delayMins;
    }
}
