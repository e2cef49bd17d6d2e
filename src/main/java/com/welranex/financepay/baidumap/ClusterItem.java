package com.welranex.financepay.baidumap;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * ClusterItem represents a marker on the map.
 */
public interface ClusterItem {

    /**
     * The position of this marker.
     */
    LatLng getPosition();

    /**
     * The icon of this marker.
     */
    BitmapDescriptor getBitmapDescriptor();

}
