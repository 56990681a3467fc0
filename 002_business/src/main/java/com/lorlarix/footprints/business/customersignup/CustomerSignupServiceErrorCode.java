/*
 * Fixed set of sign-up error codes, each a static instance annotated with its code and default
 * message. The class is final and its constructor private, so these six constants are its only
 * instances. They are numbered 001 to 006 in the order declared.
 */
package com.lorlarix.footprints.business.customersignup;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of customer sign-up.
 */
public final class CustomerSignupServiceErrorCode extends ErrorCode {
	/**
	 * Kept fixed so serialized instances still match when the class changes.
	 */
	private static final long serialVersionUID = 5667270628091449395L;

	/**
	 * Raised for a user with no contact, in a setup where sign-up requires one.
	 */
	@ErrorCodeValue(code = "Business.CustomerSignup.001", defaultMessage = "No contact exists for this user, and sign-up requires one.")
	public static final CustomerSignupServiceErrorCode CONTACT_DOES_NOT_EXIST_AND_SHOULD_BE_ENFORCED = new CustomerSignupServiceErrorCode();

	/**
	 * The three license codes differ only in which kind of license ran short.
	 */
	@ErrorCodeValue(code = "Business.CustomerSignup.002", defaultMessage = "Not enough change approver licenses.")
	public static final CustomerSignupServiceErrorCode NOT_ENOUGH_CHANGE_APPROVER_LICENSES = new CustomerSignupServiceErrorCode();

	@ErrorCodeValue(code = "Business.CustomerSignup.003", defaultMessage = "Not enough CMDB licenses.")
	public static final CustomerSignupServiceErrorCode NOT_ENOUGH_CMDB_LICENSES = new CustomerSignupServiceErrorCode();

	@ErrorCodeValue(code = "Business.CustomerSignup.004", defaultMessage = "Not enough mobile licenses.")
	public static final CustomerSignupServiceErrorCode NOT_ENOUGH_MOBILE_LICENSES = new CustomerSignupServiceErrorCode();

	/**
	 * Plain variant, with no placeholders, for when the reset hint is not shown.
	 */
	@ErrorCodeValue(code = "Business.CustomerSignup.005", defaultMessage = "The user ID already exists.")
	public static final CustomerSignupServiceErrorCode USER_ID_ALREADY_EXIST = new CustomerSignupServiceErrorCode();

	/**
	 * {0} and {1} enclose the words Reset your password. The two parameters the caller passes are
	 * put before and after those words.
	 */
	@ErrorCodeValue(code = "Business.CustomerSignup.006", defaultMessage = "The user ID already exists. {0}Reset your password{1} if you forgot it.")
	public static final CustomerSignupServiceErrorCode USER_ID_ALREADY_EXIST_AND_INTERNAL_PASSWORD_RESET_IS_ENABLED = new CustomerSignupServiceErrorCode();

	private CustomerSignupServiceErrorCode() {
	}
}
