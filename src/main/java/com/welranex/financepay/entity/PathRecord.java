/*
 * Holds one travel history row: paid amount, entry station name, exit time, exit station name and
 * a payment state, all kept as strings with plain getters and setters. Amounts and times stay as
 * the text they were given, so any arithmetic or date handling happens outside this class.
 */
package com.welranex.financepay.entity;

/**
 *  出行历史记录
 *     "conMoney":1,                       支付金额
 "enterStationName":"test",           进口站口名称
 "outterDateStr":"test",              出口时间
 "outterStationName":"test"           出口站口名称
 */
public class PathRecord {

    private String conMoney;   //支付金额
    private String enterStationName;   //进口站口名称
    private String outterDateStr;    //出口时间
    /**
     * Not listed in the class comment above, unlike the other four fields; like them, it stays
     * null until set.
     */
    private String payState;   //支付状态

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    private String outterStationName;    //出口站口名称

    public String getConMoney() {
        return conMoney;
    }

    public void setConMoney(String conMoney) {
        this.conMoney = conMoney;
    }

    public String getEnterStationName() {
        return enterStationName;
    }

    public void setEnterStationName(String enterStationName) {
        this.enterStationName = enterStationName;
    }

    public String getOutterDateStr() {
        return outterDateStr;
    }

    public void setOutterDateStr(String outterDateStr) {
        this.outterDateStr = outterDateStr;
    }

    public String getOutterStationName() {
        return outterStationName;
    }

    public void setOutterStationName(String outterStationName) {
        this.outterStationName = outterStationName;
    }
}
