/*
 * Takes, checks, forces and removes locks on domain objects. Each lock is stored as a
 * DynamicItemLock or GenericObjectLock row, found by its target parent and child ids and stamped
 * with the token, user, login and UTC time of the session that took it. The lock operations rely
 * on a few private helpers: find looks up the existing row, isOwnedByCurrentSession decides
 * whether the caller may treat it as its own, take inserts a new row, and lockedByOther builds the
 * error raised when another session holds it. The single-lock and Lockable overloads wrap or
 * unwrap their argument and delegate to the list variants. All work runs in the current Hibernate
 * session of the class-level transaction, and lookups are flagged read-only.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.DynamicItemLock;
import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Object locks as rows of the lock table (one per locked target: its class, parent id and child id), owned by the
 * session that took them.
 */
@Service
@Transactional
public class DefaultLockService implements LockService {

    /**
     * session() asks this factory for its current session on every call, so the helpers used
     * within one transactional call share one Hibernate session.
     */
    @Autowired
    @Qualifier("staticSessionFactory")
    private SessionFactory _sessionFactory;

    /**
     * Supplies the UTC create date that take stamps on each new lock row.
     */
    @Autowired
    private SystemTimeService _systemTimeService;

    @Override
    public <T extends DomainObjectLock> boolean lock(final T domainObjectLock, final LockState lockAfterState) {
        return lock(Collections.singletonList(domainObjectLock), lockAfterState);
    }

    /**
     * The result is true for any non-empty list, even when every target was already ours. Example:
     * two owned targets leave locked false, but the list is non-empty, so the result is true. Only
     * an empty list gives false.
     */
    @Override
    public <T extends DomainObjectLock> boolean lock(final List<T> domainObjectLocks, final LockState lockAfterState) {
        // Every target must be free or ours before any is taken.
        for (final T lock : domainObjectLocks) {
            final DomainObjectLock existing = find(lock);
            if (existing != null && !isOwnedByCurrentSession(existing)) {
                throw lockedByOther(existing);
            }
        }
        boolean locked = false;
        for (final T lock : domainObjectLocks) {
            // The target is looked up again rather than reusing the first pass. Because take
            // flushes each new row, a target listed twice is found on its second occurrence and
            // inserted only once.
            final DomainObjectLock existing = find(lock);
            if (existing == null) {
                take(lock);
                locked = true;
            }
        }
        return locked || !domainObjectLocks.isEmpty();
    }

