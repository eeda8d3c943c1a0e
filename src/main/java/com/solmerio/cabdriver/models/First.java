/*
 * An IModel subtype that adds nothing, so it parses exactly like IModel.
 */
package com.solmerio.cabdriver.models;

public class First extends IModel {
}
