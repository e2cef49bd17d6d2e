package com.sytator.cemanager.entity;

/**
 * A region (checkpoint area) inside a park.
 */
public class ParkRegion {

    public String parkAreaCode;
    public String parkAreaName;
}
