package com.brivolin.app.entity;

/**
 * 医院科室: one department of a hospital, listed under its category.
 */
public class DeptEntity {

    private String id;
    private String name;
    private String hpName;// 医院名

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHpName() {
        return hpName;
    }
}
