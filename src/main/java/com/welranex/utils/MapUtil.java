package com.welranex.utils;

import com.welranex.financepay.entity.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 经纬度距离计算。站点坐标stationCoord为"经度,纬度"。
 */
public class MapUtil {

    private static final double EARTH_RADIUS = 6378137; // 米

    /** 播报时算作到达站点的距离（米） */
    private static final double NEAR_DISTANCE = 250;

    /**
     * 当前时间，单位秒（轨迹点的定位时间）
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 半径radius米以内的站点，由近到远
     */
    public static List<Station> getAroundStation(String lng, String lat, String radius, List<Station> stations) {
        final double longitude = Double.parseDouble(lng);
        final double latitude = Double.parseDouble(lat);
        double r = Double.parseDouble(radius);
        List<Station> around = new ArrayList<>();
        for (Station station : stations) {
            if (distanceTo(longitude, latitude, station) <= r) {
                around.add(station);
            }
        }
        Collections.sort(around, new Comparator<Station>() {
            @Override
            public int compare(Station o1, Station o2) {
                return Double.compare(distanceTo(longitude, latitude, o1), distanceTo(longitude, latitude, o2));
            }
        });
        return around;
    }

    /**
     * 两点（经度,纬度）间的距离，单位米
     */
    public static double getDistance(String lng1, String lat1, String lng2, String lat2) {
        return distance(Double.parseDouble(lng1), Double.parseDouble(lat1),
                Double.parseDouble(lng2), Double.parseDouble(lat2));
    }

    /**
     * 是否已在站点250米以内
     */
    public static boolean getDistance(double latitude, double longitude, Station station) {
        return distanceTo(longitude, latitude, station) <= NEAR_DISTANCE;
    }

    private static double distanceTo(double longitude, double latitude, Station station) {
        String[] coord = station.getStationCoord().split(",");
        return distance(longitude, latitude, Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
    }

    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
