/* Stand-in for the Baidu Location SDK's Address: the address parts of a fix, as Android's Geocoder
 * gives them (empty when it gives none). Not the vendor's code. */
package com.baidu.location;

public class Address {

    public final String city;
    public final String district;
    public final String street;

    Address(String city, String district, String street) {
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
