package com.brivolin.app.entity;

/**
 * 城市: one city of a province in the city picker.
 */
public class CityEntity {

    private int id;
    private String city;

    public int getId() {
        return id;
    }

    public String getCity() {
        return city;
    }
}
