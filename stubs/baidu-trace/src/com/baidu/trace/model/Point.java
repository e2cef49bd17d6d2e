/* Stand-in for the Baidu Trace SDK's Point: a track point, its position and time. Not the
 * vendor's code. */
package com.baidu.trace.model;

public class Point {

    private LatLng location;
    private long locTime;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }
}
