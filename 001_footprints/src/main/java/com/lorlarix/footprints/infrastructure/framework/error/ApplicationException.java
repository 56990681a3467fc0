package com.lorlarix.footprints.infrastructure.framework.error;

import java.util.Arrays;

import org.apache.commons.lang3.Validate;

/**
 * Base class for unchecked application exceptions. Each exception carries an ErrorCode and optional parameters
 * from which its message is produced, optionally for a given locale.
 */
public abstract class ApplicationException extends RuntimeException {
    private static final long serialVersionUID = -5190540019827204783L;

    /**
     * This stays in place only with the protected no-argument constructor; every other constructor
     * goes through initialize.
     */
    private ErrorCode _errorCode = ErrorCode.NO_ERROR_CODE;
    private Object[] _parameters;
    private boolean _isWrapping;
    private boolean _isStackTraceReportingSuppressed;

    public ErrorCode getErrorCode() {
        return _errorCode;
    }

    /**
     * Replaces the ErrorCode of this exception. A null value is ignored.
     *
     * @param errorCode the new error code
     */
    public void setErrorCode(ErrorCode errorCode) {
        if (errorCode != null) {
            _errorCode = errorCode;
        }
    }

    /**
     * The returned array is a shallow copy, so resizing or replacing its entries leaves the
     * exception unchanged. If no parameters were given, an empty array is returned rather than
     * null.
     */
    public Object[] getParameters() {
        if (_parameters != null) {
            return Arrays.copyOf(_parameters, _parameters.length);
        }
        return new Object[] {};
    }

    public boolean isWrapping() {
        return _isWrapping;
    }

    /**
     * Marks whether reporting of this exception's stack trace should be suppressed.
     *
     * @param isStackTraceReportingSuppressed true to suppress the stack trace report
     */
    public void setIsStackTraceReportingSuppressed(boolean isStackTraceReportingSuppressed) {
        _isStackTraceReportingSuppressed = isStackTraceReportingSuppressed;
    }

    public boolean isStackTraceReportingSuppressed() {
        return _isStackTraceReportingSuppressed;
    }

    protected ApplicationException() {
    }


    // Wraps another application exception, taking over its error code and parameters.
    public ApplicationException(ApplicationException applicationException) {
        // A null applicationException makes the next line throw a NullPointerException.
        super(applicationException);
        // getParameters() hands back a copy, so the wrapper owns a separate array from the wrapped
        // exception.
        initialize(applicationException.getErrorCode(),
                applicationException.getParameters());

        // _isWrapping is true only for the constructors that take a cause.
        _isWrapping = true;
    }

    public ApplicationException(ErrorCode errorCode) {
        // The cast picks the initialize(ErrorCode, Object[]) overload, leaving the parameters
        // null; getParameters then returns an empty array.
        initialize(errorCode, (Object[]) null);
    }


    public ApplicationException(ErrorCode errorCode, Object[] parameters) {
        initialize(errorCode, parameters);
    }

    /**
     * Wraps an arbitrary throwable. No parameters are provided for the error code.
     */
    public ApplicationException(ErrorCode errorCode, Throwable throwable) {
        super(throwable);
        initialize(errorCode, (Object[]) null);

        _isWrapping = true;
    }

    /**
     * Wraps an arbitrary throwable.
     */
    public ApplicationException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(throwable);
        initialize(errorCode, parameters);

        _isWrapping = true;
    }

    private void initialize(ErrorCode errorCode, Object[] parameters) {
        // A null code throws NullPointerException from Validate. The constructors therefore never
        // keep the NO_ERROR_CODE default; setErrorCode instead skips null silently.
        Validate.notNull(errorCode);
        _errorCode = errorCode;
        // The parameters are stored as passed, without copying.
        _parameters = parameters;
    }


    @Override
    public String getMessage() {
        return ErrorManager.getMessage(this);
    }

    public String getMessage(String localeCode) {
        return ErrorManager.getMessage(localeCode, this);
    }

    public String getDefaultMessage() {
        // This calls ErrorCode.getDefaultMessage(), which triggers the annotation scan on the
        // code's first use.
        return _errorCode.getDefaultMessage();
    }
}
