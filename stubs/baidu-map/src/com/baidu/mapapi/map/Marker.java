/* Stand-in for the Baidu Map SDK's Marker: a point with an icon, held in memory by BaiduMap.
 * Not the vendor's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }
}