    @Override
    public boolean lock(final Lockable lockable, final LockState lockAfterState) {
        return lock(lockable.getLockObject(), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean isLockSet(final T domainObjectLock, final LockState lockAfterState) {
        return isLockSet(Collections.singletonList(domainObjectLock), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean isLockSet(final List<T> domainObjectLocks, final LockState lockAfterState) {
        // allSet starts false for an empty list. The loop keeps going after a missing target, so a
        // target held by another session anywhere in the list still throws. Example: [missing,
        // ours] gives false, and [ours, ours] gives true.
        boolean allSet = !domainObjectLocks.isEmpty();
        for (final T lock : domainObjectLocks) {
            final DomainObjectLock existing = find(lock);
            if (existing == null) {
                allSet = false;
            } else if (!isOwnedByCurrentSession(existing)) {
                throw lockedByOther(existing);
            }
        }
        return allSet;
    }

    @Override
    public boolean isLockSetForLockable(final Lockable lockable, final LockState lockAfterState) {
        return isLockSet(lockable.getLockObject(), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean forceLock(final T domainObjectLock, final LockState lockAfterState) {
        return forceLock(Collections.singletonList(domainObjectLock), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean forceLock(final List<T> domainObjectLocks, final LockState lockAfterState) {
        // Targets we already own are skipped, not re-taken. A row held by another session is
        // replaced whoever owns it.
        for (final T lock : domainObjectLocks) {
            final DomainObjectLock existing = find(lock);
            if (existing != null) {
                if (isOwnedByCurrentSession(existing)) {
                    continue;
                }
                session().delete(existing);
                // The flush writes the delete before take inserts the replacement row for the same
                // target.
                session().flush();
            }
            take(lock);
        }
        return !domainObjectLocks.isEmpty();
    }

    @Override
    public boolean forceLock(final Lockable lockable, final LockState lockAfterState) {
        return forceLock(lockable.getLockObject(), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean deleteLock(final T domainObjectLock, final LockState lockAfterState) {
        return deleteLock(Collections.singletonList(domainObjectLock), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean deleteLock(final List<T> domainObjectLocks, final LockState lockAfterState) {
        // With ownedOnly set to true, a lock held by another session throws instead of being
        // deleted.
        return deleteExisting(domainObjectLocks, true);
    }

    @Override
    public boolean deleteLock(final Lockable lockable, final LockState lockAfterState) {
        return deleteLock(lockable.getLockObject(), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean forceDeleteLock(final T domainObjectLock, final LockState lockAfterState) {
        return forceDeleteLock(Collections.singletonList(domainObjectLock), lockAfterState);
    }

    @Override
    public <T extends DomainObjectLock> boolean forceDeleteLock(final List<T> domainObjectLocks, final LockState lockAfterState) {
        // With ownedOnly set to false, existing rows are deleted whichever session holds them.
        return deleteExisting(domainObjectLocks, false);
    }

    @Override
    public boolean forceDeleteLock(final Lockable lockable, final LockState lockAfterState) {
        return forceDeleteLock(lockable.getLockObject(), lockAfterState);
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends DomainObjectLock> List<T> getLocksBySessionToken(final String token, final Class<T> lockClass) {
        return list(lockClass, "sessionToken = :value", token);
    }

    @Override
    public <T extends DomainObjectLock> int deleteLocksBySessionToken(final String token, final Class<T> lockClass) {
        return delete(lockClass, "sessionToken = :value", token);
    }

    @Override
    public <T extends DomainObjectLock> int deleteLocksBySessionsTokens(final List<String> tokens, final Class<T> lockClass) {
        // Null or empty tokens return 0 without a query. A List value makes the delete helper bind
        // it with setParameterList for the in-list.
        if (tokens == null || tokens.isEmpty()) {
            return 0;
        }
        return delete(lockClass, "sessionToken in (:value)", tokens);
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends DomainObjectLock> List<T> getLocksByUser(final Long userId, final Class<T> lockClass) {
        return list(lockClass, "userId = :value", userId);
    }

    @Override
    public <T extends DomainObjectLock> int deleteLocksByUser(final Long userId, final Class<T> lockClass) {
        return delete(lockClass, "userId = :value", userId);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public <T extends DomainObjectLock> List<T> getLocksByIdsMap(final Map<Long, Set<Long>> idsMap, final Class<T> lockClass) {
        // Runs one query per parent id and concatenates the results in map iteration order.
        // Example: {5:{1,2}, 6:{}} runs a single query for parent 5 with child ids 1 and 2.
        final List<T> locks = new ArrayList<>();
        for (final Map.Entry<Long, Set<Long>> entry : idsMap.entrySet()) {
            // Null or empty child sets are skipped, so no query is built with an empty in-list.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            locks.addAll(session().createQuery("from " + lockClass.getName()
                                               + " l where l.targetParentId = :parentId and l.targetChildId in (:childIds)")
                                  .setParameter("parentId", entry.getKey())
                                  .setParameterList("childIds", entry.getValue())
                                  .list());
        }
        return locks;
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends DomainObjectLock> List<T> getLightLocksByIdsMap(final Map<Long, Set<Long>> idsMap, final Class<T> lockClass) {
        final List<T> locks = getLocksByIdsMap(idsMap, lockClass);
        for (final T lock : locks) {
            // Evicting detaches each returned lock from the Hibernate session, so later changes to
            // these objects are not tracked or flushed.
            session().evict(lock);
        }
        return locks;
    }

    @Override
    public <T extends DomainObjectLock> int clearLocks(final Class<T> domainObjectLockClass) {
        // This is a bulk HQL delete that returns the affected row count. It runs in the database,
        // not through the entities loaded in the session.
        return session().createQuery("delete from " + domainObjectLockClass.getName()).executeUpdate();
    }

    @Override
    public void clearAllLocks() {
        // This goes through the DomainObjectLock base class rather than one lock kind.
        clearLocks(DomainObjectLock.class);
    }

    @Override
    public void clearLocksByUser(final Long userId) {
        // The deleted-row count is discarded.
        deleteLocksByUser(userId, DomainObjectLock.class);
    }

    @Override
    public void clearLocksBySessionToken(final String sessionToken) {
        deleteLocksBySessionToken(sessionToken, DomainObjectLock.class);
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends DomainObjectLock> boolean isUnlockAllowed(final T lock, final LockState state) {
        // Unlock is allowed when no row exists, when the current session or its wrapped parent
        // owns the row, or when the session's user is a system administrator. Unlike isLockSet, it
        // never throws for another owner.
        final SystemSessionInfo sessionInfo = SystemSessionContext.getSessionInfo();
        final DomainObjectLock existing = find(lock);
        return existing == null || isOwnedByCurrentSession(existing) || sessionInfo.isUserSystemAdministrator();
    }

    @Override
    public boolean isDisabledToLockForUserAndState(final LockState lockState) {
        // Work outside any session (start-up, tools) takes no locks.
        return !SystemSessionContext.hasValidSession();
    }

    /**
     * Deletes the lock rows that exist for the targets; true if any was deleted. With ownedOnly, a lock that another
     * session holds is not deleted: it throws the lock-set-by-other-user error.
     */
    private <T extends DomainObjectLock> boolean deleteExisting(final List<T> domainObjectLocks, final boolean ownedOnly) {
        // Missing targets are skipped. Example: [ours, missing] returns true, and [missing]
        // returns false.
        boolean deleted = false;
        for (final T lock : domainObjectLocks) {
            final DomainObjectLock existing = find(lock);
            if (existing != null) {
                if (ownedOnly && !isOwnedByCurrentSession(existing)) {
                    throw lockedByOther(existing);
                }
                session().delete(existing);
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Stores the lock for the current session.
     */
    private void take(final DomainObjectLock lock) {
        // The owner fields come from the current session context: its token, the user or component
        // id, and the login or component name.
        final SystemSessionInfo sessionInfo = SystemSessionContext.getSessionInfo();
        final DomainObjectLock row = newRow(lock);
        row.setSessionToken(sessionInfo.getToken());
        row.setUserId(SystemSessionContext.getUserIdOrComponentId());
        row.setLockedBy(SystemSessionContext.getUserLoginOrComponentName());
        row.setCreateDate(_systemTimeService.getCurrentUtcDateTime());
        row.setTargetDisplayName(lock.getTargetDisplayName());
        session().save(row);
        // The flush makes the row visible to the next find in the same call, which the
        // duplicate-target handling in lock depends on.
        session().flush();
    }

    /**
     * A lock row for the same target as the given lock (the given one may be a detached value object).
     */
    private static DomainObjectLock newRow(final DomainObjectLock lock) {
        // For a DynamicItemLock, the parent id becomes the item definition id and the child id
        // becomes the item id. Any other lock kind becomes a GenericObjectLock carrying the parent
        // id as its lock key, plus the lock type.
        if (lock instanceof DynamicItemLock) {
            final DynamicItemLock itemLock = new DynamicItemLock();
            itemLock.setItemDefinitionId(lock.getTargetParentId());
            itemLock.setItemId(lock.getTargetChildId());
            return itemLock;
        }
        final GenericObjectLock genericLock = new GenericObjectLock();
        genericLock.setLockKey(lock.getTargetParentId());
        genericLock.setLockType(lock.getLockType());
        return genericLock;
    }

    @SuppressWarnings("unchecked")
    private DomainObjectLock find(final DomainObjectLock lock) {
        // A null lock throws NullPointerException with this message.
        Validate.notNull(lock, "lock is null");
        // The query targets the entity class matching the kind of lock given, so a dynamic item
        // lock and a generic lock with the same ids never match each other.
        final Class<? extends DomainObjectLock> lockClass = lock instanceof DynamicItemLock ? DynamicItemLock.class
                                                                                           : GenericObjectLock.class;
        final List<? extends DomainObjectLock> locks = session()
                .createQuery("from " + lockClass.getName() + " l where l.targetParentId = :parentId and l.targetChildId = :childId")
                .setParameter("parentId", lock.getTargetParentId())
                .setParameter("childId", lock.getTargetChildId())
                .list();
        // The first match is returned, or null, which callers treat as a free target.
        return locks.isEmpty() ? null : locks.get(0);
    }

    /**
     * Held by the current session or, for an on-behalf-of session, by the component session it wraps (the component's
     * work goes on on behalf of a user, as the ON_VOTE update of a vote runs inside the vote that locked the item).
     */
    private static boolean isOwnedByCurrentSession(final DomainObjectLock lock) {
        final SystemSessionInfo sessionInfo = SystemSessionContext.getSessionInfo();
        // equals is called on the current session's token, so a lock row whose token is null never
        // matches here.
        if (sessionInfo.getToken().equals(lock.getSessionToken())) {
            return true;
        }
        return sessionInfo.isOnBehalfOfSession() && sessionInfo.hasParentSession()
                && sessionInfo.getParentSessionInfo().getToken().equals(lock.getSessionToken());
    }

    private static LockServiceException lockedByOther(final DomainObjectLock lock) {
        // The error code separates dynamic item locks from generic locks. The admin flag is false
        // outside a valid session. The display name and lockedBy fill the message arguments, and a
        // null child id becomes the text "null".
        final ErrorCode errorCode = lock instanceof DynamicItemLock ? LockServiceErrorCode.DYNAMIC_ITEM_LOCK_IS_SET_BY_OTHER_USER
                                                                    : LockServiceErrorCode.GENERIC_LOCK_IS_SET_BY_OTHER_USER;
        return new LockServiceException(lock.getTargetParentId(), String.valueOf(lock.getTargetChildId()), lock.getLockedBy(),
                SystemSessionContext.hasValidSession() && SystemSessionContext.isUserSystemAdministrator(), errorCode,
                new Object[] { lock.getTargetDisplayName(), lock.getLockedBy() });
    }

    @SuppressWarnings("unchecked")
    private <T extends DomainObjectLock> List<T> list(final Class<T> lockClass, final String condition, final Object value) {
        // The condition is appended after the alias prefix "l.", so callers pass a property
        // condition with a :value placeholder, such as sessionToken = :value.
        return session().createQuery("from " + lockClass.getName() + " l where l." + condition)
                        .setParameter("value", value).list();
    }

    private <T extends DomainObjectLock> int delete(final Class<T> lockClass, final String condition, final Object value) {
        // This query has no alias, so the condition names the property directly. A List value is
        // bound with setParameterList for "in (:value)" conditions, and anything else is bound as
        // a single parameter.
        final Query query = session().createQuery("delete from " + lockClass.getName() + " where " + condition);
        if (value instanceof List) {
            query.setParameterList("value", (List<?>) value);
        } else {
            query.setParameter("value", value);
        }
        return query.executeUpdate();
    }

    private Session session() {
        return _sessionFactory.getCurrentSession();
    }
}
