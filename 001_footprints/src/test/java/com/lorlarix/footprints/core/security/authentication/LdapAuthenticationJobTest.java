/*
 * Starts an UnboundID in-memory LDAP directory once for the class, registers LDAP authentication
 * methods that point at it, and adds agents tied to those methods. One test logs an agent in
 * through AuthenticationUtils against a directory entry, in the agent's session. The other gives
 * an LDAP agent a local password and checks that the stored value differs from it yet still
 * validates. Both tests share the static directory, so each adds its own uniquely named entry and
 * method.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.net.InetAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The LDAP login, as AuthenticationUtils.validateCurrentUserIdentity runs it for the session's user:
 * the user's method names an UnboundID in-memory directory on a free port of this machine.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class LdapAuthenticationJobTest {

    /**
     * Serves both as the directory's root and as each method's base DN, so the two always agree.
     */
    private static final String BASE_DN = "dc=example,dc=org";

    private static InMemoryDirectoryServer _Directory;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        // Port 0 lets the system pick a free port on the loopback address, and addDirectoryMethod
        // reads the chosen one back with getListenPort; the null leaves StartTLS off.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        _Directory = new InMemoryDirectoryServer(config);
        // Entries go in parent-first order, since the directory needs a parent before its child;
        // user entries later go under ou=people.
        _Directory.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: example");
        _Directory.add("dn: ou=people," + BASE_DN, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        // Listening starts only after the base tree exists.
        _Directory.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        // true also closes any client connections still open.
        _Directory.shutDown(true);
    }

    @After
    public void endSession() {
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void ldapUserLogsInAgainstTheDirectory() throws Exception {
        String login = "ldap" + stamp();
        // The plain password exists only in this directory entry.
        _Directory.add("dn: uid=" + login + ",ou=people," + BASE_DN, "objectClass: inetOrgPerson", "uid: " + login,
                "cn: " + login, "sn: " + login, "userPassword: Ldap-pw1");
        AuthenticationMethod method = addDirectoryMethod("Directory " + login);

        // A null local password, so the agent has no stored password of its own to match at login.
        ApplicationUser user = addAgent(login, null, method.getId());
        // Confirms the agent is tied to this method before the login is tried.
        assertTrue(_userManagementService.hasAssociationsWithAuthenticationMethod(method.getId()));
        _systemSessionService.createUserSession(user);
        // Throws if the login is refused; returning normally means it passed.
        AuthenticationUtils.validateCurrentUserIdentity("Ldap-pw1");
    }

    @Test
    public void passwordGivenToAnLdapUserIsStoredHashed() {
        String login = "ldap" + stamp();
        AuthenticationMethod method = addDirectoryMethod("Directory " + login);

        ApplicationUser user = addAgent(login, "Ldap-pw1", method.getId());
        // Reads the user again so the comparison uses the stored value, not the object handed to
        // addUser.
        assertNotEquals("Ldap-pw1", _userManagementService.getUserById(user.getId()).getPassword());
        assertTrue(_userManagementService.validateUserPassword(user, "Ldap-pw1"));
        // A password differing in one character is refused.
        assertFalse(_userManagementService.validateUserPassword(user, "Ldap-pw2"));
    }

    private AuthenticationMethod addDirectoryMethod(String name) {
        AuthenticationMethod method = new AuthenticationMethod();
        method.setName(name);
        method.setMethodType(AuthenticationMethodType.LDAP.name());
        method.setEnabled(Boolean.TRUE);
        method.setLdapServerAddress("localhost");
        // The port the directory actually got, since startDirectory asked for any free one.
        method.setLdapServerPort(Long.valueOf(_Directory.getListenPort()));
        method.setLdapBaseDn(BASE_DN);
        method.setLdapAuthenticationAttribute("uid");
        method.setLdapSecurityType("");
        return _securityAuthenticationAdministrationService.addLdapAuthenticationMethod(method);
    }

    private ApplicationUser addAgent(String login, String password, Long authenticationMethodId) {
        AgentSystemProfile profile = new AgentSystemProfile("Agent " + login, LicenseType.FIXED);
        profile.setAuthenticationMethod(authenticationMethodId);
        return _userManagementService.addUser(new ApplicationUser(login, password), profile, new ArrayList<WorkspaceProfile>());
    }

    private static String stamp() {
        return Long.toString(System.nanoTime(), 36);
    }
}
