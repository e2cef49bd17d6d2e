package com.welranex.financepay.entity;

/**
 * 图片文件
 */
public class ImgParam {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
