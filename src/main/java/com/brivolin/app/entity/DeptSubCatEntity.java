package com.brivolin.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 二级科室: a sub-category of a department with its diseases.
 */
public class DeptSubCatEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<DiseaseEntity> diseases;

    public String getName() {
        return name;
    }

    public List<DiseaseEntity> getDiseases() {
        return diseases;
    }
}
