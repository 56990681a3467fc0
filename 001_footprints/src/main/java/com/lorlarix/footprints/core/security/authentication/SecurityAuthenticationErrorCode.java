/*
 * Holds the single error code used when credentials cannot be validated, a fixed singleton with
 * its code and default message; the private constructor prevents any other instance.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class SecurityAuthenticationErrorCode extends ErrorCode {

    private static final long serialVersionUID = -8493007286661267638L;

    @ErrorCodeValue(code = "Core.SecurityAuthentication.001", defaultMessage = "Credentials could not be validated.")
    public static final SecurityAuthenticationErrorCode CREDENTIALS_COULD_NOT_BE_VALIDATED_FOR_CURRENT_IDENTITY = new SecurityAuthenticationErrorCode();

    private SecurityAuthenticationErrorCode() {

    }

}
