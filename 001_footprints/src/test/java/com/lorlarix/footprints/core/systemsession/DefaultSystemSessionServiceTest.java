/*
 * Looks up the seeded administrator under a component context and opens a user session for it. It
 * then checks how the thread's SystemSessionContext and the service's session registry see that
 * session. Inside it, a second user session is refused, and a nested component context runs and
 * then hands the user session back. The finally block ends the session so it does not stay on the
 * thread. The closing checks confirm it is gone from both context and registry.
 */
package com.lorlarix.footprints.core.systemsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSystemSessionServiceTest {

    /** The system administrator of the install's seed rows. */
    private static final long ADMIN_USER_ID = 20101L;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Test
    public void opensAUserSessionRunsWorkAsAComponentInsideItAndCloses() {
        // No session is open yet, so the lookup runs under the SYSTEM component; the next assert
        // shows that context is removed once the call returns.
        final ApplicationUser admin = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                () -> _userManagementService.findUserById(ADMIN_USER_ID));
        assertFalse(SystemSessionContext.hasValidSession());

        final SystemSessionInfo userSession = _systemSessionService.createUserSession(admin);
        try {
            assertTrue(SystemSessionContext.isUserSession());
            assertEquals("admin", SystemSessionContext.getUserLoginOrComponentName());
            // The registry hands back the very object the service created, not an equal copy.
            assertSame(userSession, _systemSessionService.getSessionInfoByToken(userSession.getToken()));
            // Exactly one listed session carries this token.
            assertEquals(1, _systemSessionService.findUserSessions().stream()
                                                 .filter(s -> s.getToken().equals(userSession.getToken())).count());
            try {
                _systemSessionService.createUserSession(admin);
                fail("a user session over a user session must be refused");
            } catch (final SystemSessionServiceException e) {
                assertSame(SystemSessionServiceErrorCode.CREATE_USER_SESSION_OVER_EXISTING_USER_SESSION, e.getErrorCode());
            }

            final SystemComponent ranAs = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                    () -> SystemSessionContext.isComponentSession() ? SystemSessionContext.getComponent() : null);
            assertEquals(SystemComponent.IMPORT, ranAs);
            // After the nested call returns, the thread is back on the same user session object.
            assertSame(userSession, SystemSessionContext.getSessionInfo());
        } finally {
            _systemSessionService.invalidateSessionAndClearContext(userSession);
        }
        assertFalse(SystemSessionContext.hasValidSession());
        // The session object itself is marked invalid, not just dropped from the registry.
        assertFalse(userSession.isValid());
        assertNull(_systemSessionService.getSessionInfoByToken(userSession.getToken()));
    }
}
