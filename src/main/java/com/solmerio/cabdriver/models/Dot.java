/*
 * A latitude and longitude pair without accessors, filled by JSON parsing.
 */
package com.solmerio.cabdriver.models;

public class Dot {
    private double lat;
    private double lng;
}
