/*
 * Closed set of error codes for the SOAP API. The private constructor means only the constants
 * declared here exist, and each has a distinct code from Business.ExternalApi.001 to 015, plus a
 * default English message.
 */
package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of the external SOAP API.
 */
public final class ExternalApiServiceErrorCode extends ErrorCode {
	/**
	 * Fixed serial id, so serialized instances keep a stable class version.
	 */
	private static final long serialVersionUID = 5594004045815160262L;

	/**
	 * A message containing {0} expects one parameter, passed through the varargs constructor of
	 * ExternalApiServiceException. Nine of the fifteen messages have one; the rest take none.
	 */
	@ErrorCodeValue(code = "Business.ExternalApi.001", defaultMessage = "Item number {0} matches several items.")
	public static final ExternalApiServiceErrorCode AMBIGUOUS_ITEM_NUMBER = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.002", defaultMessage = "Asset Core is not enabled for {0}.")
	public static final ExternalApiServiceErrorCode ASSET_CORE_DISABLED = new ExternalApiServiceErrorCode();

	/**
	 * Codes 003, 004, 007, 010, 011 and 015 have no placeholder, so they need no parameters.
	 */
	@ErrorCodeValue(code = "Business.ExternalApi.003", defaultMessage = "Could not get the quick template definition.")
	public static final ExternalApiServiceErrorCode COULD_NOT_GET_TEMPLATE_DEFINITION = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.004", defaultMessage = "The external API is disabled.")
	public static final ExternalApiServiceErrorCode EXTERNAL_API_DISABLED = new ExternalApiServiceErrorCode();

	/**
	 * INVALID_ITEM_NUMBER takes an item number and NO_VALID_ITEM_ID takes an item id, so the two
	 * are not interchangeable.
	 */
	@ErrorCodeValue(code = "Business.ExternalApi.005", defaultMessage = "Item number {0} was not found.")
	public static final ExternalApiServiceErrorCode INVALID_ITEM_NUMBER = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.006", defaultMessage = "Submitter {0} is not valid.")
	public static final ExternalApiServiceErrorCode INVALID_SUBMITTER = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.007", defaultMessage = "The item number field was not found.")
	public static final ExternalApiServiceErrorCode ITEM_NUMBER_FIELD_NOT_FOUND = new ExternalApiServiceErrorCode();

	/**
	 * Differs from NOT_VALID_TYPE below: here {0} holds the item type itself, while there it fills
	 * in the kind the type is not.
	 */
	@ErrorCodeValue(code = "Business.ExternalApi.008", defaultMessage = "Item type {0} is not allowed here.")
	public static final ExternalApiServiceErrorCode ITEM_TYPE_NOT_ALLOWED = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.009", defaultMessage = "The item type is not a {0}.")
	public static final ExternalApiServiceErrorCode NOT_VALID_TYPE = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.010", defaultMessage = "No contact definition ID is set.")
	public static final ExternalApiServiceErrorCode NO_CONTACT_DEFINITION_ID_SET = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.011", defaultMessage = "No item definition ID is set.")
	public static final ExternalApiServiceErrorCode NO_ITEM_DEFINITION_ID_SET = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.012", defaultMessage = "Item ID {0} is not valid.")
	public static final ExternalApiServiceErrorCode NO_VALID_ITEM_ID = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.013", defaultMessage = "Link type {0} is not valid.")
	public static final ExternalApiServiceErrorCode NO_VALID_LINK_TYPE_NAME = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.014", defaultMessage = "Search {0} was not found.")
	public static final ExternalApiServiceErrorCode SEARCH_NOT_FOUND = new ExternalApiServiceErrorCode();

	@ErrorCodeValue(code = "Business.ExternalApi.015", defaultMessage = "The user has no permission to use the web services.")
	public static final ExternalApiServiceErrorCode USER_HAS_NO_PERMISSION = new ExternalApiServiceErrorCode();

	/**
	 * Private so that no code outside this class can add codes. A new error needs a new constant
	 * here, with its own annotation and an unused code value.
	 */
	private ExternalApiServiceErrorCode() {
	}
}
