/*
 * Read-only team description from the team introduction reply; with no setters, it holds only the
 * values the parsed reply supplied.
 */
package com.brivolin.app.moudle.team.bean;

/**
 * 团队介绍: actionUrl is the team's booking address.
 */
public class TeamIntroduceEntity {

	private String teamId;
	private String teamName;
	private String desc;
	private String goodAt;
	private String actionUrl;

	public String getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getDesc() {
		return desc;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public String getActionUrl() {
		return actionUrl;
	}
}
