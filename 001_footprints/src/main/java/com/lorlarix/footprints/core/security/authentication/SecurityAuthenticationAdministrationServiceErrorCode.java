/*
 * Defines the error codes for authentication administration as fixed singleton constants, each
 * tagged through @ErrorCodeValue with a code string and a default message. The private constructor
 * keeps the set to the six declared instances, so callers compare and pass these constants rather
 * than creating codes. AUTHENTICATION_ERROR is the one the service interface names as its default
 * error.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class SecurityAuthenticationAdministrationServiceErrorCode extends ErrorCode {

    /**
     * Fixed so serialized codes stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = -6599920205221456482L;

    /**
     * Code strings run from 000 to 005 in declaration order and are all distinct; a new constant
     * needs an unused number.
     */
    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.000", defaultMessage = "Authentication error.")
    public static final SecurityAuthenticationAdministrationServiceErrorCode AUTHENTICATION_ERROR = new SecurityAuthenticationAdministrationServiceErrorCode();

    /**
     * INCORRECT_CONFIGURATION_PARAMETERS and INVALID_CONFIGURATION_PARAMETERS are separate codes
     * with different messages, so pick by message, not by name.
     */
    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.001", defaultMessage = "Your change was not completed because the configuration was incorrect.")
    public static final SecurityAuthenticationAdministrationServiceErrorCode INCORRECT_CONFIGURATION_PARAMETERS = new SecurityAuthenticationAdministrationServiceErrorCode();

    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.002", defaultMessage = "Invalid LDAP parameters")
    public static final SecurityAuthenticationAdministrationServiceErrorCode INVALID_CONFIGURATION_PARAMETERS = new SecurityAuthenticationAdministrationServiceErrorCode();

    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.003", defaultMessage = "Cannot log in, authentication method is still active")
    public static final SecurityAuthenticationAdministrationServiceErrorCode PRELOGIN_FAILED = new SecurityAuthenticationAdministrationServiceErrorCode();

    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.004", defaultMessage = "Could not load security certificate.")
    public static final SecurityAuthenticationAdministrationServiceErrorCode CERTIFICATE_LOAD_FAILED = new SecurityAuthenticationAdministrationServiceErrorCode();

    @ErrorCodeValue(code = "Core.SecurityAuthenticationAdministration.005", defaultMessage = "Invalid LDAP Base DN, make sure special characters are escaped correctly.")
    public static final SecurityAuthenticationAdministrationServiceErrorCode INVALID_LDAP_BASE_DN = new SecurityAuthenticationAdministrationServiceErrorCode();

    /**
     * Private so no code outside this class can add instances beyond the constants above.
     */
    private SecurityAuthenticationAdministrationServiceErrorCode() {
    }
}
