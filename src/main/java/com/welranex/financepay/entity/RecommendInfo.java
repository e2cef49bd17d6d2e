/*
 * Holds a referral summary: a referral code, a referred count, a referred amount and a user id.
 * These are kept as strings with getter and setter pairs named after the snake_case fields. It
 * implements Serializable, so an instance can be written with Java serialization, since all four
 * fields are Strings.
 */
package com.welranex.financepay.entity;

import java.io.Serializable;

/**
 * 推荐分享
 */
public class RecommendInfo implements Serializable {
    private String recommend_code;//推荐码
    private String recommend_count;//被推荐人数
    private String recommend_money;//被推荐金额
    private String u_code;//用户id

    public String getRecommend_code() {
        return recommend_code;
    }

    public void setRecommend_code(String recommend_code) {
        this.recommend_code = recommend_code;
    }

    public String getRecommend_count() {
        return recommend_count;
    }

    public void setRecommend_count(String recommend_count) {
        this.recommend_count = recommend_count;
    }

    public String getRecommend_money() {
        return recommend_money;
    }

    public void setRecommend_money(String recommend_money) {
        this.recommend_money = recommend_money;
    }

    public String getU_code() {
        return u_code;
    }

    public void setU_code(String u_code) {
        this.u_code = u_code;
    }
}
