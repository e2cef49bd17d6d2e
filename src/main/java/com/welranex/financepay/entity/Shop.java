package com.welranex.financepay.entity;

/**
 * 积分商品
 */
public class Shop {

    private String id;
    private String productDetail;//商品名称
    private String productImg;//商品图片
    private int productPriceInt;//所需积分
    private int productNum;//库存

    public String getId() {
        return id;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public String getProductImg() {
        return productImg;
    }

    public int getProductPriceInt() {
        return productPriceInt;
    }

    public int getProductNum() {
        return productNum;
    }
}
