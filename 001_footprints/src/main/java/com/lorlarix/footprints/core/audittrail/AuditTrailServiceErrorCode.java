/*
 * Declares the audit trail error codes as four singleton constants. Each one gets its code and
 * default message from the ErrorCodeValue annotation. Numbered placeholders in the message are
 * filled from the parameters array passed alongside the code, as AuditTrailServiceException's
 * constructors allow.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for the audit trail service.
 *
 * Error codes must avoid collisions with other layers and must fit in range
 * [Core.AuditTrail.001 - Core.AuditTrail.999]
 */
public final class AuditTrailServiceErrorCode extends ErrorCode {

    private static final long serialVersionUID = -4065916067514080492L;

    /**
     * {0} takes the unsupported collection type and {1} the thing it belongs to, in the order of
     * the parameters array.
     */
    @ErrorCodeValue(code = "Core.AuditTrail.001", defaultMessage = "Collection type {0} for {1} is not supported by the audit trail service.")
    public static final AuditTrailServiceErrorCode NOT_SUPPORTED_COLLECTION = new AuditTrailServiceErrorCode();

    /**
     * {0} receives the row count actually returned; any count other than 1 is reported with this
     * code.
     */
    @ErrorCodeValue(code = "Core.AuditTrail.002", defaultMessage = "Returned row count is {0}, but it should be 1.")
    public static final AuditTrailServiceErrorCode UNEXPECTED_RESULT_COUNT = new AuditTrailServiceErrorCode();

    @ErrorCodeValue(code = "Core.AuditTrail.003", defaultMessage = "Cannot instantiate class {0}.")
    public static final AuditTrailServiceErrorCode CANNOT_INSTANTIATE_STORABLE_CLASS = new AuditTrailServiceErrorCode();

    /**
     * {0} is the rejected value and {1} names the parameter or parameters it was given for.
     */
    @ErrorCodeValue(code = "Core.AuditTrail.004", defaultMessage = "Value {0} is illegal for parameter(s): {1}.")
    public static final AuditTrailServiceErrorCode ILLEGAL_PARAMETER_VALUE = new AuditTrailServiceErrorCode();

    /**
     * Hidden instantiation, use singleton instances.
     */
    private AuditTrailServiceErrorCode() {
    }

}
