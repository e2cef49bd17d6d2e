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

    @Override
    public String toString() {
        return "BNRoutePlanNode{longitude=" + longitude + ", latitude=" + latitude + ", name=" + name + "}";
    }
}
