/*
 * Runs UserManagementService together with its team and role services against the configured
 * database. Users are added first with their system profiles, and the ids returned by addUser are
 * what the team and role steps use. The agent's role is set by editing the profile read back for
 * that user and saving it through updateSystemProfile. It is then read back through
 * findUserRolesById.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentRole;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user administration job: an agent and a customer are created with their system profiles,
 * found by login and e-mail, put in a team and the agent given a role.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultUserManagementServiceTest {

    /** The workspace the team belongs to (a team needs one; no workspace row is read). */
    private static final Long WORKSPACE_ID = Long.valueOf(60100L);

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementTeamService _userManagementTeamService;

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    @Test
    public void agentAndCustomerAreCreatedFoundPutInATeamAndGivenARole() {
        // Base-36 nanosecond stamp that keeps logins, e-mails, and team and role names unique
        // across runs sharing one database.
        String stamp = Long.toString(System.nanoTime(), 36);
        AgentSystemProfile agentProfile = new AgentSystemProfile("Agent " + stamp, LicenseType.FIXED);
        agentProfile.setPrimaryEmail("agent" + stamp + "@example.org");
        // The empty list adds the agent with no workspace profiles; addUser returns the stored
        // user, whose id the later lookups compare against.
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser("agent" + stamp, "Agent-pw1"),
                agentProfile, new ArrayList<WorkspaceProfile>());
        CustomerSystemProfile customerProfile = new CustomerSystemProfile();
        customerProfile.setPrimaryEmail("customer" + stamp + "@example.org");
        ApplicationUser customer = _userManagementService.addUser(new ApplicationUser("customer" + stamp, "Customer-pw1"),
                customerProfile, new ArrayList<WorkspaceProfile>());

        assertEquals(agent.getId(), _userManagementService.getUserByLogin("agent" + stamp).getId());
        assertEquals(customer.getId(), _userManagementService.getUserByLogin("customer" + stamp).getId());
        // The e-mail is looked up with a capital C while it was stored in lower case, so the test
        // expects the match to ignore case.
        assertEquals(customer.getId(), _userManagementService.getByEmail("Customer" + stamp + "@example.org").getId());
        assertTrue(_userManagementService.getSystemProfileByUserId(customer.getId()) instanceof CustomerSystemProfile);

        Team team = new Team();
        team.setName("Team " + stamp);
        // addTeam returns the stored team, which is kept because its id is needed for counting
        // members; both users are members, so the count is 2.
        team = _userManagementTeamService.addTeam(team, Arrays.asList(agent.getId(), customer.getId()), WORKSPACE_ID);
        assertTrue(_userManagementTeamService.isUserMemberOfTeam(agent.getId(), team));
        assertEquals(2, _userManagementService.countTeamMembers(team.getId()));

        AgentRole role = new AgentRole();
        role.setName("Role " + stamp);
        Role added = _userManagementRoleService.addRole(role);
        // The role reaches the agent through its system profile: the profile is read, given the
        // new role and saved back for that user.
        SystemProfile profile = _userManagementService.getAgentSystemProfile(agent.getId());
        profile.setRole(added);
        _userManagementService.updateSystemProfile(agent, profile);
        // Comparing id lists checks that the agent has exactly one role, the one just added.
        assertEquals(Arrays.asList(added.getId()), ids(_userManagementService.findUserRolesById(agent.getId())));
    }

    /**
     * Maps roles to their ids in list order so the result can be compared with a plain list of
     * ids.
     */
    private static java.util.List<Long> ids(java.util.List<Role> roles) {
        java.util.List<Long> ids = new ArrayList<Long>();
        for (Role role : roles) {
            ids.add(role.getId());
        }
        return ids;
    }
}
