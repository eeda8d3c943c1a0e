/*
 * A week number with its total, filled by JSON parsing without accessors.
 */
package com.solmerio.cabdriver.models;

public class Week {
    private int week;
    private float total;
}
