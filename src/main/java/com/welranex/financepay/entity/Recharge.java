/*
 * Holds one top-up record: a code, time, requested and actually paid amounts, a type with its
 * display text, a state and the user. All are strings with getter and setter pairs that do no
 * conversion. Fields are declared in two places, rcUser after its own accessors, which is legal
 * because field order does not affect method access in Java.
 */
package com.welranex.financepay.entity;

/**
 *充值信息
 */
public class Recharge {

    private String rcCode;

    private String rcDateStr;//充值时间
    private String rcMoney;  //充值金额

    private String rcRealMoney;  //实际支付金额
    private String rcType; //充值类型

    private String rcState;  //充值状态
    /**
     * Set independently of rcType; nothing here maps the type code to this text.
     */
    private String rcTypeStr;

    public String getRcTypeStr() {
        return rcTypeStr;
    }

    public void setRcTypeStr(String rcTypeStr) {
        this.rcTypeStr = rcTypeStr;
    }

    public String getRcUser() {
        return rcUser;
    }

    public void setRcUser(String rcUser) {
        this.rcUser = rcUser;
    }

    private String rcUser;  //充值用户
    public String getRcRealMoney() {
        return rcRealMoney;
    }

    public void setRcRealMoney(String rcRealMoney) {
        this.rcRealMoney = rcRealMoney;
    }


    public String getRcType() {
        return rcType;
    }

    public void setRcType(String rcType) {
        this.rcType = rcType;
    }

    public String getRcState() {
        return rcState;
    }

    public void setRcState(String rcState) {
        this.rcState = rcState;
    }

    public String getRcCode() {
        return rcCode;
    }

    public void setRcCode(String rcCode) {
        this.rcCode = rcCode;
    }

    public String getRcDateStr() {
        return rcDateStr;
    }

    public void setRcDateStr(String rcDateStr) {
        this.rcDateStr = rcDateStr;
    }

    public String getRcMoney() {
        return rcMoney;
    }

    public void setRcMoney(String rcMoney) {
        this.rcMoney = rcMoney;
    }
}
