package com.lorlarix.footprints.core.templating;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * @Description  
 * This class implements a custom exception for the TemplateService.
 * 
 */

public class TemplateServiceException extends ApplicationException {

    /**
     * Kept fixed so serialized instances stay readable across builds; change it only on an
     * incompatible change to the serialized form.
     */
    private static final long serialVersionUID = 1392807923464934927L;

    /**
     * Default constructor
     */
    protected TemplateServiceException() {
        // Protected, so outside callers must supply an error code or a cause.
        super();
    }

    /**
     * @param throwable
     */
    public TemplateServiceException(ApplicationException throwable) {
        // Accepts only an ApplicationException; any other Throwable needs a constructor that also
        // takes an ErrorCode.
        super(throwable);
    }

    /**
     * @param code
     */
    public TemplateServiceException(ErrorCode code) {
        super(code);
    }

    /**
     * @param code
     * @param parameters
     */
    public TemplateServiceException(ErrorCode code, Object[] parameters) {
        super(code, parameters);
    }

    /**
     * @param code
     * @param throwable
     */
    public TemplateServiceException(ErrorCode code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * @param code
     * @param parameters
     * @param throwable
     */
    public TemplateServiceException(ErrorCode code, Object[] parameters, Throwable throwable) {
        super(code, parameters, throwable);
    }
}
