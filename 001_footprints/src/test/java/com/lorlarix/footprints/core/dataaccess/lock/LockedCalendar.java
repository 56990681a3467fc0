/*
 * Two methods carry @Lock on a workspace calendar, keyed by the calendar id through SpEL
 * expressions, and the lock tests call them through the injected bean.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;

import org.springframework.stereotype.Component;

/**
 * Test stand-in for the business services' {@code @Lock} methods: opening a workspace calendar locks it.
 */
@Component
public class LockedCalendar {

    /**
     * The target name expression builds text such as calendar 42 from the argument.
     */
    @Lock(type = LockType.WORKSPACE_CALENDAR, state = LockState.OPEN, lockParentKeyExpression = "#calendarId",
          targetNameExpression = "'calendar ' + #calendarId")
    public String open(final Long calendarId) {
        return "opened " + calendarId;
    }

    /**
     * Takes a DELETE lock and always throws, so callers can check that the lock is released on
     * failure.
     */
    @Lock(type = LockType.WORKSPACE_CALENDAR, state = LockState.DELETE, lockParentKeyExpression = "#calendarId",
          targetNameExpression = "'calendar ' + #calendarId")
    public String deleteFailing(final Long calendarId) {
        throw new IllegalStateException("delete of calendar " + calendarId + " failed");
    }
}
