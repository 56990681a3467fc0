package com.lorlarix.footprints.infrastructure.framework.component;

import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

/**
 * Marker interface for application service components, declaring their default error code and exception type.
 */

@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.infrastructure.framework.error.ErrorCode",
        errorCodeName = "UNEXPECTED_ERROR")
@DefaultServiceException("com.lorlarix.footprints.infrastructure.framework.error.ApplicationException")
public interface ApplicationService {
}
