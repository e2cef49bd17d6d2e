package com.welranex.financepay.entity;

/**
 * 城市服务
 */
public class Special {

    private String id;
    private String title;//服务名称
    private String detail;//服务描述

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
