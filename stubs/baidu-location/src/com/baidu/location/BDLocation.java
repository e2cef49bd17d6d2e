/* Stand-in for the Baidu Location SDK's BDLocation: one fix taken from Android's LocationManager.
 * There is no address lookup here, so the address fields are empty and hasAddr() is false.
 * Without any fix, latitude and longitude are Double.MIN_VALUE, the "no fix" value that
 * ToPathActivity checks for. Not the vendor's code. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final Address address = new Address("", "", "");

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix in metres, 0 without a fix. */
    public float getRadius() {
        return radius;
    }

    public boolean hasAddr() {
        return false;
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return address.city;
    }

    public String getAddrStr() {
        return "";
    }
}
