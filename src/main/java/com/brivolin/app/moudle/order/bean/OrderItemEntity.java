/*
 * Read-only booking record as parsed from a reply. All fields are strings except the attached file
 * list, and with no setters an instance carries only what the reply supplied. Dates stay as text;
 * CommonUtils.transformDte can reformat such text and returns null when it cannot be parsed.
 */
package com.brivolin.app.moudle.order.bean;

import java.util.List;

/**
 * 预约单. In the list reply actionUrl is the detail address; in the detail reply it is the
 * address images are uploaded to.
 */
public class OrderItemEntity {

    private String id;
    private String refNo;// 预约单号
    private String patientName;
    private String mobile;
    private String expertName;
    private String hpName;
    private String hospitalName;
    private String hpDeptName;
    private String dateStart;// yyyy-MM-dd
    private String dateEnd;// yyyy-MM-dd
    private String diseaseName;
    private String diseaseDetail;
    private List<ImageFileItem> files;
    private String actionUrl;

    public String getId() {
        return id;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getHpName() {
        return hpName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHpDeptName() {
        return hpDeptName;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public String getDiseaseDetail() {
        return diseaseDetail;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this booking's data.
     */
    public List<ImageFileItem> getFiles() {
        return files;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
