/* Stand-in for the Baidu Map SDK's MapStatusUpdate: a new centre and, when given, a new zoom
 * level. Not the vendor's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;
    /** NaN keeps the current zoom level. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
