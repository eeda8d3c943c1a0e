/*
 * A stop: coordinates with getters, plus an address that has no accessor.
 */
package com.solmerio.cabdriver.models;

public class Parada {
    private double lat;
    private double lng;
    private String address;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
