package com.welranex.financepay.entity;

/**
 * 通行消息详情
 */
public class CardInfo {

    private String conCode;//订单编号
    private String carNo;//车牌号
    private String carColor;//车牌颜色
    private String carType;//车型
    private String carWeight;//车重
    private String enterStationName;//入口站名称
    private String enterStationNo;//入口站编号
    private String enterStationCoord;//入口站坐标 "经度,纬度"
    private String outStationName;//出口站名称
    private String outStationCode;//出口站编号
    private String outStationCoord;//出口站坐标 "经度,纬度"
    private String outStationTime;//出站时间
    private String bridgeStationID;//过江通道
    private String fee;//费用
    private String payMethod;//支付方式
    private String esTime;//入站时间
    private String esLane;//入站车道
    private String appointmentTime;//预约时间
    private String currentState;//当前状态 close/enter/out
    private String str;

    public String getConCode() {
        return conCode;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarType() {
        return carType;
    }

    public String getCarWeight() {
        return carWeight;
    }

    public String getEnterStationName() {
        return enterStationName;
    }

    public String getEnterStationNo() {
        return enterStationNo;
    }

    public String getEnterStationCoord() {
        return enterStationCoord;
    }

    public String getOutStationName() {
        return outStationName;
    }

    public String getOutStationCode() {
        return outStationCode;
    }

    public String getOutStationCoord() {
        return outStationCoord;
    }

    public String getOutStationTime() {
        return outStationTime;
    }

    public String getBridgeStationID() {
        return bridgeStationID;
    }

    public String getFee() {
        return fee;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getEsTime() {
        return esTime;
    }

    public String getEsLane() {
        return esLane;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getStr() {
        return str;
    }
}
