/*
 * Exception for lock errors that carries a LockMessageObject describing the lock alongside the
 * error code and message parameters.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class LockServiceException extends ApplicationException {
    private static final long serialVersionUID = -8742805341277151684L;
    /**
     * Starts as an empty message, so getLockMessage returns an object even from constructors that
     * take no lock details.
     */
    private LockMessageObject _lockMessage = new LockMessageObject();

    public LockMessageObject getLockMessage() {
        return _lockMessage;
    }

    /**
     * Replaces the message outright; passing null makes getLockMessage return null.
     */
    public void setLockMessage(LockMessageObject lockMessage) {
        this._lockMessage = lockMessage;
    }

    /**
     * Only this constructor fills the lock message: the four lock fields go to it, while errorCode
     * and params go to the superclass for the message text.
     */
    public LockServiceException(Long lockParentKey, String lockChildKey,
                                String lockedBy, boolean isUnlockAllowed, ErrorCode errorCode,
                                Object[] params) {
        super(errorCode, params);
        _lockMessage = new LockMessageObject(lockParentKey, lockChildKey,
                lockedBy, isUnlockAllowed);
    }

    protected LockServiceException() {
    }

    public LockServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    public LockServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    public LockServiceException(ErrorCode errorCode, Object[] params) {
        super(errorCode, params);
    }

    public LockServiceException(ErrorCode errorCode, Throwable t) {
        super(errorCode, t);
    }

    public LockServiceException(ErrorCode errorCode, Object[] params,
                                Throwable t) {
        super(errorCode, params, t);
    }

}
