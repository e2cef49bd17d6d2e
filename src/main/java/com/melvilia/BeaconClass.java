/*
 * Holds a beacon's major and minor numbers with its signal-strength readings. getIntlist returns
 * the stored list itself, so callers add readings to it directly.
 */
package com.melvilia;

import java.util.ArrayList;
import java.util.List;

/**
 * 信标及其信号强度记录
 */
public class BeaconClass {

    private int major;

    private int minor;

    private List<Integer> intlist = new ArrayList<>();//信号强度

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public List<Integer> getIntlist() {
        return intlist;
    }
}
