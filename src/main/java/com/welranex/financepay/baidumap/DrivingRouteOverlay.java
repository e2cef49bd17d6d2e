package com.welranex.financepay.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.welranex.financepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：把一条驾车路线的各路段入口画成标注，第一个用起点图标，最后一个用终点图标。
 * 子类可重写 getStartMarker / getTerminalMarker 换图标，返回 null 时用默认图标。
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private BaiduMap baiduMap;
    private DrivingRouteLine routeLine;
    private List<LatLng> points = new ArrayList<>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        this.routeLine = line;
    }

    /**
     * 起点图标
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * 终点图标
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * 把路线的标注加到地图上
     */
    public void addToMap() {
        if (baiduMap == null || routeLine == null) {
            return;
        }
        points.clear();
        List<DrivingRouteLine.DrivingStep> steps = routeLine.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            DrivingRouteLine.DrivingStep step = steps.get(i);
            if (step.getEntrance() == null || step.getEntrance().getLocation() == null) {
                continue;
            }
            points.add(step.getEntrance().getLocation());
        }
        for (int i = 0; i < points.size(); i++) {
            BitmapDescriptor icon;
            if (i == 0) {
                icon = getStartMarker() != null ? getStartMarker() : BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
            } else if (i == points.size() - 1) {
                icon = getTerminalMarker() != null ? getTerminalMarker() : BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.mipmap.location);
            }
            baiduMap.addOverlay(new MarkerOptions().position(points.get(i)).icon(icon));
        }
    }

    /**
     * 缩放地图，使整条路线都在视野内
     */
    public void zoomToSpan() {
        if (baiduMap == null || points.size() == 0) {
            return;
        }
        double minLat = points.get(0).latitude, maxLat = minLat;
        double minLng = points.get(0).longitude, maxLng = minLng;
        for (LatLng point : points) {
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        float zoom = baiduMap.getMaxZoomLevel();
        if (span > 0) {
            // 级别每减1，可视范围扩大一倍；360度为最小级别时的全图
            zoom = (float) Math.min(zoom, Math.floor(Math.log(360 / span) / Math.log(2)));
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, zoom));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
