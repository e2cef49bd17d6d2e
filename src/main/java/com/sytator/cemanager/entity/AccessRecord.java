package com.sytator.cemanager.entity;

/**
 * One access (traffic) record. isEnd "0" is pending, "1" audited, "2" cancelled; for an audited
 * record trafficAuditStatus "0" is agreed and "1" refused.
 */
public class AccessRecord {

    public String trafficCode;
    public String isEnd;
    public String trafficAuditStatus;
    public String trafficRejectionReason;
    public String appointmentTime;
    public String trafficCreatetime;
    public String personName;
    public String appTel;
    public String beginParkCode;
    public String beginParkName;
    public String endParkCode;
    public String endParkName;
    public String trafficCarNo;
}
