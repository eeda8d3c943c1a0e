/*
 * A ride with its state, price, extra charges and stops; only the id has a getter.
 */
package com.solmerio.cabdriver.models;

import java.util.List;

public class Race {
    private int id;
    private String state;
    private float precio;
    private float espera;
    private float peaje;
    private float estacionamiento;
    private List<Parada> paradas;

    public int getId() {
        return id;
    }
}
