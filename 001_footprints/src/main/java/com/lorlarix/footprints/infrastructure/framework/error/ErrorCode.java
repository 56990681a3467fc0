package com.lorlarix.footprints.infrastructure.framework.error;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Base class of all ErrorCode implementations. Each error code is a public static field of the ErrorCode
 * class or subclass, annotated with @ErrorCodeValue giving its code value and default message.
 */
public class ErrorCode implements Serializable {

    private static final long serialVersionUID = -1266632347505742362L;

    /**
     * Used when the specific ErrorCode is not known, instead of a null ErrorCode.
     */
    @ErrorCodeValue(code = "Infrastructure.Error.000", defaultMessage = "Unknown error.")
    public static final ErrorCode N_A = new ErrorCode();

    /**
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * Exception
     */
    @ErrorCodeValue(code = "Infrastructure.Error.001", defaultMessage = "Unexpected error: {0}.")
    public static final ErrorCode UNEXPECTED_ERROR = new ErrorCode();

    /**
     * The ErrorCode of an exception that was given no ErrorCode. Code handling an exception can check
     * against this instead of checking for null.
     */
    @ErrorCodeValue(code = "Infrastructure.Error.002", defaultMessage = "No Error Code specified in Exception instance.")
    public static final ErrorCode NO_ERROR_CODE = new ErrorCode();

    /**
     * Null Object validation failed.
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * String Value
     */
    @ErrorCodeValue(code = "Infrastructure.Error.003", defaultMessage = "Null value specified for parameter: {0}.")
    public static final ErrorCode NULL_OBJECT_PARAMETER = new ErrorCode();

    /**
     * Null or empty string validation failed.
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * String Value
     */
    @ErrorCodeValue(code = "Infrastructure.Error.004", defaultMessage = "Null or empty string value specified for parameter: {0}.")
    public static final ErrorCode EMPTY_STRING_PARAMETER = new ErrorCode();


    @ErrorCodeValue(code = "Infrastructure.Error.005", defaultMessage = "Configuration error.")
    public static final ErrorCode CONFIGURATION_ERROR = new ErrorCode();

    /**
     * A required configuration value was not found.
     *
     * <br/>
     * <br/>Error Code format:<br/>
     * Parameters: <br/>
     * String
     */
    @ErrorCodeValue(code = "Infrastructure.Error.006", defaultMessage = "Required configuration value was not found: {0}.")
    public static final ErrorCode NO_CONFIGURATION_VALUE = new ErrorCode();


    /**
     * A configuration value was invalid.
     *
     * <br/>
     * <br/>Error Code format:<br/>
     * Parameters: <br/>
     * String
     */
    @ErrorCodeValue(code = "Infrastructure.Error.007", defaultMessage = "Invalid configuration value specified: {0}")
    public static final ErrorCode INVALID_CONFIGURATION_VALUE = new ErrorCode();

    /**
     * A component could not be initialized.
     *
     * <br/>
     * <br/>Error Code format:<br/>
     * Parameters: <br/>
     * String
     */
    @ErrorCodeValue(code = "Infrastructure.Error.008", defaultMessage = "Could not initialize Component: {0}.")
    public static final ErrorCode CANNOT_INITIALIZE_COMPONENT = new ErrorCode();


    /**
     * An invalid argument was specified.
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * String Specified Argument
     */
    @ErrorCodeValue(code = "Infrastructure.Error.009", defaultMessage = "Invalid argument specified: {0}")
    public static final ErrorCode INVALID_ARGUMENT = new ErrorCode();

    /**
     * An argument of an unexpected type was specified.
     * <br/><br/>Error Code format:<br/>
     * Parameters: <br/>
     * String Expected Type, String Specified Type
     */
    @ErrorCodeValue(code = "Infrastructure.Error.010", defaultMessage = "Invalid argument type. Expected type is {0} and specified type is {1}.")
    public static final ErrorCode INVALID_ARGUMENT_TYPE = new ErrorCode();


    /**
     * The result of an unexpected error within exception processing code.
     */
    @ErrorCodeValue(code = "Infrastructure.Error.012", defaultMessage = "Unexpected error during exception handling processing.")
    public static final ErrorCode EXCEPTION_HANDLING_ERROR = new ErrorCode();

    /**
     * A database constraint was violated.
     */
    @ErrorCodeValue(code = "Infrastructure.Error.013", defaultMessage = "Database constraint violation.")
    public static final ErrorCode DATA_INTEGRITY_ERROR = new ErrorCode();


    private static final Log LOG = LogFactory.getLog();

    private String _code;
    private String _defaultMessage;

    public String getCode() {
        // The first call on an instance scans its class, then writes code and message into every
        // annotated constant of that class.
        validateAndApplyAnnotations();

        return _code;
    }

    /**
     * On a constant whose flag is not yet set, a later getCode or getDefaultMessage rescans and
     * overwrites this value with the annotation's code.
     */
    public void setCode(String code) {
        this._code = code;
    }

    public String getDefaultMessage() {
        validateAndApplyAnnotations();

        return _defaultMessage;
    }


    /**
     * The lock and flag belong to each instance. Each constant therefore runs the scan once on its
     * own first use, even after another constant already filled the fields.
     */
    private final Object _syncLock = new Object();
    private volatile boolean _wereAnnotationsValidated;

