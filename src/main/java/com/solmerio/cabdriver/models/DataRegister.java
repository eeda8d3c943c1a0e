/*
 * Holds a list of city names; with no setters, only JSON parsing fills it.
 */
package com.solmerio.cabdriver.models;

import java.util.List;

public class DataRegister {
    private List<String> ciudades;
}
