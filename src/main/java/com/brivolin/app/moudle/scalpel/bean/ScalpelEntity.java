package com.brivolin.app.moudle.scalpel.bean;

import com.brivolin.app.entity.DoctorsEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 手术主页数据: banners, department navigation, recommended doctors and the two addresses the
 * disease pages use. Written to the object cache, so everything in it is Serializable.
 */
public class ScalpelEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BannerEntity> banners;
	private List<DisNavsEntity> disNavs;
	private List<DoctorsEntity> doctors;
	private String diseaseHeadUrl;// 病种头部地址, + 病种id
	private String doctorUrl;// 病种医生列表地址, + 病种id

	public List<BannerEntity> getBanners() {
		return banners;
	}

	public List<DisNavsEntity> getDisNavs() {
		return disNavs;
	}

	public List<DoctorsEntity> getDoctors() {
		return doctors;
	}

	public String getDiseaseHeadUrl() {
		return diseaseHeadUrl;
	}

	public String getDoctorUrl() {
		return doctorUrl;
	}
}
