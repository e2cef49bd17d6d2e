/*
 * Holds one trip ticket record as five strings: car type, entry and exit station names, fee and a
 * preformatted creation time, each with a getter and setter. Invoices reads these five getters to
 * build the text for each list row, so a new field here appears there only if it is added to that
 * method too.
 */
package com.welranex.financepay.entity;

/**
 * 车票信息
 */
public class Invoice {
    private String carType;
    private String enterStationName;
    private String outStationName;
    private String fee;
    private String createTimeStr;

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getOutStationName() {
        return outStationName;
    }

    public void setOutStationName(String outStationName) {
        this.outStationName = outStationName;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getEnterStationName() {
        return enterStationName;
    }

    public void setEnterStationName(String enterStationName) {
        this.enterStationName = enterStationName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }
}
