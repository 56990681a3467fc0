package com.lorlarix.footprints.core.usermanagement.role;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.AppRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.usermanagement.DefinitionRoles;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

/**
 * The exception class is named by a string, so the compiler will not catch it if that class is
 * renamed or moved.
 */
@DefaultServiceException("com.lorlarix.footprints.core.usermanagement.UserManagementServiceException")
public interface UserManagementRoleService extends ApplicationService {
	/**
	 * Returns a list of roles between 2 boundaries.
	 * 
	 * @param firstIndex
	 *            the index of the first element to return
	 * @param maxNum
	 *            the maximum number of elements to return
	 * @return the list of roles
	 */
	public List<Role> findAll(final int firstIndex, final int maxNum);

	/** @return A list of all roles. */
	public List<Role> findAll();

	/**
	 * @param type
	 *            The Type of roles to find: Module/user/workflow.
	 * @return A list of roles with the given type.
	 */
	public List<Role> findRolesByType(final UserType type);

	/**
	 * Returns all the roles for item-level and process-level related roles, for a
	 * certain item definition list.
	 * 
	 * @param itemDefIds
	 *            the item definition Ids.
	 * @return the roles of the given definitions.
	 */
	public DefinitionRoles findRolesByDefinitions(final List<Long> itemDefIds);

	/**
	 * Gets an item- or process-level role, by name.
	 * 
	 * @param roleName
	 *            the role name.
	 * @param itemDefId
	 *            the item definition Id.
	 * @return the role definition.
	 */
	public Role getByNameAndDefinitionId(final String roleName, final Long itemDefId);

	/**
	 * @return The number of roles
	 */
	public Long countAll();

	public Role getById(final Long roleId);

	public Role getForEditById(final Long roleId);

	/**
	 * @return All the roles with system privileges to access the Application.
	 */
	public List<Role> findSystemRoles();

	/**
	 * Returns the system administrator role.
	 * 
	 * @return the system administrator role.
	 */
	public Role getSystemAdminRole();

	/**
	 * The permission states are a generic varargs parameter, so call sites get an unchecked
	 * generic array creation warning. Passing no states gives an empty array, not null.
	 */
	public Role addRole(final AppRole roleInfo, PermissionStates<Permission>... permissionsStates);

	/**
	 * Takes the same varargs permission states as addRole. With none passed, the method receives
	 * an empty array.
	 */
	public Role updateRole(final Role role, PermissionStates<Permission>... permissionsStates);

	/**
	 * To deal with users still assigned to the role, this interface also offers hasNoAssignments,
	 * findAlternativeRoles and reassignUsers.
	 */
	public void deleteRole(final Long roleId);

	/**
	 * @param roleId
	 *            The role's ID.
	 * @return True in case There aren't User assignments.
	 */
	public boolean hasNoAssignments(final Long roleId);

	/**
	 * @param roleId
	 *            The role's ID.
	 * @return An alternative roles list available for assignment for Users that are
	 *         going to be unassigned from this role.
	 */
	public List<Role> findAlternativeRoles(final Long roleId);

	/**
	 * Reassigns all users that are assigned to a role to another role.
	 * 
	 * @param fromRoleId
	 *            The Id of the role which will have all its assignments removed.
	 * @param toRoleId
	 *            The Id of the role to assign the users to.
	 */
	public void reassignUsers(Long fromRoleId, Long toRoleId);

	/**
	 * Copies a Module/user/workflow role.
	 * 
	 * @param originalRoleId
	 *            the id of the role to copy
	 * @param roleInfo
	 *            the new role's information
	 * @return the new role
	 */
	public Role copy(final Long originalRoleId, final AppRole roleInfo);

	/**
	 * Verifies if a role is system role.
	 */
	public boolean isSystemRole(final Role role);

	/**
	 * Returns the default permissions for the given {@link UserType}, permission type
	 * and item definition.
	 */
	public List<PermissionStates<Permission>> getDefaultPermissions(final UserType itemType, PermissionType permType,
			final Long itemDefinitionId);

	/**
	 * @param definitionId
	 *            The item definition id.
	 * @param roleType
	 *            It represents the role type, user/module roles.
	 * @return All the roles based on a Role Type which is related to an item
	 *         definition id.
	 */
	public List<Role> findRolesByDefinitionIdAndType(final Long definitionId, final UserType roleType);

	/**
	 * @param itemDefId
	 *            the Item Definition Id.
	 * @param definitionVersions
	 *            the item definition versions.
	 */
	public void assignDefultItemPermissionsRoles(final long itemDefId, final ItemDefinitionVersion... definitionVersions);

	/**
	 * Removes definition roles and their permissions.
	 * 
	 * @param defId
	 *            definition's ID.
	 */
	public void removeDefinitionRoles(final Long defId);

	/**
	 * @param definitionId
	 *            The item definitionId to filter the roles.
	 * @param type
	 *            The Role type of the administrator.
	 */
	public List<Role> findAdminRolesByDefinitionId(final Long definitionId, final AdministratorType type);

	/**
	 * @param gridParameters
	 *            the grid parameters used for sorting and filtering the list.
	 * @return the list of roles information
	 */
	public List<RoleInformation> findAllWithSortingGrouping(final GridParameters gridParameters);

	/**
	 * @param gridParameters
	 *            the grid parameters used for filtering the list.
	 * @return the number of roles that match the specified grid parameters.
	 */
	public int countAllWithFiltering(final GridParameters gridParameters);
}
