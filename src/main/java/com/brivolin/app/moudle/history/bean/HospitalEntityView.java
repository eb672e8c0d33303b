/*
 * Carries the same three fields as HospitalEntityFragment, a HospitalEntity list plus search and
 * view URLs, but implements Serializable. Writing it succeeds only if the runtime list
 * implementation and HospitalEntity are serializable too; otherwise NotSerializableException is
 * thrown.
 */
package com.brivolin.app.moudle.history.bean;

import com.brivolin.app.entity.HospitalEntity;

import java.io.Serializable;
import java.util.List;

public class HospitalEntityView implements Serializable {

    private List<HospitalEntity> hospitals;
    private String hospitalSearchUrl;
    private String hospitalViewUrl;

    public String getHospitalSearchUrl() {
        return hospitalSearchUrl;
    }

    public void setHospitalSearchUrl(String hospitalSearchUrl) {
        this.hospitalSearchUrl = hospitalSearchUrl;
    }

    public String getHospitalViewUrl() {
        return hospitalViewUrl;
    }

    public void setHospitalViewUrl(String hospitalViewUrl) {
        this.hospitalViewUrl = hospitalViewUrl;
    }

    public List<HospitalEntity> getHospitals() {
        return hospitals;
    }

    public void setHospitals(List<HospitalEntity> hospitals) {
        this.hospitals = hospitals;
    }
}
