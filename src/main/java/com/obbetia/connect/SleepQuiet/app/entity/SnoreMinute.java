package com.obbetia.connect.SleepQuiet.app.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a primitive, a String or a Date, and Java can serialize all of these, so the
 * whole object can be written without custom code.
 */
public class SnoreMinute implements Serializable,Cloneable {
    private int id;
    private int userid;
    private String recordDate;//记录开始时间 年月日时分秒
    private String datadate;//服务器端返回数据 日期

    private int minute;//打鼾的分钟编号
    private int gsensorMax;//次属性为手机本身的Posture值
    private int gsensorSum;//次属性为手机本身的Posture值
    private int anitCount;//反击次数


    private int posture;//姿态值
    private float sleepMode;

    private int failureCount;//无信号持续的分钟
    private int nosignlas;//最后一次计算到无信号的时间（分钟编号）

    private int voxAvg;//声音平均值
    private int upFlag;//上传服务器标志
    private Date addDate;//添加时间

    /**
     * Makes a shallow copy with Object.clone. Primitives are duplicated, but the copy shares the
     * same String and Date objects, so changing the Date from getAddDate on one also changes it
     * for the other.
     */
    @Override
    public SnoreMinute clone() {
        SnoreMinute pt = null;
        try {
            pt = (SnoreMinute)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pt;
    }

    public int getGsensorSum() {
        return gsensorSum;
    }

    public void setGsensorSum(int gsensorSum) {
        this.gsensorSum = gsensorSum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getGsensorMax() {
        return gsensorMax;
    }

    public void setGsensorMax(int gsensorMax) {
        this.gsensorMax = gsensorMax;
    }

    public int getAnitCount() {
        return anitCount;
    }

    public void setAnitCount(int anitCount) {
        this.anitCount = anitCount;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public float getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(float sleepMode) {
        this.sleepMode = sleepMode;
    }

    public int getVoxAvg() {
        return voxAvg;
    }

    public void setVoxAvg(int voxAvg) {
        this.voxAvg = voxAvg;
    }

    public int getUpFlag() {
        return upFlag;
    }

    public void setUpFlag(int upFlag) {
        this.upFlag = upFlag;
    }

    public Date getAddDate() {
        return addDate;
    }

    /**
     * Stores the given Date reference itself, which clones then share.
     */
    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getDatadate() {
        return datadate;
    }

    public void setDatadate(String datadate) {
        this.datadate = datadate;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public int getNosignlas() {
        return nosignlas;
    }

    public void setNosignlas(int nosignlas) {
        this.nosignlas = nosignlas;
    }
}
