/*
 * An answer with a success flag and a message; only the flag is readable.
 */
package com.solmerio.cabdriver.models;

public class IModel {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }
}
