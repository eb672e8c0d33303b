/*
 * Read-only disease record of id, name and description; it has no setters, so its fields can only
 * be set by reflection-based parsing or Java deserialization.
 */
package com.brivolin.app.entity;

import java.io.Serializable;

/**
 * 病种: id, name and description of a disease.
 */
public class DiseaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String desc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
