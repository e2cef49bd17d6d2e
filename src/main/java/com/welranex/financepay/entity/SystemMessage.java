package com.welranex.financepay.entity;

/**
 * 消息
 */
public class SystemMessage {

    private String id;
    private String busiCode;//业务编号
    private String type;//消息类型
    private String title;//标题
    private String description;//摘要
    private String content;//内容或链接
    private String readState;//已读 Y/N
    private String sendTime;//发送时间
    private String sendTimeStr;//发送时间(显示)

    public String getId() {
        return id;
    }

    public String getBusiCode() {
        return busiCode;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSendTimeStr() {
        return sendTimeStr;
    }
}
