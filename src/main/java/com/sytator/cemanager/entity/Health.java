package com.sytator.cemanager.entity;

import java.io.Serializable;

/**
 * A user's latest health record. healthyTemperatureState "0" is healthy; isContactPatient and
 * isLeaveLocally are "1" for yes. userImg is the Base64 face photo, userLevel "1" to "3".
 */
public class Health implements Serializable {

    public String userName;
    public String userImg;
    public String userLevel;
    public String healthyCreatetime;
    public String healthyTemperatureState;
    public String isContactPatient;
    public String isLeaveLocally;
}
