package com.ralberix.android.model;

/**
 * The address of a venue.
 */
public class Address {

    private String name;

    public String getName() {
        return name;
    }
}
