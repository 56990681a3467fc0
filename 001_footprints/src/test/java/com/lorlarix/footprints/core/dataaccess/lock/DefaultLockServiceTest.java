/*
 * Checks how the lock service handles the @Lock methods on LockedCalendar, using system sessions.
 * Each test creates a user session for a fixed user id and invalidates it in a finally block, so
 * the session is cleared even when an assertion fails. The first test opens a calendar under that
 * session and shows that the import component's session is refused while the lock is held. It then
 * unlocks the calendar, opens it again as the component, and finds no lock left afterwards. The
 * second test shows that a DELETE lock is not left set when the locked method throws.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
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
public class DefaultLockServiceTest {

    /**
     * The id of the user whose session holds the locks; both tests expect the lock holder to be
     * reported as admin.
     */
    private static final long ADMIN_USER_ID = 20101L;

    @Autowired
    private LockedCalendar _lockedCalendar;

    @Autowired
    private LockService _lockService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Test
    public void aLockMethodLocksAndAnotherSessionIsRefusedUntilItIsUnlocked() {
        // nanoTime gives a fresh calendar id per run, so a lock from another run does not
        // interfere.
        final Long calendarId = Long.valueOf(System.nanoTime());
        // Describes the lock that the annotation takes, keyed by the calendar id and typed
        // WORKSPACE_CALENDAR; the test uses it to query and delete that lock.
        final GenericObjectLock lock = new GenericObjectLock(calendarId, LockType.WORKSPACE_CALENDAR, "");
        final SystemSessionInfo adminSession = adminSession();
        try {
            // Calling open goes through the @Lock handling, which takes the lock around the method
            // that returns this text.
            assertEquals("opened " + calendarId, _lockedCalendar.open(calendarId));
            assertTrue(_lockService.isLockSet(lock, LockState.UPDATE));
            // Looks the lock up by the admin session's token; the first lock found must name admin
            // as its holder.
            assertEquals("admin", _lockService.getLocksBySessionToken(adminSession.getToken(), GenericObjectLock.class).get(0).getLockedBy());

            // The import component's session (another party) is refused while the admin holds the lock.
            try {
                // Runs open as the import component; the lock handling must throw
                // LockServiceException, so reaching fail means the refusal did not happen.
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> _lockedCalendar.open(calendarId));
                fail("a second session must be refused while the lock is held");
            } catch (final LockServiceException e) {
                assertSame(LockServiceErrorCode.GENERIC_LOCK_IS_SET_BY_OTHER_USER, e.getErrorCode());
                assertEquals("admin", e.getLockMessage().getLockedBy());
            }

            // deleteLock with UNLOCK must report true here, which frees the calendar for the
            // component's call.
            assertTrue(_lockService.deleteLock(lock, LockState.UNLOCK));
            // A lock the component's session still holds when it ends is released with it.
            assertEquals("opened " + calendarId, SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                    () -> _lockedCalendar.open(calendarId)));
            // Checked right after the component call returns, so its lock is already gone at that
            // point.
            assertFalse(_lockService.isLockSet(lock, LockState.UPDATE));
        } finally {
            // Runs even when an assertion fails, so the admin session does not outlive the test.
            _systemSessionService.invalidateSessionAndClearContext(adminSession);
        }
    }

    @Test
    public void aDeleteMethodThatThrowsLeavesNoLockSet() {
        final Long calendarId = Long.valueOf(System.nanoTime());
        final GenericObjectLock lock = new GenericObjectLock(calendarId, LockType.WORKSPACE_CALENDAR, "");
        final SystemSessionInfo adminSession = adminSession();
        try {
            try {
                // The IllegalStateException from the method body must reach the caller unwrapped,
                // or the catch below would not handle it.
                _lockedCalendar.deleteFailing(calendarId);
                fail("the delete must throw");
            } catch (final IllegalStateException expected) {
                // the DELETE lock taken before the call must be released all the same
            }
            // Queried with the UPDATE state, as in the first test, to confirm that no lock remains
            // on the calendar.
            assertFalse(_lockService.isLockSet(lock, LockState.UPDATE));
        } finally {
            _systemSessionService.invalidateSessionAndClearContext(adminSession);
        }
    }

    /**
     * Reads the user inside a SYSTEM component context, then creates a user session for it;
     * callers must invalidate the returned session.
     */
    private SystemSessionInfo adminSession() {
        return _systemSessionService.createUserSession(
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                        () -> _userManagementService.findUserById(ADMIN_USER_ID)));
    }
}
