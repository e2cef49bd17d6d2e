package com.welranex.financepay.entity;

/**
 * 省份/城市
 */
public class Province {

    private String id;
    private String name;//名称
    private String type;//类型 0省份

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
