/*
 * Holds one vehicle binding record: a user code, a plate number, a plate colour in two forms and a
 * binding state, all as strings with plain getters and setters. It implements Serializable, so
 * instances can be written with Java serialization, which works here because all five fields are
 * Strings.
 */
package com.welranex.financepay.entity;

import java.io.Serializable;

/**
 * 高速设备绑定
 */
public class HighSpeed  implements Serializable{

    private String uCode;

    public String getuCode() {
        return uCode;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

    private String carPlateNo;     //车牌号
    /**
     * Kept beside carPlateColor as a separate string; the two are set independently and nothing
     * here derives one from the other.
     */
    private String carPlateColorStr;

    private String carPlateColor;//车牌颜色
    private String bindState;//绑定状态

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getCarPlateColorStr() {
        return carPlateColorStr;
    }

    public void setCarPlateColorStr(String carPlateColorStr) {
        this.carPlateColorStr = carPlateColorStr;
    }

    public String getCarPlateColor() {
        return carPlateColor;
    }

    public void setCarPlateColor(String carPlateColor) {
        this.carPlateColor = carPlateColor;
    }

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }
}
