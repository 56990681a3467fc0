/*
 * A mutable tree node: children is a list of the same type, set whole and returned as that same
 * list, so a tree is built by setting each node's children. It stays null until set, which a leaf
 * may keep.
 */
package com.lorlarix.footprints.business.container.assignment;

import java.util.List;

/**
 * A node of the assignment tree: a team (with its users as children) or a user.
 */
public class AssignmentComponentDto {

	private Long _id;

	private String _name;

	/**
	 * Primitive flags default to false, unlike the boxed ids, which start null.
	 */
	private boolean _assigned;

	private boolean _deleted;

	private Long _teamId;

	private String _teamName;

	private List<AssignmentComponentDto> _children;

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isAssigned() {
		return _assigned;
	}

	public void setAssigned(boolean assigned) {
		_assigned = assigned;
	}

	public boolean isDeleted() {
		return _deleted;
	}

	public void setDeleted(boolean deleted) {
		_deleted = deleted;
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

	public List<AssignmentComponentDto> getChildren() {
		return _children;
	}

	public void setChildren(List<AssignmentComponentDto> children) {
		_children = children;
	}

}
