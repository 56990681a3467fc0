/*
 * Creates a container's built-in roles and profiles from the templates of its container type, and
 * copies each role template's permission states to the new role. createBuiltInForContainer first
 * creates every role, remembering it by template id, then creates the profiles. Each profile is
 * linked to the role made from its template's role. createBuiltsInFromTemplates does the same for
 * one role and profile pair.
 */
package com.lorlarix.footprints.core.usermanagement.template;

import com.lorlarix.footprints.core.dataaccess.dao.ProfileDao;
import com.lorlarix.footprints.core.dataaccess.dao.RoleDao;
import com.lorlarix.footprints.core.domain.business.usermanagement.AppRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.ProfileTemplate;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleTemplate;
import com.lorlarix.footprints.core.security.SecurityService;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a container's built-in roles and profiles from the role and profile templates of its
 * container type; each built-in role gets the permissions of its template.
 */
@Service
@Transactional
public class DefaultUserManagementTemplateService implements UserManagementTemplateService<Object> {

	@Autowired
	private RoleDao _roleDao;

	@Autowired
	private ProfileDao _profileDao;

	@Autowired
	@Lazy
	private SecurityService _securityService;

	@Override
	public void createBuiltInForContainer(final Integer containerType, final Long containerId) {
		Map<Long, Role> rolesByTemplateId = new HashMap<Long, Role>();
		for (Role template : _roleDao.findRoleTemplatesByDefinitionSubtypeId(containerType)) {
			// The cast expects the DAO to return RoleTemplate instances for template queries.
			rolesByTemplateId.put(template.getId(), createRole((RoleTemplate) template, containerId));
		}
		for (Profile template : _profileDao.findProfileTemplatesByDefinitionSubtypeId(containerType)) {
			Profile profile = ((ProfileTemplate) template).createBuiltInFromTemplate(containerId);
			// A profile whose template role is not among this type's role templates keeps the role
			// set by createBuiltInFromTemplate.
			if (template.getRole() != null && rolesByTemplateId.containsKey(template.getRole().getId())) {
				profile.setRole(rolesByTemplateId.get(template.getRole().getId()));
			}
			_profileDao.add(profile);
		}
	}

	@Override
	public void createBuiltsInFromTemplates(final Long containerId, final RoleTemplate rolesTemp, final ProfileTemplate profileTemp) {
		Role role = createRole(rolesTemp, containerId);
		Profile profile = profileTemp.createBuiltInFromTemplate(containerId);
		profile.setRole(role);
		_profileDao.add(profile);
	}

	private Role createRole(final RoleTemplate template, final Long containerId) {
		AppRole role = (AppRole) template.createBuiltInFromTemplate(containerId);
		Role added = _roleDao.add(role);
		// Permissions are read under the template's id and added under the new role's id. A
		// template with none adds nothing.
		List<PermissionStates<Permission>> permissions = _securityService.findRolePermissions(template.getId());
		if (!permissions.isEmpty()) {
			_securityService.addRolePermissions(added.getId(), permissions);
		}
		return added;
	}
}
