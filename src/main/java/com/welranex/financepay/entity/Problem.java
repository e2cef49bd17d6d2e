package com.welranex.financepay.entity;

import java.util.List;

/**
 * 常见问题
 */
public class Problem {

    private String tName;//标题
    private List<String> tText;//内容
    private String code;//编号

    public String gettName() {
        return tName;
    }

    public List<String> gettText() {
        return tText;
    }

    public String getCode() {
        return code;
    }
}
