package com.sytator.cemanager.entity;

/**
 * A community (park).
 */
public class Park {

    public String parkCode;
    public String parkName;

    /**
     * The radio picker shows each park by toString.
     */
    @Override
    public String toString() {
        return parkName;
    }
}
