/* Stand-in for the Baidu Location SDK's BDLocation: one fix taken from Android's LocationManager,
 * with the address Android's Geocoder gives for it when the client asked for addresses (province
 * from the admin area, city from the locality, district from the sub-locality, street from the
 * thoroughfare). Without an address the parts are empty and hasAddr() is false.
 * Without any fix, latitude and longitude are Double.MIN_VALUE, the "no fix" value that
 * ToPathActivity checks for. Not the vendor's code. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean hasAddr;
    private final String province;
    private final String addrStr;
    private final Address address;

    BDLocation(double latitude, double longitude, float radius, android.location.Address found) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.hasAddr = found != null;
        this.province = found == null ? "" : text(found.getAdminArea());
        this.addrStr = found == null || found.getMaxAddressLineIndex() < 0 ? "" : text(found.getAddressLine(0));
        this.address = found == null ? new Address("", "", "")
                : new Address(text(found.getLocality()), text(found.getSubLocality()), text(found.getThoroughfare()));
    }

    private static String text(String s) {
        return s == null ? "" : s;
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
        return hasAddr;
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return address.city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
