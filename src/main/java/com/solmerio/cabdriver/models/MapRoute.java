/*
 * A route length plus its stops as Parada objects, filled by JSON parsing.
 */
package com.solmerio.cabdriver.models;

import java.util.List;

public class MapRoute {
    private double distance;
    private List<Parada> points;
}
