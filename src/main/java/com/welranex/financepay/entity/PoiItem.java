package com.welranex.financepay.entity;

/**
 * 地点联想结果
 */
public class PoiItem {

    private String key;//地点名称
    private String city;//城市
    private String district;//区县

    public String getKey() {
        return key;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
