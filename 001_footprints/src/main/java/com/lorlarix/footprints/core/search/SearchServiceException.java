/*
 * Carries a search failure as an ApplicationException. It is built from an error code plus
 * optional parameters and cause, or by wrapping another ApplicationException. Each constructor
 * passes its arguments to the matching super constructor.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class SearchServiceException extends ApplicationException {

    private static final long serialVersionUID = -1017421816949231982L;

    protected SearchServiceException() {

    }

    public SearchServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    public SearchServiceException(ErrorCode errorCode, Object[] parameters, Throwable cause) {
        super(errorCode, parameters, cause);
    }

    public SearchServiceException(ErrorCode errorCode, Object... parameters) {
        super(errorCode, parameters);
    }

    /**
     * Java prefers this overload for an ErrorCode and a Throwable over the varargs form.
     */
    public SearchServiceException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SearchServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

}
