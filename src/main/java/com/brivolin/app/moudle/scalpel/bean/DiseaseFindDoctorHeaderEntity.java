/*
 * Serializable holder for a disease, an expert team and that team's leader, exposed both as public
 * fields and through getters and setters.
 */
package com.brivolin.app.moudle.scalpel.bean;

import com.brivolin.app.entity.DiseaseEntity;
import com.brivolin.app.entity.ExpertteamEntity;
import com.brivolin.app.moudle.team.bean.TeamLeaderEntity;

import java.io.Serializable;

public class DiseaseFindDoctorHeaderEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public DiseaseEntity disease;
	public ExpertteamEntity team;
	public TeamLeaderEntity leader;

	public DiseaseEntity getDisease() {
		return disease;
	}

	public void setDisease(DiseaseEntity disease) {
		this.disease = disease;
	}

	public ExpertteamEntity getTeam() {
		return team;
	}

	public void setTeam(ExpertteamEntity team) {
		this.team = team;
	}

	public TeamLeaderEntity getLeader() {
		return leader;
	}

	public void setLeader(TeamLeaderEntity leader) {
		this.leader = leader;
	}

}
