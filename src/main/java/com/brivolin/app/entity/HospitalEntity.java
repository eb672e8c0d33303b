package com.brivolin.app.entity;

import java.io.Serializable;

/**
 * 医院: travels in a Bundle and its lists are cached, so it is Serializable.
 */
public class HospitalEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
