/*
 * Carries one record of snore data with user, device, timing and sensor fields, each behind a
 * plain getter and setter. Most fields carry Gson's @Expose. The three that do not, id, upflag and
 * adddate, are skipped by a Gson built with excludeFieldsWithoutExposeAnnotation; a default Gson
 * ignores the annotation and handles all of them. recordDate and datadate are strings, while
 * adddate is a java.util.Date.
 */
package com.obbetia.connect.SleepQuiet.app.entity;

import com.google.gson.annotations.Expose;

import java.util.Date;

public  class SnoreDetails {
     private int id;
    @Expose
    private int userid;
    @Expose
    private int deviceSet;
    @Expose
    private String recordDate;//记录开始时间 年月日时分秒
    @Expose
    private int minute;//打鼾的分钟编号
    @Expose
    private String datadate;//服务器端返回数据 日期
    @Expose
    private int snore;//打鼾次数
    @Expose
    private int delayState;//延时次数。打鼾延时状态
    @Expose
    private int anitsnoreSta;//防打鼾状态
    @Expose
    private int stopLevel;//音量大小等级
    private int upflag;
    @Expose
    private String deviceid;
    @Expose
    private int eng;
    @Expose
    private int peak;
    @Expose
    private int ratio;
    @Expose
    private int clientype;//客户端类型
    @Expose
    private int gsensor;//次属性为手机本身的Posture值
    @Expose
    private int posture;//姿态值
    @Expose
    private int source;//数据时间源的来源类型
    @Expose
    private String cmdstr;
    @Expose
    private int proid;//集团id
    /**
     * The only Date field, and not exposed. The setter stores the given reference and the getter
     * returns it, so callers share the same mutable Date.
     */
    private Date adddate;

    @Expose
    private int sound;//发声次数

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDatadate() {
        return datadate;
    }

    public void setDatadate(String datadate) {
        this.datadate = datadate;
    }

    public int getSnore() {
        return snore;
    }

    public void setSnore(int snore) {
        this.snore = snore;
    }

    public int getStopLevel() {
        return stopLevel;
    }

    public void setStopLevel(int stopLevel) {
        this.stopLevel = stopLevel;
    }

    public int getUpflag() {
        return upflag;
    }

    public void setUpflag(int upflag) {
        this.upflag = upflag;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getEng() {
        return eng;
    }

    public void setEng(int eng) {
        this.eng = eng;
    }

    public int getPeak() {
        return peak;
    }

    public void setPeak(int peak) {
        this.peak = peak;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getClientype() {
        return clientype;
    }

    public void setClientype(int clientype) {
        this.clientype = clientype;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getCmdstr() {
        return cmdstr;
    }

    public void setCmdstr(String cmdstr) {
        this.cmdstr = cmdstr;
    }

    public int getProid() {
        return proid;
    }

    public void setProid(int proid) {
        this.proid = proid;
    }

    public Date getAdddate() {
        return adddate;
    }

    public void setAdddate(Date adddate) {
        this.adddate = adddate;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getDeviceSet() {
        return deviceSet;
    }

    public void setDeviceSet(int deviceSet) {
        this.deviceSet = deviceSet;
    }

    public int getDelayState() {
        return delayState;
    }

    public void setDelayState(int delayState) {
        this.delayState = delayState;
    }

    public int getAnitsnoreSta() {
        return anitsnoreSta;
    }

    public void setAnitsnoreSta(int anitsnoreSta) {
        this.anitsnoreSta = anitsnoreSta;
    }

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }
}
