/*
 * Declares the lock operations of a service: setting, checking, forcing and deleting locks, then
 * querying, deleting and clearing them by session token, user, id map or lock class. The set,
 * check, force and delete operations come in three overloads, for one DomainObjectLock, a list of
 * them, or a Lockable object, and each takes the LockState the lock should be in afterwards.
 * Errors are tied to LockServiceException through the class annotation.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is named as a string, so it must be updated by hand if LockServiceException is moved
 * or renamed.
 */
@DefaultServiceException("com.lorlarix.footprints.core.dataaccess.lock.LockServiceException")
public interface LockService extends ApplicationService {
	// ///////////////////
	// lock
	// ///////////////////

	<T extends DomainObjectLock> boolean lock(T domainObjectLock,
			LockState lockAfterState);

	<T extends DomainObjectLock> boolean lock(List<T> domainObjectLocks,
			LockState lockAfterState);

	/**
	 * Works from the object rather than a lock; a LockHelperObject can be passed here to lock a
	 * DefinitionVersion or ContainerL through its copied lock.
	 */
	boolean lock(Lockable lockable, LockState lockAfterState);

	// ///////////////////
	// isLockSet
	// ///////////////////
	<T extends DomainObjectLock> boolean isLockSet(T domainObjectLock,
			LockState lockAfterState);

	<T extends DomainObjectLock> boolean isLockSet(
			List<T> domainObjectLocks, LockState lockAfterState);
	
	boolean isLockSetForLockable(Lockable lockable, LockState lockAfterState); 

	// ///////////////////
	// forceLock
	// ///////////////////
	<T extends DomainObjectLock> boolean forceLock(T domainObjectLock,
			LockState lockAfterState);

	<T extends DomainObjectLock> boolean forceLock(
			List<T> domainObjectLocks, LockState lockAfterState);

	boolean forceLock(Lockable lockable, LockState lockAfterState);

	// ///////////////////
	// deleteLock
	// ///////////////////
	<T extends DomainObjectLock> boolean deleteLock(T domainObjectLock,
			LockState lockAfterState);

	<T extends DomainObjectLock> boolean deleteLock(
			List<T> domainObjectLocks, LockState lockAfterState);

	boolean deleteLock(Lockable lockable, 
			LockState lockAfterState);

	// ///////////////////
	// forceDeleteLock
	// ///////////////////
	<T extends DomainObjectLock> boolean forceDeleteLock(
			T domainObjectLock, LockState lockAfterState);

	<T extends DomainObjectLock> boolean forceDeleteLock(
			List<T> domainObjectLocks, LockState lockAfterState);

	boolean forceDeleteLock(Lockable lockable, LockState lockAfterState);

	// /////////////////
	// getLocksBySessionToken
	// /////////////////
	<T extends DomainObjectLock> List<T> getLocksBySessionToken(
			String token, Class<T> lockClass);

	<T extends DomainObjectLock> int deleteLocksBySessionToken(String token,
			Class<T> lockClass);

	<T extends DomainObjectLock> int deleteLocksBySessionsTokens(
			List<String> tokens, Class<T> lockClass);

	// ////////////////
	// getLocksByUser
	// ////////////////
	<T extends DomainObjectLock> List<T> getLocksByUser(Long userId,
			Class<T> lockClass);

	<T extends DomainObjectLock> int deleteLocksByUser(Long userId,
			Class<T> lockClass);

	// ////////////////////
	// getLocksByIdsMap
	// ////////////////////
	<T extends DomainObjectLock> List<T> getLocksByIdsMap(
			Map<Long, Set<Long>> idsMap, Class<T> lockClass);

	<T extends DomainObjectLock> List<T> getLightLocksByIdsMap(
														   Map<Long, Set<Long>> idsMap, Class<T> lockClass);

	// ////////////////////
	// clearLocks
	// ////////////////////
	<T extends DomainObjectLock> int clearLocks(
			Class<T> domainObjectLockClass);

	/**
	 * Unlike clearLocks, which works per lock class and returns a count, this and the next two
	 * clear methods return nothing.
	 */
	void clearAllLocks();

	void clearLocksByUser(Long userId);

	void clearLocksBySessionToken(String sessionToken);

	// ////////////////////
	// isUnlockAllowed
	// ////////////////////
	<T extends DomainObjectLock> boolean isUnlockAllowed(T lock,
			LockState state);
	
	/**
	 * Takes only a lock state; no user is passed in.
	 */
	boolean isDisabledToLockForUserAndState(LockState lockState);
}
