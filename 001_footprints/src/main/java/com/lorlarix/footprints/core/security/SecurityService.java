/*
 * Declares the security operations as an ApplicationService. One call decides an authorization
 * request, and the others read, add, overwrite, update and delete a role's PermissionStates. One
 * more returns business conditions for an item definition version and permission.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.security.permission.AuthorizationPermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.Collection;
import java.util.List;

/**
 * The exception class is named by a string, so moving or renaming SecurityServiceException means
 * changing this value by hand.
 */
@DefaultServiceException("com.lorlarix.footprints.core.security.SecurityServiceException")
public interface SecurityService extends ApplicationService {

	public AuthorizationResult isAuthorized(final AuthorizationPermission pp);

	public List<PermissionStates<Permission>> findRolePermissions(final long roleId);
	
	/**
	 * T is chosen by the caller; nothing here checks that the returned states really are T.
	 */
	public <T extends PermissionStates<Permission>> List<T> findRolePermissions(final long roleId , final PermissionType permissionType );

	public void overwriteRolePermissions(final long roleId, boolean overwrite, @SuppressWarnings("unchecked") PermissionStates<Permission>... permissionStates);

	public void updateRolePermissions(final long roleId, final List<? extends PermissionStates<Permission>> permissions );
	
	public void addRolePermissions(final long roleId, final Collection<PermissionStates<Permission>> permissions );

	/**
	 * Public like every interface method despite the missing modifier; roleId is a boxed Long
	 * here, unlike the long used elsewhere, so null can be passed.
	 */
	void deleteRolePermissions(final Long roleId, @SuppressWarnings("unchecked") PermissionStates<Permission>... permissionStates);

	public List<BusinessCondition> getItemBusinessConditions(Long containerDefinitionId,
			ItemDefinitionVersion itemDefinitionVersion, ItemPermission permission);

}
