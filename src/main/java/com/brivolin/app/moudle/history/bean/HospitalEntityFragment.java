/*
 * Holds a list of HospitalEntity along with a search URL and a view URL, exposed only through
 * getters and setters with no logic. The list is stored and returned as the same reference, so
 * every caller shares it.
 */
package com.brivolin.app.moudle.history.bean;

import com.brivolin.app.entity.HospitalEntity;

import java.util.List;

public class HospitalEntityFragment {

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
