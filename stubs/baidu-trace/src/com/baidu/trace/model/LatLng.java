/* Stand-in for the Baidu Trace SDK's LatLng: a latitude/longitude pair. Not the vendor's code. */
package com.baidu.trace.model;

public class LatLng {

    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
