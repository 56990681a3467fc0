/*
 * Holds the single error code for the password reset settings, whose message ends with a {0}
 * placeholder for one parameter. The private constructor stops any other instances from being
 * made.
 */
package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of the password reset settings.
 */
public final class PasswordResetAdministrationServiceErrorCode extends ErrorCode {
	private static final long serialVersionUID = 5015094561343667164L;

	@ErrorCodeValue(code = "Business.PasswordResetAdministration.001", defaultMessage = "Cannot connect to Active Directory. {0}")
	public static final PasswordResetAdministrationServiceErrorCode AD_CONNECTION_FAILED = new PasswordResetAdministrationServiceErrorCode();

	private PasswordResetAdministrationServiceErrorCode() {
	}
}
