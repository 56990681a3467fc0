/*
 * Attaches a new user to the seeded System Administrator role through an agent system profile with
 * a fixed licence. It then checks that the user, profile, role and licence can all be read back
 * through the user and profile DAOs. Saving runs in a set order: the user, then the profile, then
 * the user-profile link that joins the two stored objects. This order is what lets every later
 * query start from the user id and reach the role.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.OwnerId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * A user with a system profile (and its licence setting) of the built-in System Administrator role,
 * stored and found back through the user, profile, user profile and role DAOs.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultUserDaoTest {

    @Autowired
    private UserDao _userDao;

    @Autowired
    private ProfileDao _profileDao;

    @Autowired
    private UserProfileDao _userProfileDao;

    @Autowired
    private RoleDao _roleDao;

    @Test
    public void storesUserWithProfileAndRoleAndFindsThemBack() {
        // The role is not created here; it must already exist under the tenant partition owner id,
        // and the test stops at once if that role is not flagged as system administrator.
        Role sysAdmin = _roleDao.findByNameAndDefinitionId("System Administrator", OwnerId.TENANT_PARTITION.getId());
        assertTrue(sysAdmin.isSystemAdministrator());

        String login = "user" + System.nanoTime();
        // add returns the stored user, whose id every later lookup uses.
        ApplicationUser user = _userDao.add(new ApplicationUser(login, "secret"));
        // The licence type is passed to the constructor and read back twice: as the profile's
        // licence type and, by ordinal, as the user info's licence.
        AgentSystemProfile profile = new AgentSystemProfile(LicenseType.FIXED);
        profile.setRole(sysAdmin);
        UserProfile link = new UserProfile();
        link.setUser(user);
        // The link takes the profile returned by the profile DAO's add, not the unsaved local
        // object.
        link.setProfile(_profileDao.add(profile));
        _userProfileDao.add(link);

        assertEquals(user.getId(), _userDao.getByLogin(login).getId());
        // Exactly one profile is expected, since only one link was stored for this new user.
        List<Profile> profiles = _profileDao.findProfilesByUserId(user.getId());
        assertEquals(1, profiles.size());
        assertEquals(sysAdmin.getId(), profiles.get(0).getRole().getId());
        // The loaded profile is cast to SystemProfile to read its licence, so the DAO must rebuild
        // the stored subtype.
        assertEquals(LicenseType.FIXED, ((SystemProfile) profiles.get(0)).getLicenceType());
        // The role may hold other users as well, so the check asks only that this user's id is
        // among them.
        assertTrue(idsOf(_userDao.findUsersByRole(sysAdmin)).contains(user.getId()));
        UserInformation information = null;
        // Scans every agent user info for the entry with this user's id; the name check below
        // relies on finding a match.
        for (UserInformation candidate : _userDao.findUserInfoByUserType(UserType.AGENT)) {
            if (user.getId().equals(candidate.getId())) {
                information = candidate;
            }
        }
        assertEquals(login, information.getName());
        // The user info exposes the licence as an Integer, which is compared with the ordinal of
        // FIXED.
        assertEquals(Integer.valueOf(LicenseType.FIXED.ordinal()), information.getLicense());
        // A login that was never stored gives null rather than an exception.
        assertNull(_userDao.getAnyByLogin(login + "-missing"));
    }

    /**
     * Reduces users to their ids so that membership is checked by id, which holds even when the
     * DAO returns different object instances.
     */
    private static List<Long> idsOf(List<ApplicationUser> users) {
        List<Long> ids = new ArrayList<>();
        for (ApplicationUser user : users) {
            ids.add(user.getId());
        }
        return ids;
    }
}
