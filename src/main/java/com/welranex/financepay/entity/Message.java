/*
 * Holds one notification entry as ten strings: an id, car colour and number, a state, detail text,
 * a u code and a bound u code, car state, current state and an info type. Every field has a plain
 * getter and setter pair with no checks. The uCode field has two accessor pairs whose names differ
 * only in the case of the u, and both pairs read and write that same field.
 */
package com.welranex.financepay.entity;

/**
 *
 * 消息参数
 */
public class Message {
    private String id;
    private String carColor;
    private String state;
    private String carNo;
    private String detail;
    private String uCode;
    private String bindUCode;
    private String carState;
    private String currentState;
    private String infoType;

    public String getBindUCode() {
        return bindUCode;
    }

    public void setBindUCode(String bindUCode) {
        this.bindUCode = bindUCode;
    }

    public String getCarState() {
        return carState;
    }

    public void setCarState(String carState) {
        this.carState = carState;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getuCode() {
        return uCode;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same field as getuCode above; a value set through either setter is returned by both getters.
     */
    public String getUCode() {
        return uCode;
    }

    public void setUCode(String uCode) {
        this.uCode = uCode;
    }
}
