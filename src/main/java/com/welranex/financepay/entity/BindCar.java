package com.welranex.financepay.entity;

/**
 * 车辆认证信息
 */
public class BindCar {

    private String carPlateNo;//车牌号
    private String carPlateColor;//车牌颜色
    private String bindState;//认证状态 0审核中 1通过 3驳回 4可重新认证
    private String carPhoto;//车辆照片
    private String drivingLicensePhoto;//行驶证照片
    private String drivingLicenseSubPage;//行驶证副页照片
    private String authTime;//审核时间
    private String authDesc;//驳回原因

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public String getCarPlateColor() {
        return carPlateColor;
    }

    public String getBindState() {
        return bindState;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public String getDrivingLicensePhoto() {
        return drivingLicensePhoto;
    }

    public String getDrivingLicenseSubPage() {
        return drivingLicenseSubPage;
    }

    public String getAuthTime() {
        return authTime;
    }

    public String getAuthDesc() {
        return authDesc;
    }
}
