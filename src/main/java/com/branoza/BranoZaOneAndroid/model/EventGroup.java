package com.branoza.BranoZaOneAndroid.model;

/**
 * A row of the events home: description holds the location id that selects the screen it opens.
 */
public class EventGroup {
    public int id;
    public String name;
    public String description;
    public int image;
    public boolean isComingSoon;

    public EventGroup(int id, String name, String description, int image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
    }
}
