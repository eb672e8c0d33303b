package com.brivolin.app.moudle.team.bean;

import java.io.Serializable;

/**
 * 团队: one row of the team list; the first page is cached, so Serializable.
 */
public class TeamEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String hpName;
	private String imageUrl;
	private String slogan;
	private String actionUrl;// 团队详情地址

	public String getName() {
		return name;
	}

	public String getHpName() {
		return hpName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getActionUrl() {
		return actionUrl;
	}
}
