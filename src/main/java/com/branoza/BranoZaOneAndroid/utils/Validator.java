package com.branoza.BranoZaOneAndroid.utils;

/**
 * Argument checks.
 */
public class Validator {

    /**
     * Throws IllegalArgumentException when the value is null.
     */
    public static void notNullOrThrow(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null.");
        }
    }
}
