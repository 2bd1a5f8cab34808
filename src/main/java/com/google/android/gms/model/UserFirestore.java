/*
 * Holds a user's name, email, country and phone, read and written through the one-letter accessors
 * getN, getE, getC and getP.
 */
package com.google.android.gms.model;

public class UserFirestore {
    private String  name,
            email,
            country,
            phone;

    /**
     * Starts with no null fields: name, email and phone are empty and country is the literal
     * unknown.
     */
    public UserFirestore() {
        this.name ="";
        this.email = "";
        this.country = "unknown";
        this.phone = "";
    }

    @Override
    public String toString() {
        // Labels each value with the same letter as its accessor, e.g. the no-arg constructor
        // followed by setN("Ann") prints UserFirestore{n='Ann', e='', c='unknown', p=''}.
        return "UserFirestore{" +
                "n='" + name + '\'' +
                ", e='" + email + '\'' +
                ", c='" + country + '\'' +
                ", p='" + phone + '\'' +
                '}';
    }

    /**
     * Unlike the no-arg constructor, applies no defaults, so any null passed here stays null.
     */
    public UserFirestore(String name, String email, String country, String phone) {
        this.name = name;
        this.email = email;
        this.country = country;
        this.phone = phone;
    }

    public String getC() {
        return country;
    }

    public String getE() {
        return email;
    }

    public String getN() {
        return name;
    }

    public String getP() {
        return phone;
    }

    public void setC(String country) {
        this.country = country;
    }

    public void setE(String email) {
        this.email = email;
    }

    public void setN(String name) {
        this.name = name;
    }

    public void setP(String phone) {
        this.phone = phone;
    }
}
