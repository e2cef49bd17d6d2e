/*
 * Describes one app version record: creation time, creator, download URL, download count, a
 * must-update flag, project code, system type, version code and description, numeric version id
 * and a state string, each with a getter and setter. Most fields are strings, but downloadNum and
 * versionId are int, so they read 0 rather than null when never set. createTime is typed Object,
 * so it accepts whatever value a caller supplies.
 */
package com.welranex.financepay.entity;

/**
 *
 *  更新
 */
public class Update {

    private Object createTime;
    private String createUser;
    private String downLoadUrl;
    private int downloadNum;
    /**
     * A string rather than a boolean; the caller decides which text means an update is required.
     */
    private String mustUpdate;
    private String projectCode;
    private String sysType;
    /**
     * Kept as text, so ordering versions needs parsing first; a plain string comparison puts "10"
     * before "9".
     */
    private String versionCode;
    private String versionDesc;
    private int versionId;
    private String versionStata;

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getVersionStata() {
        return versionStata;
    }

    public void setVersionStata(String versionStata) {
        this.versionStata = versionStata;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }
}
