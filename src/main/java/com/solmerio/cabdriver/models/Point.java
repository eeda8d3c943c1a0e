/*
 * An immutable position sample: coordinates plus course and speed, all set once in the
 * constructor. Pref stores it as JSON and returns an all-zero Point when nothing is stored.
 */
package com.solmerio.cabdriver.models;

public class Point {
    private double lat;
    private double lng;
    private float course;
    private float speed;

    public Point(double lat, double lng, float course, float speed) {
        this.lat = lat;
        this.lng = lng;
        this.course = course;
        this.speed = speed;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getCourse() {
        return course;
    }

    public float getSpeed() {
        return speed;
    }
}
