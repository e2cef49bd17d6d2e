package com.sytator.cemanager.entity;

/**
 * A pending visit request addressed to the current user: who asks, when, and the record's code.
 */
public class AUser {

    public String userName;
    public String userMobile;
    public String appointmentTime;
    public String trafficCode;
}
