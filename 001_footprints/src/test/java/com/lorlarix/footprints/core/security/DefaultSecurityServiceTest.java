/*
 * Creates a role through the role service with one system permission granted and one denied. It
 * then asks SecurityUtils about three system permissions, using the new role's id. The static
 * check can only answer if addRole has stored the permission map where SecurityUtils reads it
 * back.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.security.permission.PermissionTypeStates;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A role's permissions, stored as its policies, decide its system permissions: granted, denied,
 * and not defined (refused).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSecurityServiceTest {

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    @Test
    @SuppressWarnings("unchecked")
    public void storedRolePermissionsDecideTheRolesSystemPermissions() {
        AgentRole role = new AgentRole();
        // Base 36 keeps the suffix short (a nanoTime of 1295 becomes "zz") and different on every
        // run, so the name stays distinct from roles that earlier runs stored in the same
        // database.
        role.setName("Role " + Long.toString(System.nanoTime(), 36));
        Map<Permission, Boolean> states = new HashMap<Permission, Boolean>();
        states.put(SystemPermission.USER_MANAGEMENT, Boolean.TRUE);
        states.put(SystemPermission.ROLE_MANAGEMENT, Boolean.FALSE);
        // The returned role, not the local one, supplies the id that the checks below use.
        Role added = _userManagementRoleService.addRole(role,
                (PermissionStates<Permission>) new PermissionTypeStates<Permission>(states, PermissionType.SYSTEM));

        assertTrue(SecurityUtils.hasRoleSystemPermission(SystemPermission.USER_MANAGEMENT, added.getId()));
        assertFalse(SecurityUtils.hasRoleSystemPermission(SystemPermission.ROLE_MANAGEMENT, added.getId()));
        // MANAGE_TEAMS has no entry in the map, so this shows that an absent permission reads as
        // false, just as the explicit FALSE does.
        assertFalse(SecurityUtils.hasRoleSystemPermission(SystemPermission.MANAGE_TEAMS, added.getId()));
    }
}
