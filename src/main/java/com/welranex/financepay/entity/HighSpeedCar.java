/*
 * Describes one bound vehicle as ten string fields: an id, plate number and colour, the bound
 * device code, two state fields, a car type with its display name, a flag string and the owning
 * user code. Each field has a matching getter and setter that store and return the value
 * unchanged. The class does no conversion or checking, so every field stays null until set.
 */
package com.welranex.financepay.entity;

/**
 *  高速功能，车辆信息
 */
public class HighSpeedCar {
    private String id;
    private String carNo;//绑定车牌号码
    private String bindCode;//绑定设备编号
    /**
     * Separate from bindState below; the setters never copy one into the other, so a caller
     * filling this object must set each itself.
     */
    private String state;//绑定状态
    private String carPlateColor;//车牌颜色
    private String bindState;//绑定状态回显
    private String carType;//车辆类型
    private String carTypeName;//车辆类型名称
    private String isCloud;//是否开通云闪付
    private String userCode;//用户编号
    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(String isCloud) {
        this.isCloud = isCloud;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }



    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }

    public String getCarPlateColor() {
        return carPlateColor;
    }

    public void setCarPlateColor(String carPlateColor) {
        this.carPlateColor = carPlateColor;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
