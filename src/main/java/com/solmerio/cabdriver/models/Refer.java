/*
 * Holds a single code string without an accessor, filled by JSON parsing.
 */
package com.solmerio.cabdriver.models;

public class Refer {
    private String code;
}
