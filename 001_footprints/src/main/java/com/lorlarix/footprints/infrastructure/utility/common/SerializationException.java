/*
 * Application exception for the serialization area. Every constructor only forwards to the
 * matching `ApplicationException` constructor, letting callers pass an error code such as
 * `SERIALIZATION_ERROR`, message parameters for its placeholders, a cause, or an existing
 * `ApplicationException`, in any of the combinations offered.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class SerializationException extends ApplicationException {

    private static final long serialVersionUID = 5838796140824945714L;

    public SerializationException() {
        super();
    }

    public SerializationException(ApplicationException applicationException) {
        super(applicationException);
    }

    /**
     * The overloads differ only in which of error code, parameters and cause they pass on.
     */
    public SerializationException(ErrorCode errorCode
                                 ,Object[]  parameters
                                 ,Throwable exception) {
        super(errorCode
             ,parameters
             ,exception);
    }
    
    public SerializationException(ErrorCode errorCode
                                 ,Object[]  parameters) {
        super(errorCode
             ,parameters);
    }

    public SerializationException(ErrorCode errorCode
                                 ,Throwable exception) {
        super(errorCode
             ,exception);
    }
    
    public SerializationException(ErrorCode errorCode) {
        super(errorCode);
    }

}
