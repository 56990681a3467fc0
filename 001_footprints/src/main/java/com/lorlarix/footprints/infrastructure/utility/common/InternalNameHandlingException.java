package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * This class represents exception objects thrown when there are errors on internal name
 * handling.
 *
 */
public class InternalNameHandlingException extends ApplicationException {
    /**
     * Resource identifier id, used on serialization/deserialization.
     */
    private static final long serialVersionUID = -6587734288078949494L;

    /**
     * Creates a new instance of  {@link InternalNameHandlingException} without setting any
     * exception message or information.
     */
    protected InternalNameHandlingException() {
        // Adds no state of its own; every constructor hands its arguments to ApplicationException
        // unchanged.
        super();
    }

    /**
     * Creates an  {@link InternalNameHandlingException} based on an already created
     * {@link ApplicationException}.
     *
     * @param applicationException
     * 		The already constructed  {@link ApplicationException}.
     */
    public InternalNameHandlingException(ApplicationException applicationException) {
        // Wraps an existing ApplicationException. Which of its values carry over is decided by
        // ApplicationException's own constructor.
        super(applicationException);
    }

    /**
     * Creates an instace of {@link InternalNameHandlingException} based on an
     * {@link ErrorCode}.
     *
     * @param errorCode
     *            - The {@link ErrorCode} that this exception will be based on.
     */
    public InternalNameHandlingException(ErrorCode errorCode) {
        // Used when the message of the error code has no placeholders to fill.
        super(errorCode);
    }

    /**
     * Creates a new instance of {@link InternalNameHandlingException} based on an
     * original {@link ErrorCode}. Also, this constructor allows to associate
     * parameter values for the message related to the {@link ErrorCode} passed.
     *
     * @param errorCode
     *            - The {@link ErrorCode} that this exception will be based on.
     * @param parameters
     *            - An array of values to be included as parameters on the string
     *            message related to the {@link ErrorCode} defined.
     */
    public InternalNameHandlingException(ErrorCode errorCode, Object[] parameters) {
        // The array order must follow the {0}, {1} placeholders of the message. For
        // INTERNAL_NAME_LIMIT_EXCEEDS, pass the limit first and the name second. For
        // INTERNAL_NAME_EMPTY, pass only the name.
        super(errorCode, parameters);
    }

    /**
     * Creates a new instance of {@link InternalNameHandlingException} based on an
     * original {@link ErrorCode}. Also, this constructor allows to associate a
     * {@link Throwable} object from which this exception was originated.
     *
     * @param errorCode
     *            - The {@link ErrorCode} that this exception will be based on.
     * @param throwable
     *            - An {@link Throwable} from which this exception will be
     *            originated.
     */
    public InternalNameHandlingException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * Creates a new instance of {@link InternalNameHandlingException} based on an
     * original {@link ErrorCode}. Also, this constructor allows to associate
     * parameter values for the message related to the {@link ErrorCode} passed,
     * and a {@link Throwable} object from which this exception was originated.
     *
     * @param errorCode   The {@link ErrorCode} that this exception will be based on.
     * @param parameters  An array of values to be included as parameters on the string
     *                    message related to the {@link ErrorCode} defined.
     * @param throwable   An {@link Throwable} from which this exception will be
     *                    originated.
     */
    public InternalNameHandlingException(ErrorCode errorCode,
                                         Object[] parameters,
                                         Throwable throwable) {
        // Same parameter order as the overload without a cause; the throwable is kept as the
        // cause.
        super(errorCode, parameters, throwable);
    }
}
