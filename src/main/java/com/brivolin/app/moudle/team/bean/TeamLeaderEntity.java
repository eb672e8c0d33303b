/*
 * Read-only team leader profile; it is Serializable because it travels inside a Serializable
 * header entity, and honour is kept as a plain string array.
 */
package com.brivolin.app.moudle.team.bean;

import java.io.Serializable;

/**
 * 团队领队: part of the Serializable DiseaseFindDoctorHeaderEntity.
 */
public class TeamLeaderEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mTitle;// 医学职称
	private String aTitle;// 学术职称
	private String hpName;
	private String hpDeptName;
	private String imageUrl;
	private String[] honour;// 荣誉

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

	public String getHpDeptName() {
		return hpDeptName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the array itself, so a caller that edits it changes this leader's data.
	 */
	public String[] getHonour() {
		return honour;
	}
}
