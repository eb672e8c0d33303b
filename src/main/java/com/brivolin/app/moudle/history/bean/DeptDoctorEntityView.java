/*
 * Read-only holder for the department doctor reply: DeptToDoctorActivity hands getDoctors to its
 * list adapter and passes getDepartment to that same adapter.
 */
package com.brivolin.app.moudle.history.bean;

import com.brivolin.app.entity.DeptEntity;
import com.brivolin.app.entity.DoctorsEntity;

import java.util.List;

/**
 * 科室医生页的返回数据：{"department":{"id":..,"name":..,"hpName":..},"doctors":[医生,...]}
 */
public class DeptDoctorEntityView {

    private DeptEntity department;
    private List<DoctorsEntity> doctors;

    public DeptEntity getDepartment() {
        return department;
    }

    public List<DoctorsEntity> getDoctors() {
        return doctors;
    }
}
