package com.sytator.cemanager.entity;

import java.io.Serializable;

/**
 * A checkpoint operator of one park region. parkAreaUserAccountState "0" is enabled, "1"
 * disabled; parkAreaUserWorkState "0" is on duty, "1" off duty.
 */
public class Operator implements Serializable {

    public String parkCode;
    public String parkAreaCode;
    public String parkAreaUserCode;
    public String parkAreaUserName;
    public String parkAreaUserIdNumber;
    public String parkAreaUserMobile;
    public String parkAreaUserPwd;
    public String parkAreaUserAccountState;
    public String parkAreaUserWorkState;
}
