package com.welranex.financepay.entity;

import java.util.ArrayList;

/**
 * 意见反馈记录
 */
public class Feedback {

    private String id;
    private String idea;//反馈内容
    private String ideaTimeStr;//反馈时间
    private String dealMessage;//处理结果
    private String deaTimeStr;//处理时间
    private String dealState;//处理状态 1已处理
    private String userResult;//用户评价
    private ArrayList<String> imagePath;//图片地址

    public String getId() {
        return id;
    }

    public String getIdea() {
        return idea;
    }

    public String getIdeaTimeStr() {
        return ideaTimeStr;
    }

    public String getDealMessage() {
        return dealMessage;
    }

    public String getDeaTimeStr() {
        return deaTimeStr;
    }

    public String getDealState() {
        return dealState;
    }

    public String getUserResult() {
        return userResult;
    }

    public void setUserResult(String userResult) {
        this.userResult = userResult;
    }

    public ArrayList<String> getImagePath() {
        return imagePath;
    }
}
