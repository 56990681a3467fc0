/*
 * Holds one search hit as five values fixed in the constructor, though setters still allow each to
 * change later.
 */
package com.lorlarix.footprints.business.container.assignment;

/**
 * A user or team found by an assignee search; a team row has user id -1.
 */
public class AssignmentEntry {

	/**
	 * Nothing here enforces the -1 marker for team rows; the constructor stores whatever id it is
	 * given, null included.
	 */
	private Long _userId;

	private Long _teamId;

	private String _userName;

	private String _teamName;

	/**
	 * Primitive, so there is no unset state; its value comes from the constructor argument or the
	 * setter.
	 */
	private boolean _deleted;

	public AssignmentEntry(Long userId, Long teamId, String userName, String teamName, boolean deleted) {
		_userId = userId;
		_teamId = teamId;
		_userName = userName;
		_teamName = teamName;
		_deleted = deleted;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long userId) {
		_userId = userId;
	}

	public Long getTeamId() {
		return _teamId;
	}

	public void setTeamId(Long teamId) {
		_teamId = teamId;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getTeamName() {
		return _teamName;
	}

	public void setTeamName(String teamName) {
		_teamName = teamName;
	}

	public boolean isDeleted() {
		return _deleted;
	}

	public void setDeleted(boolean deleted) {
		_deleted = deleted;
	}

}
