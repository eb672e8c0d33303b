/*
 * Groups one team's detail: its leader, its introduction and its member doctors. The members use
 * the same DoctorsEntity type that TeamDetailAdpter shows. Each field is simply stored and
 * returned.
 */
package com.brivolin.app.moudle.team.bean;

import com.brivolin.app.entity.DoctorsEntity;

import java.util.List;

public class TeamDetailEntity {

	private TeamLeaderEntity leader;
	private TeamIntroduceEntity team;
	private List<DoctorsEntity> members;

	public TeamIntroduceEntity getTeam() {
		return team;
	}

	public void setTeam(TeamIntroduceEntity team) {
		this.team = team;
	}

	public TeamLeaderEntity getLeader() {
		return leader;
	}

	public void setLeader(TeamLeaderEntity leader) {
		this.leader = leader;
	}

	public List<DoctorsEntity> getMembers() {
		return members;
	}

	public void setMembers(List<DoctorsEntity> members) {
		this.members = members;
	}
}
