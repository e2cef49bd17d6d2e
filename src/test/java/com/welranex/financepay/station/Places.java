/*
 * Shadows Geocoder with four fixed addresses, each holding a province, city, district and name,
 * plus one address line that joins them. A reverse lookup picks the address nearest by
 * straight-line distance in degrees. A forward lookup returns the addresses whose name contains
 * the query. isPresent always reports a geocoder, so the app goes on to use it.
 */
package com.welranex.financepay.station;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service in these tests (a shadow of Android's Geocoder): a few known
 * places. A position is in the known place nearest to it (within 60 km); a name finds the places
 * whose name holds it.
 */
@Implements(Geocoder.class)
public class Places {
    private static final List<Address> PLACES = new ArrayList<>();

    static {
        add("长春站", "吉林省", "长春市", "宽城区", 43.9066, 125.3245);
        add("长春西收费站", "吉林省", "长春市", "绿园区", 43.8784, 125.2112);
        add("吉林站", "吉林省", "吉林市", "船营区", 43.8636, 126.5631);
        add("南京站", "江苏省", "南京市", "玄武区", 32.0890, 118.7969);
    }

    private static void add(String name, String province, String city, String district, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setAddressLine(0, province + city + district + name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        PLACES.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        // Starting best at 0.6 degrees means nothing farther counts. For example, 43.8790,125.2120
        // is about 0.001 from 长春西收费站 and 0.116 from 长春站, so it resolves to the toll station.
        double best = 0.6;
        for (Address a : PLACES) {
            double d = Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
            if (d < best) {
                best = d;
                nearest = a;
            }
        }
        // Returns an empty list when no place is within range, and otherwise exactly one address.
        if (nearest != null) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            // Matching is a substring test on the feature name; 长春 finds 长春站 and 长春西收费站, in
            // insertion order.
            if (a.getFeatureName().contains(name) && found.size() < maxResults) {
                found.add(a);
            }
        }
        // The listener is called on the calling thread before the method returns, even when
        // nothing matched.
        listener.onGeocode(found);
    }
}
