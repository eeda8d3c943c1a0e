/*
 * A User that also carries a list of extra strings, set through JSON.
 */
package com.solmerio.cabdriver.models;

import java.util.List;

public class DriverFull extends User {
    private List<String> extras;
}
