/*
 * Bundles a HospitalEntity with a dept URL and a TempDeptEntityView of grouped department lists.
 * It is a plain holder with getters and setters and no logic, and every field starts null.
 */
package com.brivolin.app.moudle.history.bean;

import com.brivolin.app.entity.HospitalEntity;

public class HospitalDeptEntityView {
    private HospitalEntity hospital;
    private String deptUrl;

    public HospitalEntity getHospital() {
        return hospital;
    }

    public void setHospital(HospitalEntity hospital) {
        this.hospital = hospital;
    }

    public String getDeptUrl() {
        return deptUrl;
    }

    public void setDeptUrl(String deptUrl) {
        this.deptUrl = deptUrl;
    }

    private TempDeptEntityView departments;

    public TempDeptEntityView getDepartments() {
        return departments;
    }

    public void setDepartments(TempDeptEntityView departments) {
        this.departments = departments;
    }
}
