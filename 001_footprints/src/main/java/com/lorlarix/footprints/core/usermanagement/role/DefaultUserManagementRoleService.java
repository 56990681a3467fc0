/*
 * Manages roles through the role DAO, keeps each role's permission states in the SecurityService,
 * and uses the profile DAO for the profiles that point at a role. Writes check their rules before
 * anything is stored: a name is unique within a definition, the system administrator role and a
 * role's type and built-in flag cannot be changed, and a role with profiles cannot be deleted.
 * Permissions are written after the role row exists, because they are keyed by its id, and are
 * deleted before the row goes. Paging and grid listings load every role and cut the window in
 * memory. At startup the bean hands its transactional proxy to a holder.
 */
package com.lorlarix.footprints.core.usermanagement.role;

import com.lorlarix.footprints.core.dataaccess.dao.ProfileDao;
import com.lorlarix.footprints.core.dataaccess.dao.RoleDao;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.AppRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementRoleServiceDelegate;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.security.SecurityService;
import com.lorlarix.footprints.core.security.authentication.UserManagementRoleServiceHolder;
import com.lorlarix.footprints.core.security.permission.ComplexPermissionStates;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.security.permission.PermissionTypeStates;
import com.lorlarix.footprints.core.usermanagement.DefinitionRoles;
import com.lorlarix.footprints.core.usermanagement.UserManagementErrorCode;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.annotation.PostConstruct;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Roles over the role DAO; their permissions are kept by the {@link SecurityService}.
 */
@Service
@Transactional
public class DefaultUserManagementRoleService implements UserManagementRoleService, UserManagementRoleServiceDelegate {

	@Autowired
	private RoleDao _roleDao;

	@Autowired
	private ProfileDao _profileDao;

	@Autowired
	@Lazy
	private SecurityService _securityService;

	@Autowired
	private UserManagementRoleServiceHolder _userManagementRoleServiceHolder;

	/** This bean through its proxy (so that calls through the holder run in transactions). */
	@Autowired
	@Lazy
	private UserManagementRoleServiceDelegate _self;

	@PostConstruct
	public void init() {
		_userManagementRoleServiceHolder.setService(_self);
	}

	@Override
	public List<Role> findAll(final int firstIndex, final int maxNum) {
		List<Role> roles = _roleDao.findAll();
		// Clamps the start into [0, size], and a maxNum of zero or less means "to the end"; the
		// long sum keeps a large maxNum from overflowing. Example: 12 roles, firstIndex 5, maxNum
		// 10 gives from 5, to min(15, 12) = 12, so 7 roles.
		int from = Math.max(0, Math.min(firstIndex, roles.size()));
		int to = maxNum <= 0 ? roles.size() : (int) Math.min((long) from + maxNum, roles.size());
		return new ArrayList<Role>(roles.subList(from, to));
	}

	@Override
	public List<Role> findAll() {
		return _roleDao.findAll();
	}

	@Override
	public List<Role> findRolesByType(final UserType type) {
		return _roleDao.findRolesByType(type);
	}

	@Override
	public DefinitionRoles findRolesByDefinitions(final List<Long> itemDefIds) {
		DefinitionRoles definitionRoles = new DefinitionRoles();
		for (Long itemDefId : itemDefIds) {
			// One DAO query per id, in the order of the list.
			definitionRoles.put(itemDefId, _roleDao.findByDefinitionId(itemDefId));
		}
		return definitionRoles;
	}

	@Override
	public Role getByNameAndDefinitionId(final String roleName, final Long itemDefId) {
		return _roleDao.findByNameAndDefinitionId(roleName, itemDefId);
	}

	@Override
	public Long countAll() {
		// Counts by loading every role.
		return Long.valueOf(_roleDao.findAll().size());
	}

	@Override
	public Role getById(final Long roleId) {
		Role role = _roleDao.findById(roleId);
		if (role == null) {
			// The lookup the write methods rely on: an unknown id always ends in ROLE_NOT_FOUND
			// with the id as text, never in null.
			throw new UserManagementServiceException(UserManagementErrorCode.ROLE_NOT_FOUND, String.valueOf(roleId));
		}
		return role;
	}

	@Override
	public Role getForEditById(final Long roleId) {
		return getById(roleId);
	}

	/** The system roles are those of the tenant partition. */
	@Override
	public List<Role> findSystemRoles() {
		List<Role> roles = new ArrayList<Role>();
		for (Role role : _roleDao.findAll()) {
			if (isSystemRole(role)) {
				roles.add(role);
			}
		}
		return roles;
	}

	@Override
	public Role getSystemAdminRole() {
		// Returns the first system role flagged as system administrator, or null when there is
		// none.
		for (Role role : findSystemRoles()) {
			if (role.isSystemAdministrator()) {
				return role;
			}
		}
		return null;
	}

