/*
 * Defines the fixed set of text validation error codes. Each one is a singleton constant tagged
 * with a code string and a default message whose numbered placeholders are filled by position.
 */
package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class TextValidationErrorCode extends ErrorCode {

    private static final long serialVersionUID = -7742314190942812781L;

    /**
     * The placeholders are positional: {0} is the value's name and {1} is the limit, so callers
     * must pass the parameters in that order.
     */
    @ErrorCodeValue(code = "Core.Validation.001",
            defaultMessage = "{0} exceeds the maximum allowed length of {1} character(s).")
    public static final TextValidationErrorCode VALUE_LONGER_THAN_MAXIMUM_LENGTH_ALLOWED = new TextValidationErrorCode();

    @ErrorCodeValue(code = "Core.Validation.002", defaultMessage = "{0} cannot be blank.")
    public static final TextValidationErrorCode VALUE_IS_EMPTY = new TextValidationErrorCode();

    @ErrorCodeValue(code = "Core.Validation.003",
            defaultMessage = "{0} does not have the minimum required length of {1} character(s).")
    public static final TextValidationErrorCode VALUE_LESSER_THAN_MINIMUM_LENGTH_REQUIRED = new TextValidationErrorCode();

    @ErrorCodeValue(code = "Core.Validation.004",
            defaultMessage = "The minimum required length of {0} is greater than the maximum length of {1}.")
    public static final TextValidationErrorCode INVALID_MIN_MAX_SPEC = new TextValidationErrorCode();

    @ErrorCodeValue(code = "Core.Validation.005", defaultMessage = "{0} cannot contain the characters: {1}.")
    public static final TextValidationErrorCode VALUE_CONTAINS_DISSALOWED_CHARACTERS = new TextValidationErrorCode();

    /**
     * The private constructor keeps the five constants above as the only instances.
     */
    private TextValidationErrorCode() {}
}
