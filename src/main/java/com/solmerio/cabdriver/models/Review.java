package com.solmerio.cabdriver.models;

/**
 * One star value with an opinion text, filled only by JSON parsing.
 */
public class Review {
    private float stars;
    private String opinion;
}
