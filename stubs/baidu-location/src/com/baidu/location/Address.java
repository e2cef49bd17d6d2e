/* Stand-in for the Baidu Location SDK's Address: the address parts of a fix. This stand-in has no
 * address lookup, so every part is empty. Not the vendor's code. */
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
