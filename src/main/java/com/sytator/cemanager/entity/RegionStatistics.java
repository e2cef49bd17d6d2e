package com.sytator.cemanager.entity;

/**
 * One day's access counts of a region (or of a whole park, or of one operator). The counts are
 * decimal strings.
 */
public class RegionStatistics {

    public String parkAreaName;
    public String agree;
    public String refuse;
    public String dayAll;
}
