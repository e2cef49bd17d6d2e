/* Stand-in for the Baidu Navi SDK's BNRoutePlanNode: a route point, longitude first, handed to the
 * guide screen as a Serializable extra. Not the vendor's code. */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

    public enum CoordinateType {
        BD09LL
    }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }

    /** A position the planner can use: latitude -90..90, longitude -180..180, not 0,0. */
    boolean valid() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    boolean samePlace(BNRoutePlanNode other) {
        return latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public String toString() {
        return "BNRoutePlanNode{longitude=" + longitude + ", latitude=" + latitude + ", name=" + name + "}";
    }
}
