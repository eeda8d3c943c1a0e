/*
 * A driver profile: a token plus nombre, apellido, email and celular. The token has no setter, so
 * it only arrives through JSON parsing, for instance from Pref's stored copy. The other fields can
 * be edited before the object is sent back.
 */
package com.solmerio.cabdriver.models;

public class User {
    private String token;
    private String nombre;
    private String apellido;
    private String email;
    private String celular;

    public String getToken() {
        return token;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }
}
