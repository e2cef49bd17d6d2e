package com.sytator.cemanager.entity;

import java.io.Serializable;

/**
 * An appointment together with the visitor it belongs to, as the checkpoint operator sees it.
 */
public class UserHealth implements Serializable {

    public String userCode;
    public String userName;
    public String userMobile;
    public String trafficCode;
    public String trafficCarNo;
    public String trafficCreatetime;
    public String beginParkName;
    public String isEnd;
    public String trafficAuditStatus;
    public String trafficRejectionReason;
}
