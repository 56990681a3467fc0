package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * Fields typed as this subclass pass the scan's type check because they equal getClass(). The
 * inherited ErrorCode constants pass too.
 */
public class ErrorFrameworkErrorCode extends ErrorCode {

    private static final long serialVersionUID = 996067141993194251L;


    /**
     * A property bundle used by the error framework is missing.
     *
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * String - property bundle
     */
    @ErrorCodeValue(code = "Infrastructure.ErrorFramework.001", defaultMessage = "Property Bundle {0} missing.")
    public static final ErrorFrameworkErrorCode PROPERTY_BUNDLE_MISSING = new ErrorFrameworkErrorCode();

    /**
     * The error framework cannot load its errors mapping.
     */
    @ErrorCodeValue(code = "Infrastructure.ErrorFramework.002", defaultMessage = "Could not load Houston Errors mapping.")
    public static final ErrorFrameworkErrorCode CANNOT_LOAD_HOUSTON_ERRORS = new ErrorFrameworkErrorCode();

    /**
     * The constructor is protected so that instances are made only as the annotated static
     * constants above, or by further subclasses.
     */
    protected ErrorFrameworkErrorCode() {
    }

}
