/*
 * Defines the lock error codes Core.Lock.001 to Core.Lock.010 as static instances, each given its
 * code and default message by an ErrorCodeValue annotation. Messages hold positional placeholders
 * such as {0} and {1}, filled from the params array passed to LockServiceException. The private
 * constructor keeps the set closed to these constants.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class LockServiceErrorCode extends com.lorlarix.footprints.infrastructure.framework.error.ErrorCode {
	
	private static final long serialVersionUID = -5327031972874861046L;

	/**
	 * The only constant declared as LockServiceErrorCode; the others are typed as ErrorCode.
	 */
	@ErrorCodeValue(code = "Core.Lock.001", defaultMessage = "Locking error.")
	public static final LockServiceErrorCode LOCK_ERROR = new LockServiceErrorCode();

	/**
	 * Same default message as Core.Lock.007 but a separate code, so the two cases can be told
	 * apart.
	 */
	@ErrorCodeValue(code = "Core.Lock.002", defaultMessage = "This {0} is currently locked for editing by {1}.")
	public static final ErrorCode GENERIC_LOCK_IS_SET_BY_OTHER_USER = new LockServiceErrorCode();

	/**
	 * Do not change the relative position of {.. }. The 1st parameter is
	 * Type Name, 2nd the Sys Admin.
	 */
	@ErrorCodeValue(code = "Core.Lock.003", defaultMessage = "Another Administrator has locked {0}. Close the container and try again in a few minutes. If the container remains locked, contact {1}.")
	public static final ErrorCode LOCK_ON_UPDATE = 
			new LockServiceErrorCode();
	
	/**
	 * Takes only {0}; unlike Core.Lock.003 there is no contact to name.
	 */
	@ErrorCodeValue(code = "Core.Lock.004", defaultMessage = "Another Administrator has locked {0}. Close the container and try again in a few minutes.")
	public static final ErrorCode LOCK_IS_REMOVED = new LockServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.Lock.005", defaultMessage = "User does not have rights to perform the action.")
	public static final ErrorCode USER_HAS_NO_RIGHTS = new LockServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.Lock.006", defaultMessage = "This {0} is currently being published by {1} and cannot be edited, deleted or published.")
	public static final ErrorCode CONTAINER_PUBLISH_IN_PROGRESS = new LockServiceErrorCode();

	@ErrorCodeValue(code = "Core.Lock.007", defaultMessage = "This {0} is currently locked for editing by {1}.")
	public static final ErrorCode CONTAINER_CANNOT_BE_PUBLISHED = new LockServiceErrorCode();
	
	/**
	 * The two literals are joined with +, so the trailing space after "saved." keeps the sentences
	 * apart.
	 */
	@ErrorCodeValue(code = "Core.Lock.008", defaultMessage = "{0} was updated after you started editing it. Your pending changes cannot be saved. "
			+ "Do you want to close without saving your changes, or cancel the Save action and return to your draft?")
	public static final ErrorCode LOCK_ON_UPDATE_DYNAMIC_ITEM = 
			new LockServiceErrorCode();
	

	@ErrorCodeValue(code = "Core.Lock.009", defaultMessage = "{0} is currently locked by {1}.")
	public static final ErrorCode DYNAMIC_ITEM_LOCK_IS_SET_BY_OTHER_USER = new LockServiceErrorCode();
	
	/**
	 * Only {0} is used, so one parameter is enough.
	 */
	@ErrorCodeValue(code = "Core.Lock.010", defaultMessage = "{0} is no longer in the same approval state.")
	public static final ErrorCode LOCK_ON_VOTING_DYNAMIC_ITEM = 
			new LockServiceErrorCode();
	
	private LockServiceErrorCode() {
		// Only static instances.
	}

}
