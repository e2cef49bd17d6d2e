/*
 * Holds one station record as ten strings: id, code, company, exit coordinates, date, description,
 * name, type, a no-card flag and entry coordinates, each with a getter and setter that do no
 * checks. Compared with Station, it has no first-letter field and calls its type field type.
 * Because the two share no code, converting between them means mapping that field by hand.
 */
package com.welranex.financepay.entity;

/**
 * 站口参数
 */
public class StationG {
    private String id;
    private String stationCode;//站口代码
    private String stationCompany;//承包公司 0  主大桥
    private String stationCoord;  //出口坐标集合
    private String stationDate;
    private String stationDesc; //站口描述
    private String stationName; //站口名
    /**
     * Unlike the station fields, it is named without the prefix, so its accessors are getType and
     * setType.
     */
    private String type;

    public String getIsNoCard() {
        return isNoCard;
    }

    public void setIsNoCard(String isNoCard) {
        this.isNoCard = isNoCard;
    }

    /**
     * Declared after its accessors, as enterCoord is below; Java resolves field references
     * regardless of declaration order.
     */
    private String isNoCard;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnterCoord() {
        return enterCoord;
    }

    public void setEnterCoord(String enterCoord) {
        this.enterCoord = enterCoord;
    }

    private String enterCoord;

    public String getId() {
        return id;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationCompany() {
        return stationCompany;
    }

    public String getStationCoord() {
        return stationCoord;
    }

    public String getStationDate() {
        return stationDate;
    }

    public String getStationDesc() {
        return stationDesc;
    }

    public String getStationName() {
        return stationName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationCompany(String stationCompany) {
        this.stationCompany = stationCompany;
    }

    public void setStationCoord(String stationCoord) {
        this.stationCoord = stationCoord;
    }

    public void setStationDate(String stationDate) {
        this.stationDate = stationDate;
    }

    public void setStationDesc(String stationDesc) {
        this.stationDesc = stationDesc;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
