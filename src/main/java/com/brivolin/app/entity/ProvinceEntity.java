/*
 * Province record holding its name in state and its cities in subCity; id can be set but has no
 * getter, and subCity stays null until it is set.
 */
package com.brivolin.app.entity;

import java.util.List;

/**
 * 省份: a province (state) and its cities.
 */
public class ProvinceEntity {

    private int id;
    private String state;
    private List<CityEntity> subCity;

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<CityEntity> getSubCity() {
        return subCity;
    }

    public void setSubCity(List<CityEntity> subCity) {
        this.subCity = subCity;
    }
}