	@Override
	public Role addRole(final AppRole roleInfo, final PermissionStates<Permission>... permissionsStates) {
		// A second role with the same name in the same definition is rejected before anything is
		// stored.
		if (_roleDao.findByNameAndDefinitionId(roleInfo.getName(), roleInfo.getDefinitionId()) != null) {
			throw new UserManagementServiceException(UserManagementErrorCode.OPERATION_COULD_NOT_BE_COMPLETED, roleInfo.getName());
		}
		Role role = _roleDao.add(roleInfo);
		// Permissions need the generated id, so they are written after the insert; with null or no
		// states the role gets none here. addRole passes true to overwriteRolePermissions where
		// updateRole passes false.
		if (permissionsStates != null && permissionsStates.length > 0) {
			_securityService.overwriteRolePermissions(role.getId(), true, permissionsStates);
		}
		return role;
	}

	@Override
	public Role updateRole(final Role role, final PermissionStates<Permission>... permissionsStates) {
		// The incoming role is compared with the stored copy. The system administrator role is
		// rejected even if nothing changes.
		Role stored = getById(role.getId());
		if (stored.isSystemAdministrator()) {
			throw new UserManagementServiceException(UserManagementErrorCode.SYS_ADMIN_ROLE_IS_IMMUTABLE);
		}
		if (stored.getType() != role.getType()) {
			throw new UserManagementServiceException(UserManagementErrorCode.ROLE_TYPE_IS_IMMUTABLE);
		}
		if (stored.isBuiltIn() != role.isBuiltIn()) {
			throw new UserManagementServiceException(UserManagementErrorCode.ROLE_BUILTIN_STATUS_IS_IMMUTABLE);
		}
		Role updated = _roleDao.update(role);
		// With no states given, the role's stored permissions are left as they are.
		if (permissionsStates != null && permissionsStates.length > 0) {
			_securityService.overwriteRolePermissions(updated.getId(), false, permissionsStates);
		}
		return updated;
	}

	@Override
	public void deleteRole(final Long roleId) {
		// The built-in check runs before the assignment check, so a built-in role with profiles
		// reports BUILTIN_ROLE_REMOVAL_DISALLOWED.
		Role role = getById(roleId);
		if (role.isBuiltIn()) {
			throw new UserManagementServiceException(UserManagementErrorCode.BUILTIN_ROLE_REMOVAL_DISALLOWED);
		}
		if (!hasNoAssignments(roleId)) {
			throw new UserManagementServiceException(UserManagementErrorCode.ROLE_ASSIGNED_TO_USERS);
		}
		// Permissions are removed before the role row they are keyed to.
		_securityService.deleteRolePermissions(roleId);
		_roleDao.remove(role);
	}

	@Override
	public boolean hasNoAssignments(final Long roleId) {
		// Throws ROLE_NOT_FOUND for an unknown id rather than returning true.
		return _profileDao.findProfilesByRole(getById(roleId)).isEmpty();
	}

	@Override
	public List<Role> findAlternativeRoles(final Long roleId) {
		Role role = getById(roleId);
		List<Role> alternatives = new ArrayList<Role>();
		// Candidates share the role's definition and type. The role itself is left out, so a role
		// alone in its group gets an empty list.
		for (Role candidate : _roleDao.findByDefinitionAndType(role.getDefinitionId(), role.getType())) {
			if (!candidate.getId().equals(roleId)) {
				alternatives.add(candidate);
			}
		}
		return alternatives;
	}

	@Override
	public void reassignUsers(final Long fromRoleId, final Long toRoleId) {
		Role from = getById(fromRoleId);
		Role to = getById(toRoleId);
		// Profiles move only between roles of the same type and definition. Each profile is
		// updated one at a time.
		if (from.getType() != to.getType() || !from.getDefinitionId().equals(to.getDefinitionId())) {
			throw new UserManagementServiceException(UserManagementErrorCode.ROLES_ARE_NOT_INTERCHANGEABLE);
		}
		for (Profile profile : _profileDao.findProfilesByRole(from)) {
			profile.setRole(to);
			_profileDao.update(profile);
		}
	}

	@Override
	public Role copy(final Long originalRoleId, final AppRole roleInfo) {
		Role original = getById(originalRoleId);
		// The original's permission states become the varargs of addRole, so the copy passes the
		// same name-uniqueness check as a new role.
		List<PermissionStates<Permission>> permissions = _securityService.findRolePermissions(originalRoleId);
		@SuppressWarnings("unchecked")
		PermissionStates<Permission>[] states = permissions.toArray(new PermissionStates[permissions.size()]);
		// The caller's roleInfo is changed in place: without a definition id it takes the
		// original's.
		if (roleInfo.getDefinitionId() == null) {
			roleInfo.setDefinitionId(original.getDefinitionId());
		}
		return addRole(roleInfo, states);
	}

