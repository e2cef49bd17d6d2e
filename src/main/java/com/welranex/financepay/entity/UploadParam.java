/*
 * Bundles one report for upload: a token, one VideoParam, a list of ImgParam images, one
 * SoundParam, the sender, text content, a type, a map point and an address. Getters and setters
 * store and return these values by reference with no checks. Attachments left unset stay null, so
 * the caller filling the object decides which media are present.
 */
package com.welranex.financepay.entity;

import java.util.List;

/**
 * 上报记录
 */
public class UploadParam {

    private String tokenId;
    private VideoParam videoParam;
    /**
     * Stored by reference; changes made to the list after setImgParams show through getImgParams.
     */
    private List<ImgParam> imgParams;
    private SoundParam soundParam;
    private String sendUser;
    private String content;
    private String tpye;
    /**
     * Kept as one string, separate from the text address below; nothing here keeps the two in
     * step.
     */
    private String addressPoint;
    private String address;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public VideoParam getVideoParam() {
        return videoParam;
    }

    public void setVideoParam(VideoParam videoParam) {
        this.videoParam = videoParam;
    }

    public List<ImgParam> getImgParams() {
        return imgParams;
    }

    public void setImgParams(List<ImgParam> imgParams) {
        this.imgParams = imgParams;
    }

    public SoundParam getSoundParam() {
        return soundParam;
    }

    public void setSoundParam(SoundParam soundParam) {
        this.soundParam = soundParam;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTpye() {
        return tpye;
    }

    public void setTpye(String tpye) {
        this.tpye = tpye;
    }

    public String getAddressPoint() {
        return addressPoint;
    }

    public void setAddressPoint(String addressPoint) {
        this.addressPoint = addressPoint;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
