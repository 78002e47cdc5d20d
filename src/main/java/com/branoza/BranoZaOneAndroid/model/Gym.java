package com.branoza.BranoZaOneAndroid.model;

/**
 * A gym from the "gyms" node; location holds its location ids, comma-separated.
 */
public class Gym {
    public String gym_name;
    public String location;

    public void setGymName(String gym_name) {
        this.gym_name = gym_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
