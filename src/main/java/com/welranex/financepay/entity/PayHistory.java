/*
 * Holds one payment record as ten strings: discount, actual and charged amounts, entry and exit
 * stations, a date, a code, a plate number, a payment state and a trade type. Field declarations
 * are interleaved with the accessors, but each field still has exactly one getter and one setter
 * that pass the value through unchanged.
 */
package com.welranex.financepay.entity;

/**
 * 支付记录
 */
public class PayHistory {

    /**
     * conMoney, conDiscountMoney and conTrueMoney are separate strings; nothing here computes one
     * from the others, so each holds only what the caller set.
     */
    private String conDiscountMoney;
    private String conTrueMoney;
    public String getConTrueMoney() {
        return conTrueMoney;
    }

    public void setConTrueMoney(String conTrueMoney) {
        this.conTrueMoney = conTrueMoney;
    }

    public String getConDiscountMoney() {
        return conDiscountMoney;
    }

    public void setConDiscountMoney(String conDiscountMoney) {
        this.conDiscountMoney = conDiscountMoney;
    }
    private String enterStation;
    private String date;
    private String conMoney;
    private String outterStation;

    public String getEnterStation() {
        return enterStation;
    }

    public void setEnterStation(String enterStation) {
        this.enterStation = enterStation;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getConMoney() {
        return conMoney;
    }

    public void setConMoney(String conMoney) {
        this.conMoney = conMoney;
    }

    public String getOutterStation() {
        return outterStation;
    }

    public void setOutterStation(String outterStation) {
        this.outterStation = outterStation;
    }
    private String code;
    private String carNo;
    private String payState;
    /**
     * Kept as text, so the getter returns whatever string was set, and any check against the
     * listed codes is a string comparison.
     */
    private String tradeType;//0 正常 1冲账

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }





    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
