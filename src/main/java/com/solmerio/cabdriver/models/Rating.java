/*
 * A star value and a total, both without accessors, filled by JSON parsing.
 */
package com.solmerio.cabdriver.models;

public class Rating {
    private float stars;
    private int total;
}
