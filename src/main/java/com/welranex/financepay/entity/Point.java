package com.welranex.financepay.entity;

/**
 * 服务网点
 */
public class Point {

    private String name;//网点名称
    private String tel;//电话
    private String coord;//坐标 "经度,纬度"
    private String url;//地址

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getCoord() {
        return coord;
    }

    public String getUrl() {
        return url;
    }
}
