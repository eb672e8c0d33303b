/*
 * Doctor record with titles, hospital, department, specialties, photo, recommendation reasons,
 * contract flag and booking address. Only the contract flag has a setter, so every other field
 * keeps what deserialization put in.
 */
package com.brivolin.app.entity;

import java.io.Serializable;

/**
 * 医生: travels in a Bundle and is cached with ScalpelEntity, so it is Serializable.
 */
public class DoctorsEntity implements Serializable {

    /**
     * Kept fixed so cached copies stay readable; changing it makes reading earlier serialized
     * doctors fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String mTitle;// 医学职称
    private String aTitle;// 学术职称
    private String hpName;// 医院
    private String hpDept;// 科室
    private String hpDeptName;// 科室名
    private String desc;// 擅长
    private String imageUrl;
    private String[] reasons;// 推荐理由
    private String isContracted;// "1" = 签约专家
    private String actionUrl;// 预约地址

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getaTitle() {
        return aTitle;
    }

    public String getHpName() {
        return hpName;
    }

    public String getHpDept() {
        return hpDept;
    }

    public String getHpDeptName() {
        return hpDeptName;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it alter this doctor.
     */
    public String[] getReasons() {
        return reasons;
    }

    public String getIsContracted() {
        return isContracted;
    }

    /**
     * The only mutator; per the field's convention, "1" marks a contracted expert.
     */
    public void setIsContracted(String isContracted) {
        this.isContracted = isContracted;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