    boolean wereAnnotationsValidated() {
        return _wereAnnotationsValidated;
    }

    /**
     * This map is shared by ErrorCode and all its subclasses, keyed by code string. When two
     * fields use the same code, the last put wins.
     */
    private final static Map<String, String> DEFAULT_MESSAGES_BY_CODE_VALUE = new ConcurrentHashMap<String, String>();

    public static String getDefaultMessage(String errorCodeValue) {
        // Null and "" are rejected before the lookup.
        if (StringUtils.isEmpty(errorCodeValue)) {
            throw new IllegalArgumentException("Error code value is null or empty");
        }
        // Only codes registered by validateAndApplyAnnotations or loadErrorCodesForClass are found
        // here.
        String defaultMessage = DEFAULT_MESSAGES_BY_CODE_VALUE.get(errorCodeValue);

        // An unknown code does not throw: it logs an error and returns a fallback text naming the
        // code.
        if (defaultMessage == null) {
            defaultMessage = "No default message available for error code value: " + errorCodeValue;
            LOG.error(defaultMessage);
        }

        return defaultMessage;
    }

    protected ErrorCode() {

    }


    protected void validateAndApplyAnnotations() {
        // Double-checked locking. The volatile flag lets later calls skip the lock, and the second
        // check stops two threads from both scanning.
        if (!_wereAnnotationsValidated) {
            synchronized (_syncLock) {
                if (!_wereAnnotationsValidated) {
                    Class<?> clazz = getClass();

                    // Search for all Error Code fields, applying their annotation values and warning
                    // about fields without an annotation.
                    Field[] fields = clazz.getFields();

                    for (Field field : fields) {

                        // Some Error Code classes will have other constants.  Confirm that the field in question is
                        // of the same type as the class or the generic ErrorCode class.
                        if (field.getType().equals(clazz) || field.getType().equals(ErrorCode.class)) {
                            ErrorCodeValue annotation = field.getAnnotation(ErrorCodeValue.class);

                            if (annotation == null) {
                                LOG.warnWithMarker("No annotation is present for field named: {0} in class named: {1}", field.getName(), clazz.getName());
                            } else {
                                try {
                                    // Static fields are read without an instance, so the write
                                    // below changes the shared constant itself.
                                    ErrorCode fieldValue = (ErrorCode) FieldUtils.readStaticField(field);
                                    String annotationCode = annotation.code();
                                    String defaultMessage = annotation.defaultMessage();

                                    fieldValue._code = annotationCode;
                                    fieldValue._defaultMessage = defaultMessage;

                                    DEFAULT_MESSAGES_BY_CODE_VALUE.put(annotationCode, defaultMessage);

                                } catch (IllegalAccessException ex) {
                                    LOG.error(ex, " Cannot access field named: {0} in class named: {1}", field.getName(), clazz.getName());
                                }
                            }
                        }
                    }
                }

                // The flag is set even when some fields were skipped or unreadable, so a failed
                // scan is not retried.
                _wereAnnotationsValidated = true;
            }
        }
    }


    /**
     * errorMessage is matched against the annotation code, not the message text. The result is
     * null when no field matches or the field cannot be read.
     */
    public static ErrorCode getErrorByCode(String errorMessage, Class<?> clazz) {
        Field[] fields = clazz.getFields();

        for (Field field : fields) {
            if (field.getType().equals(clazz) || field.getType().equals(ErrorCode.class)) {
                ErrorCodeValue annotation = field.getAnnotation(ErrorCodeValue.class);

                if (annotation != null && annotation.code().equals(errorMessage)) {
                    try {
                        ErrorCode fieldValue = (ErrorCode)FieldUtils.readStaticField(field);

                        // The match is filled from its annotation directly, without going through
                        // the per-instance flag or registering in the shared map.
                        fieldValue._code = annotation.code();
                        fieldValue._defaultMessage = annotation.defaultMessage();

                        return fieldValue;
                    } catch (IllegalAccessException ex) {
                        return null;
                    }
                }

            }
        }

        return null;
    }

    /**
     * This only fills the code-to-message map; the constants' own _code and _defaultMessage fields
     * are left untouched.
     */
    public static void loadErrorCodesForClass(Class<?> clazz) {
        Field[] fields = clazz.getFields();

        for (Field field : fields) {
            // Confirm that the field in question is
            // of the same type as the class or the generic ErrorCode class.

            if (field.getType().equals(clazz) || field.getType().equals(ErrorCode.class)) {
                ErrorCodeValue annotation = field.getAnnotation(ErrorCodeValue.class);

                if (annotation != null) {
                    String annotationCode = annotation.code();
                    // A code already present is skipped, and the remaining fields are still checked.
                    if (DEFAULT_MESSAGES_BY_CODE_VALUE.containsKey(annotationCode)) {
                        // Skip this field if the key is already in the map
                        continue;
                    }
                    String defaultMessage = annotation.defaultMessage();
                    DEFAULT_MESSAGES_BY_CODE_VALUE.put(annotationCode, defaultMessage);
                }
            }
        }
    }

    @Override
    public String toString() {
        // This triggers the annotation scan through the getters, so the real values are printed.
        return getCode() + "[" + getDefaultMessage() + "]";
    }
}
