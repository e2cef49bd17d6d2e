package com.sytator.cemanager.entity;

import java.io.Serializable;

/**
 * A community (park) manager with the community profile.
 */
public class Manager implements Serializable {

    public String parkCode;
    public String parkUserName;
    public String parkName;
    public String parkAddress;
    public String parkTel;
    public String provinceCode;
    public String provinceName;
    public String cityCode;
    public String cityName;
    public String areaCode;
    public String areaName;

    /**
     * Region text, the three names joined the way the address picker joins them.
     */
    public String getAddress() {
        return provinceName + cityName + areaName;
    }
}
