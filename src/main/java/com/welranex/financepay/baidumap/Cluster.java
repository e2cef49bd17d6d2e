package com.welranex.financepay.baidumap;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * A group of {@link ClusterItem}s that are clustered together.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * The point that all items in this cluster will be rendered at.
     */
    public LatLng getPosition();

    /**
     * The list of items that belong to this cluster.
     */
    public Collection<T> getItems();

    /**
     * The number of items in this cluster.
     */
    public int getSize();

}
