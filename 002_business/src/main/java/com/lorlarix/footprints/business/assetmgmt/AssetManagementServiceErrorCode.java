/*
 * Defines the asset management error codes as static constants, each with the code text and
 * default message given by ErrorCodeValue. Two constants are built with an Asset Core code:
 * CONNECTION_FAILED with "10001" and INVALID_CREDENTIALS with "10002". All the others use the
 * no-argument constructor and carry none. Both constructors are private, so no code outside this
 * class can create new codes with new.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of asset management. A constant that stands for an Asset Core (BCM) error carries that
 * server's code, by which AssetCoreErrorMatcher finds it; the message parameters are {0} the BCM code
 * and {1} its description.
 */
public final class AssetManagementServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = -3904671517318836250L;

	/**
	 * This message shows only {1}, the description, so the first parameter passed with it does not
	 * appear in the text.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.001", defaultMessage = "An error occurred in the asset management server. {1}")
	public static final AssetManagementServiceErrorCode ASSET_MANAGEMENT_ERROR = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.002", defaultMessage = "The asset management server returned an error. {1}")
	public static final AssetManagementServiceErrorCode BCM_INTEGRATION_ERROR = new AssetManagementServiceErrorCode();

	/**
	 * One of the two constants with an Asset Core code: getBcmErrorCode returns "10001" for it.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.003", defaultMessage = "Could not connect to the asset management server. {1}")
	public static final AssetManagementServiceErrorCode CONNECTION_FAILED = new AssetManagementServiceErrorCode("10001");

	@ErrorCodeValue(code = "Business.AssetManagement.004", defaultMessage = "The advanced action could not be run. {1}")
	public static final AssetManagementServiceErrorCode DEFAULT_ADVANCED_ACTION_ERROR = new AssetManagementServiceErrorCode();

	/**
	 * The message has no placeholders, so any parameters passed with this code do not appear.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.005", defaultMessage = "Asset management is not enabled.")
	public static final AssetManagementServiceErrorCode ERROR_BCM_NOT_ENABLED = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.006", defaultMessage = "Could not get the URL of the CMDB data file from the asset management server.")
	public static final AssetManagementServiceErrorCode ERROR_CMDB_IMPORT_CANNOT_GET_URL = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.007", defaultMessage = "Could not set a value read from the asset management server.")
	public static final AssetManagementServiceErrorCode ERROR_INVOKING_SETTER_METHOD = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.008", defaultMessage = "Could not parse the answer of the asset management server.")
	public static final AssetManagementServiceErrorCode ERROR_PARSING_DOCUMENT = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.009", defaultMessage = "Could not set up the parser of the answer of the asset management server.")
	public static final AssetManagementServiceErrorCode ERROR_SETTING_UP_PARSER = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.010", defaultMessage = "Could not transform the answer of the asset management server.")
	public static final AssetManagementServiceErrorCode ERROR_TRANSFOMING_DOM = new AssetManagementServiceErrorCode();

	/**
	 * The other constant with an Asset Core code: getBcmErrorCode returns "10002" for it.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.011", defaultMessage = "Invalid user name or password. {1}")
	public static final AssetManagementServiceErrorCode INVALID_CREDENTIALS = new AssetManagementServiceErrorCode("10002");

	/**
	 * Unlike the codes whose messages show {1}, this message shows only {0}, the first parameter.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.012", defaultMessage = "Invalid link type: {0}.")
	public static final AssetManagementServiceErrorCode INVALID_LINK_TYPE = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.013", defaultMessage = "No asset management account is set for the user and no default account is configured.")
	public static final AssetManagementServiceErrorCode NO_DEFAULT_USER_ACCOUNT_ERROR = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.014", defaultMessage = "The asset management agent could not be reached.")
	public static final AssetManagementServiceErrorCode PING_AC_NOT_REACHABLE = new AssetManagementServiceErrorCode();

	@ErrorCodeValue(code = "Business.AssetManagement.015", defaultMessage = "The device could not be reached.")
	public static final AssetManagementServiceErrorCode PING_DEVICE_NOT_REACHABLE = new AssetManagementServiceErrorCode();

	/**
	 * Built without an Asset Core code, so getBcmErrorCode returns null for it, as it does for
	 * every constant except CONNECTION_FAILED and INVALID_CREDENTIALS.
	 */
	@ErrorCodeValue(code = "Business.AssetManagement.016", defaultMessage = "Unexpected asset management error.")
	public static final AssetManagementServiceErrorCode UNEXPECTED_ERROR = new AssetManagementServiceErrorCode();

	/**
	 * Set only by the one-argument constructor and never changed afterwards. It stays null for
	 * constants made with the no-argument constructor.
	 */
	private String _bcmErrorCode;

	/**
	 * Leaves the Asset Core code null.
	 */
	private AssetManagementServiceErrorCode() {
	}

	/**
	 * Stores the Asset Core code that getBcmErrorCode later returns.
	 */
	private AssetManagementServiceErrorCode(String bcmErrorCode) {
		_bcmErrorCode = bcmErrorCode;
	}

	/**
	 * The Asset Core error code this code stands for, or null.
	 */
	public String getBcmErrorCode() {
		return _bcmErrorCode;
	}
}
