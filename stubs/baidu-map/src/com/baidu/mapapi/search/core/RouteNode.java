/* Stand-in for the Baidu Map SDK's RouteNode: a point of a route. Not the vendor's code. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
