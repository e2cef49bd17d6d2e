package com.welranex.financepay.entity;

import java.util.List;

/**
 * 路况上报记录
 */
public class ReportRoadResponseInfo {

    private String address;//地点
    private String sendTime;//上报时间
    private int type;//0 文字 1 视频图片 2 文字视频图片 3 语音
    private String content;//文字内容
    private String videoPath;//视频地址
    private List<String> imageUrl;//图片地址
    private String soundPath;//语音地址
    private String soundContent = "点击播放";//语音播放提示

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getSoundContent() {
        return soundContent;
    }

    public void setSoundContent(String soundContent) {
        this.soundContent = soundContent;
    }
}
