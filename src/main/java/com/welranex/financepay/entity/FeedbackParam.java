/*
 * Carries one feedback submission as plain mutable state: a token string, the text, a list of
 * ImgParam attachments, and the submitting user, time, a con code and a type. Each field has its
 * own getter and setter with no checks. Nothing is validated or defaulted, so every field,
 * including the image list, stays null until a caller sets it.
 */
package com.welranex.financepay.entity;

import java.util.List;

/**
 * 反馈参数
 */
public class FeedbackParam {

    private String tokenId;
    private String idea;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * list, so edits made through either side show in both.
     */
    private List<ImgParam> imgParams;
    private String ideaUser;
    private String ideaTime;
    private String conCode;
    private String ideaType;

    public String getConCode() {
        return conCode;
    }

    public void setConCode(String conCode) {
        this.conCode = conCode;
    }

    public String getIdeaType() {
        return ideaType;
    }

    public void setIdeaType(String ideaType) {
        this.ideaType = ideaType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public List<ImgParam> getImgParams() {
        return imgParams;
    }

    public void setImgParams(List<ImgParam> imgParams) {
        this.imgParams = imgParams;
    }

    public String getIdeaUser() {
        return ideaUser;
    }

    public void setIdeaUser(String ideaUser) {
        this.ideaUser = ideaUser;
    }

    public String getIdeaTime() {
        return ideaTime;
    }

    public void setIdeaTime(String ideaTime) {
        this.ideaTime = ideaTime;
    }
}
