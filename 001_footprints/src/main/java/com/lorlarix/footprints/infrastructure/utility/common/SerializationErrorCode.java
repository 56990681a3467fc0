/*
 * Declares one error code constant for the serialization area. The private constructor means
 * `SERIALIZATION_ERROR` is the only instance; its annotation carries the code string and a default
 * message with one {0} placeholder.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class SerializationErrorCode extends ErrorCode {

    private static final long serialVersionUID = -1510356236117340087L;
    
    private SerializationErrorCode() {
        super();        
    }
    
    @ErrorCodeValue(code="Infrastructure.Serialization.001"
                   ,defaultMessage="Cannot update transactional cache {0} outside of transaction.")
    public static final SerializationErrorCode SERIALIZATION_ERROR = new SerializationErrorCode();
    

}
