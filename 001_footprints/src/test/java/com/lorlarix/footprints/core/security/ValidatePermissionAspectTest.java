/*
 * Adds a customer user, then calls the USER_MANAGEMENT-guarded fixture method twice: first in a
 * session of the seeded "admin" login, then in the customer's session. The outcome depends only on
 * which session is current when the call is made. Each session is therefore created right before
 * the call it governs and ended before the next one opens.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A method marked @ValidatePermission(system = USER_MANAGEMENT) runs in the system administrator's
 * session (the installed user "admin") and is refused in a customer's.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ValidatePermissionAspectTest {

    @Autowired
    private UserAdministrationFixture _userAdministration;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @After
    public void endSession() {
        // The check skips invalidation when no session is open, for example when addUser failed
        // before any session was created; a passing run still leaves the customer's session for
        // this hook to end.
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void runsForTheAdministratorAndIsRefusedForACustomer() {
        // nanoTime in base 36 gives each run a distinct login.
        ApplicationUser customer = _userManagementService.addUser(
                new ApplicationUser("customer" + Long.toString(System.nanoTime(), 36), "Customer-pw1"),
                new CustomerSystemProfile(), new ArrayList<WorkspaceProfile>());

        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        assertEquals("opened", _userAdministration.openUserAdministration());
        // Ended before the customer's session opens, because creating a user session while one is
        // open is refused, as DefaultSystemSessionServiceTest shows.
        SystemSessionContext.invalidateSession();

        _systemSessionService.createUserSession(customer);
        try {
            _userAdministration.openUserAdministration();
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // is not refused fails the test.
            fail("a customer opened the user administration");
        } catch (SecurityServiceException ex) {
            // Checking the code keeps some other SecurityServiceException from passing for the
            // refusal.
            assertEquals(SecurityServiceErrorCode.ACCESS_DENIED, ex.getErrorCode());
        }
    }
}
