/*
 * Links an import operation to a user and a team, either of which may be absent.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;

public class ImportAssignment implements DomainObject {

	private static final long serialVersionUID = -820684464666830909L;

	private Long _id;

	private ApplicationUser _user;

	private Team _team;

	private ImportOperation _importOperation;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public ApplicationUser getUser() {
		return _user;
	}

	public void setUser(ApplicationUser user) {
		_user = user;
	}

	public Team getTeam() {
		return _team;
	}

	public void setTeam(Team team) {
		_team = team;
	}

	public ImportOperation getImportOperation() {
		return _importOperation;
	}

	public void setImportOperation(ImportOperation importOperation) {
		_importOperation = importOperation;
	}

	public ImportAssignment() {
		
	}
	
	/**
	 * Builds placeholder user and team objects that hold only ids. A null userId leaves the user
	 * null. A team is made only for a positive id, so (5, 0) yields user 5 and no team.
	 */
	public ImportAssignment(Long userId, Long teamId) {
		if (userId != null) {
			_user = new ApplicationUser();
			_user.setId(userId);
		}
		if (teamId != null && teamId > 0) {
			_team = new Team();
			_team.setId(teamId);
		} 
	}

}
