/* Stand-in for the Baidu Map SDK's BitmapDescriptor: names the drawable resource of an icon.
 * Nothing is decoded, so recycle() only forgets it. Not the vendor's code. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        resourceId = 0;
    }
}
