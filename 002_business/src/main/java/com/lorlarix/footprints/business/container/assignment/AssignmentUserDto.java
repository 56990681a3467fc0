/*
 * Pairs a user id and name, set by the constructor and changeable through setters; nothing is
 * checked, so either may be null.
 */
package com.lorlarix.footprints.business.container.assignment;

/**
 * A user offered for assignment.
 */
public class AssignmentUserDto {

	private Long _userId;

	private String _userName;

	public AssignmentUserDto(Long userId, String userName) {
		_userId = userId;
		_userName = userName;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long userId) {
		_userId = userId;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

}
