/*
 * Lock on a non-item object. The inherited target parent id holds a lock key, and the target child
 * id holds the lock type's id rather than an object id. Null and DYNAMIC_ITEM lock types are
 * rejected.
 */
package com.lorlarix.footprints.core.domain;

import org.apache.commons.lang3.Validate;

public class GenericObjectLock extends DomainObjectLock {

	private static final long serialVersionUID = -79529848412902166L;

	@Override
	public LockType getLockType() {
		// Example: a stored child id of 2 maps back to CONTAINER (ordinal 1 plus 1); an unset id,
		// or an id that no constant has, gives null.
		if(getTargetChildId()==null)
			return null;
		return LockType.getLockTypeById(getTargetChildId());
	}

	public void setLockType(LockType lockType) {
		// Validation runs before the id is written, so a rejected type leaves the previous lock
		// type in place.
		validateLockType(lockType);
		setTargetChildId(lockType.getId());
	}

	public Long getLockKey() {
		return this.getTargetParentId();
	}

	public void setLockKey(Long lockKey) {
		this.setTargetParentId(lockKey);
	}

	public GenericObjectLock() {
		super();
	}

	public GenericObjectLock(Long lockKey, LockType lockType, String targetDisplayName) {
		super(lockKey,lockType,"");
		validateLockType(lockType);
		if(targetDisplayName!=null){
			// The display name is lowercased; a null name leaves whatever the superclass
			// constructor set.
			super.setTargetDisplayName(targetDisplayName.toLowerCase());
		}
	}

	private void validateLockType(LockType lockType) {
		Validate.notNull(lockType,"lockType is null");
		Validate.isTrue(!lockType.equals(LockType.DYNAMIC_ITEM),"illegal lockType, cannot be DYNAMIC ITEM for generic object");
	}

}
