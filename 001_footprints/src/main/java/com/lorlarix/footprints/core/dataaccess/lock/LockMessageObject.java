/*
 * Serializable holder for who holds a lock, the lock's parent and child keys, the target's display
 * name and whether unlocking is allowed; LockServiceException carries one.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import java.io.Serializable;

public class LockMessageObject implements Serializable {
	private static final long serialVersionUID = -2150842640599700911L;
	private Long _lockParentKey;
	private String _lockChildKey;
	private String _lockedBy;
	private String _targetDisplayName;	
	private boolean _isUnlockAllowed;

	public String getTargetDisplayName() {
		return _targetDisplayName;
	}

	public void setTargetDisplayName(String targetDisplayName) {
		_targetDisplayName = targetDisplayName;
	}

	public String getLockedBy() {
		return _lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		_lockedBy = lockedBy;
	}

	public Long getLockParentKey() {
		return _lockParentKey;
	}

	public void setLockParentKey(Long lockParentKey) {
		_lockParentKey = lockParentKey;
	}
	public String getLockChildKey() {
		return _lockChildKey;
	}

	public void setLockChildKey(String lockChildKey) {
    	_lockChildKey = lockChildKey;
	}

	public boolean getIsUnlockAllowed() {
		return _isUnlockAllowed;
	}

	public void setIsUnlockAllowed(boolean isUnlockAllowed) {
		this._isUnlockAllowed = isUnlockAllowed;
	}
	
	/**
	 * Leaves the target display name null, so it has to be set with setTargetDisplayName
	 * afterwards.
	 */
	public LockMessageObject(Long lockParentKey, String lockChildKey, String lockedBy, boolean isUnlockAllowed) {
		_lockParentKey = lockParentKey;
		_lockChildKey = lockChildKey;
		_isUnlockAllowed = isUnlockAllowed;
		_lockedBy = lockedBy;
	}	
	
	/**
	 * Leaves every field at its default: null references and false for the unlock flag.
	 */
	public LockMessageObject() {
	}

}
