/*
 * Holds one station record as eleven strings: id, code, company, exit coordinates, date,
 * description, name, first letter, station type, a no-card flag and entry coordinates. Each has a
 * getter and setter that pass the value through. StationG carries a similar set but lacks
 * firstCharacter and names its type field type instead of stationType, and the two classes share
 * no code.
 */
package com.welranex.financepay.entity;

/**
 *站口参数
 */
public class Station {
    private String id;
    private String stationCode;//站口代码
    private String stationCompany;//承包公司 0  主大桥
    /**
     * Held as a single string, so splitting it into points is done outside this class.
     */
    private String stationCoord;  //出口坐标集合
    private String stationDate;
    private String stationDesc; //站口描述
    private String stationName; //站口名
    /**
     * Stored as given; nothing here derives it from stationName.
     */
    private String firstCharacter;//首字母
    private String stationType;
    /**
     * A string, not a boolean, so its true and false values are whatever text the sender uses.
     */
    private String isNoCard;
    private String enterCoord;
    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getIsNoCard() {
        return isNoCard;
    }

    public void setIsNoCard(String isNoCard) {
        this.isNoCard = isNoCard;
    }

    public String getEnterCoord() {
        return enterCoord;
    }

    public void setEnterCoord(String enterCoord) {
        this.enterCoord = enterCoord;
    }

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

    public String getFirstCharacter() {
        return firstCharacter;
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

    public void setFirstCharacter(String firstCharacter) {
        this.firstCharacter = firstCharacter;
    }
}
