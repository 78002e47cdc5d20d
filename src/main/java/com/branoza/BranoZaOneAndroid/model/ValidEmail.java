package com.branoza.BranoZaOneAndroid.model;

/**
 * An entry of the "email_validation" node: the location ids, comma-separated, that an email may
 * connect to.
 */
public class ValidEmail {
    private String locations;

    public String getLocations() {
        return locations;
    }
}