	@Override
	public boolean isSystemRole(final Role role) {
		// Null-safe; a role is a system role when its definition id equals the tenant partition's
		// id.
		return role != null && OwnerId.TENANT_PARTITION.getId().equals(role.getDefinitionId());
	}

	/**
	 * The default states of a permission type: one entry with every permission of the type set
	 * to not allowed.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<PermissionStates<Permission>> getDefaultPermissions(final UserType itemType, final PermissionType permType,
			final Long itemDefinitionId) {
		Map<Permission, Boolean> states = new LinkedHashMap<Permission, Boolean>();
		// Walks the enum constants of the type's permission class. LinkedHashMap keeps their
		// declaration order, and the constant named UNDEFINED is left out.
		for (Object constant : permType.getPermissionClass().getEnumConstants()) {
			Permission permission = (Permission) constant;
			if (!"UNDEFINED".equals(permission.name())) {
				states.put(permission, Boolean.FALSE);
			}
		}
		List<PermissionStates<Permission>> result = new ArrayList<PermissionStates<Permission>>();
		// Without a definition id the states apply to the whole permission type. With one, they
		// are bound to that definition.
		if (itemDefinitionId == null) {
			result.add(new PermissionTypeStates(states, permType));
		} else {
			result.add(new ComplexPermissionStates(states, permType, itemDefinitionId));
		}
		return result;
	}

	@Override
	public List<Role> findRolesByDefinitionIdAndType(final Long definitionId, final UserType roleType) {
		return _roleDao.findByDefinitionAndType(definitionId, roleType);
	}

	/**
	 * Gives the container's administrator roles every item permission on the item definitions.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void assignDefultItemPermissionsRoles(final long itemDefId, final ItemDefinitionVersion... definitionVersions) {
		List<PermissionStates<Permission>> states = new ArrayList<PermissionStates<Permission>>();
		// One ComplexPermissionStates per version, granting every ItemPermission except UNDEFINED,
		// keyed by the version's definition id and subtype name.
		for (ItemDefinitionVersion definitionVersion : definitionVersions) {
			Map<Permission, Boolean> permissions = new LinkedHashMap<Permission, Boolean>();
			for (ItemPermission permission : ItemPermission.values()) {
				if (permission != ItemPermission.UNDEFINED) {
					permissions.put(permission, Boolean.TRUE);
				}
			}
			states.add(new ComplexPermissionStates(permissions, PermissionType.CONTAINER_ITEM,
					definitionVersion.getDefinition().getId(), definitionVersion.getDefinition().getDefinitionSubtype().getName()));
		}
		// The same list goes to every container administrator role of itemDefId. With no versions
		// an empty list is passed for each role.
		for (Role role : _roleDao.findAdminRolesByDefinitionId(itemDefId, AdministratorType.CONTAINER)) {
			_securityService.addRolePermissions(role.getId(), states);
		}
	}

	@Override
	public void removeDefinitionRoles(final Long defId) {
		// For each role of the definition, its profiles go first, then its permissions, then the
		// role itself, so nothing is left pointing at a removed role.
		for (Role role : _roleDao.findByDefinitionId(defId)) {
			for (Profile profile : _profileDao.findAllProfilesByRole(role)) {
				_profileDao.remove(profile);
			}
			_securityService.deleteRolePermissions(role.getId());
			_roleDao.remove(role);
		}
	}

	@Override
	public List<Role> findAdminRolesByDefinitionId(final Long definitionId, final AdministratorType type) {
		return _roleDao.findAdminRolesByDefinitionId(definitionId, type);
	}

	@Override
	public List<RoleInformation> findAllWithSortingGrouping(final GridParameters gridParameters) {
		List<RoleInformation> infos = new ArrayList<RoleInformation>();
		for (Role role : _roleDao.findAll()) {
			// The scope column is "System" for tenant partition roles and "Workspace" otherwise. A
			// missing type or admin type becomes null, and the admin type is sent as its ordinal.
			infos.add(new RoleInformation(role.getId(), role.getName(), isSystemRole(role) ? "System" : "Workspace",
					role.getType() == null ? null : role.getType().getName(), null, role.isBuiltIn(),
					role.getAdminType() == null ? null : role.getAdminType().ordinal()));
		}
		// Paging applies only for a positive limit, and rows keep the DAO order. Example: 25
		// roles, offset 20, limit 10 gives rows 20 to 24; an offset past the end gives an empty
		// list.
		if (gridParameters != null && gridParameters.getLimit() > 0) {
			int from = (int) Math.min(gridParameters.getOffset(), infos.size());
			int to = (int) Math.min(from + gridParameters.getLimit(), infos.size());
			return new ArrayList<RoleInformation>(infos.subList(from, to));
		}
		return infos;
	}

	@Override
	public int countAllWithFiltering(final GridParameters gridParameters) {
		// Counts every role the DAO returns.
		return _roleDao.findAll().size();
	}
}
