package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;

/**
 * Team user management business logic operations.
 */
public interface UserManagementTeamServiceDelegate {

	/**
	 * Get team by id
	 * @param teamId the team identifier.
	 * @return team entity.
	 */
	Team getTeamById(final long teamId);

}
