package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.List;

/**
 * Role user management business logic operations.
 */
public interface UserManagementRoleServiceDelegate {

	/**
	 * Find roles by type.
	 * @param roleType the role type.
	 * @return list of role instance.
	 */
	List<Role> findRolesByType(UserType roleType);

	/**
	 * Get role by identifier.
	 * @param roleId the role identifier.
	 * @return Role instance or null otherwise.
	 */
	Role getById(Long roleId);

}
