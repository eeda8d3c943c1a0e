/*
 * Wraps one message string without an accessor, filled by JSON parsing.
 */
package com.solmerio.cabdriver.models;

public class Message {
    private String message;
}
