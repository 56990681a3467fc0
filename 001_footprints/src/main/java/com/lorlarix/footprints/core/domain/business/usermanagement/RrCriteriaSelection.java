package com.lorlarix.footprints.core.domain.business.usermanagement;

/**
 * The criterion a team's round robin picks the next user by, beyond plain turn order.
 */
public enum RrCriteriaSelection {
	Availability
}
