package com.welranex.financepay.entity;

/**
 * 常用城市
 */
public class CommonCity {

    private String city;//城市名称

    public String getCity() {
        return city;
    }
}
