/*
 * Adds agents tied to the internal authentication method and checks their passwords in two ways.
 * One is AuthenticationUtils, which works on the agent whose session is current. The other is the
 * AuthenticationManager bean named enabledBasedProviderManager, which takes a token and is used
 * without a session. addAgent and stamp give each test its own user, so no test relies on a user
 * another test made. The @After hook ends any session a test opened.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The internal-password login, as AuthenticationUtils.validateCurrentUserIdentity runs it for the
 * session's user: an agent logs in, and a wrong password is refused; and the web-service login (the
 * manager's provider under -1), which checks the password by the user's own method.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AuthenticationJobTest {

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

    @Autowired
    private SystemSessionService _systemSessionService;

    /**
     * Selected by bean name rather than by type alone.
     */
    @Autowired
    @Qualifier("enabledBasedProviderManager")
    private AuthenticationManager _authenticationManager;

    @After
    public void endSession() {
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void agentLogsInWithTheInternalPassword() {
        ApplicationUser agent = addAgent("agent" + stamp(), "Agent-pw1",
                _securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
        _systemSessionService.createUserSession(agent);
        // The test asserts only that this call throws nothing.
        AuthenticationUtils.validateCurrentUserIdentity("Agent-pw1");
    }

    @Test
    public void wrongPasswordIsRefused() {
        ApplicationUser agent = addAgent("agent" + stamp(), "Agent-pw1",
                _securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
        _systemSessionService.createUserSession(agent);
        try {
            // Differs from the stored password only in the case of its first letter, so acceptance
            // here would mean the comparison ignores case.
            AuthenticationUtils.validateCurrentUserIdentity("agent-pw1");
            fail("a wrong password was accepted");
        } catch (SecurityAuthenticationException ex) {
            // The service wraps the provider's BadCredentialsException, so the cause, not the
            // caught exception, shows why the login failed.
            assertTrue(ex.getCause() instanceof BadCredentialsException);
        }
    }

    @Test
    public void webServiceLoginIsCheckedByTheUsersMethod() {
        ApplicationUser agent = addAgent("agent" + stamp(), "Agent-pw1",
                _securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
        WebServiceAuthenticationToken token = new WebServiceAuthenticationToken(agent.getLogin(), "Agent-pw1");
        // The token itself holds only login and password; the details attach the stored agent
        // object as well.
        token.setDetails(new UserAuthenticationDetails(agent));
        // authenticate returns an Authentication, and the login counts only if that result reports
        // itself authenticated.
        assertTrue(_authenticationManager.authenticate(token).isAuthenticated());
    }

    /**
     * Builds a FIXED-license agent profile carrying the authentication method id; addUser stores
     * user, profile and an empty workspace list together.
     */
    private ApplicationUser addAgent(String login, String password, Long authenticationMethodId) {
        AgentSystemProfile profile = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
        profile.setAuthenticationMethod(authenticationMethodId);
        return _userManagementService.addUser(new ApplicationUser(login, password), profile, new ArrayList<WorkspaceProfile>());
    }

    private static String stamp() {
        // nanoTime in base 36, e.g. 1295 gives "zz", so logins differ between calls and runs.
        return Long.toString(System.nanoTime(), 36);
    }
}
