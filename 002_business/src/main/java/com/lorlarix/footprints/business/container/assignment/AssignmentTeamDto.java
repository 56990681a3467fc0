/*
 * Pairs a team id and name, set by the constructor and changeable through setters; nothing is
 * checked, so either may be null.
 */
package com.lorlarix.footprints.business.container.assignment;

/**
 * A team offered for assignment.
 */
public class AssignmentTeamDto {

	private Long _teamId;

	private String _teamName;

	public AssignmentTeamDto(Long teamId, String teamName) {
		_teamId = teamId;
		_teamName = teamName;
	}

	public Long getTeamId() {
		return _teamId;
	}

	public void setTeamId(Long teamId) {
		_teamId = teamId;
	}

	public String getTeamName() {
		return _teamName;
	}

	public void setTeamName(String teamName) {
		_teamName = teamName;
	}

}
