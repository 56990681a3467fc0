package com.lorlarix.footprints.core.domain;

import org.apache.commons.lang3.Validate;

/**
 * Ids follow declaration order: DYNAMIC_ITEM is 1 and UNDEFINED is 4. Reordering or inserting
 * constants changes the ids that GenericObjectLock stores.
 */
public enum LockType {

	DYNAMIC_ITEM,
	CONTAINER,
	WORKSPACE_CALENDAR,
	UNDEFINED;
	
	// all valid ids start with 1, not 0 as ordinal
	public Long getId() {
		return (long) this.ordinal() +1;
	}
	
	/**
	 * A null or unknown id returns null.
	 */
	public static LockType getLockTypeById(Long id) {
		for(LockType lockType : LockType.values()) {
			if(lockType.getId().equals(id))	return lockType;
		}
		return null;
	}
		
	public static LockType getLockType(String lockTypeString) {
		LockType lockType = null;
		try {
		    lockType = LockType.valueOf( lockTypeString.toUpperCase() );
		}
		catch (IllegalArgumentException ex) {
			// unknown lock type: lockType is still null here, so this always fails
			Validate.notNull(lockType,"lock type doesn't exist");
		}
		
		return lockType;
	}	
}
