/*
 * Declares team-management error codes as constants of a class whose private constructor keeps the
 * constants declared here the only instances.
 */
package com.lorlarix.footprints.core.usermanagement.team;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for Team Management Service operations.
 */
public final class TeamManagementErrorCode extends ErrorCode {
	private static final long serialVersionUID = -6950398121630956612L;

	/**
	 * The {0} placeholder is filled from the parameters passed with the exception.
	 */
	@ErrorCodeValue(code = "Business.TeamManagement.001", defaultMessage = "Item Definition ID cannot be {0}.")
	public static final TeamManagementErrorCode WRONG_ITEM_DEFINITION_ID = new TeamManagementErrorCode();

	/**
	 * Cannot be instantiated from outside.
	 */
	private TeamManagementErrorCode() {
	}
}
