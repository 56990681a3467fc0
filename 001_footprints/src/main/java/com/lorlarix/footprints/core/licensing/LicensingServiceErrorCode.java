/*
 * Declares the fixed set of licensing error codes as singleton constants, each tagged with an
 * @ErrorCodeValue carrying a unique code string and a default message. The private constructor
 * keeps the set closed, so the fields are the only instances and callers compare codes by
 * identity. Messages with placeholders such as {0} expect matching parameters, which
 * LicensingServiceException accepts through its Object[] constructors.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for the {@link LicensingService} and it's associated validation logic.
 *
 */
public final class LicensingServiceErrorCode extends ErrorCode {

    /**
     * Fixed so that serialized codes stay compatible with the ErrorCode base, which is
     * serializable.
     */
    private static final long serialVersionUID = -1093843611122447243L;

	/**
	 * {0} is meant to carry the expiry date, so a caller needs one parameter to fill it.
	 */
	@ErrorCodeValue(
        code = "Core.Licensing.001",
        defaultMessage = "Your license expired on {0}. Please contact your account representative to renew your license. " +
        		"You must install the new license to unlock all of the features of your FootPrints installation.")
    public static final LicensingServiceErrorCode EXPIRED_LICENSE = new LicensingServiceErrorCode();

    /**
     * LicensingService raises this code when the charset conversion of an uploaded license fails,
     * wrapping the original exception.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.002",
        defaultMessage = "FootPrints could not read the provided license file. " +
        		"Verify that a valid license was used. If you continue to receive this message, contact FootPrints customer support.")
    public static final LicensingServiceErrorCode FAILED_TO_PARSE_LICENSE = new LicensingServiceErrorCode();

    /**
     * Shares its default text with LICENSE_SCHEMA_NOT_VALID, so only the code string tells these
     * two apart in logs.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.003",
        defaultMessage = "The license file contains invalid information. " +
        		"Verify that a valid license was used. If you continue to receive this message, please contact FootPrints customer support.")
    public static final LicensingServiceErrorCode LICENSE_FAILED_VALIDATION =
        new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.004",
        defaultMessage = "FootPrints could not load the license file. Please contact FootPrints customer support.")
    public static final LicensingServiceErrorCode MALFORMED_LICENSE =
        new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.005",
        defaultMessage = "The license file contains information that FootPrints does not recognize. " +
        		"Verify that a valid license was used. If you continue to receive this message, please contact FootPrints customer support.")
    public static final LicensingServiceErrorCode LICENSE_ITEM_NOT_FOUND =
        new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.006",
        defaultMessage = "The license file contains invalid information. " +
        		"Verify that a valid license was used. If you continue to receive this message, please contact FootPrints customer support.")
    public static final LicensingServiceErrorCode LICENSE_SCHEMA_NOT_VALID =
        new LicensingServiceErrorCode();

    /**
     * LicensingService raises this code when the stored license content is null.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.007",
        defaultMessage = "The system could not load the license file. Please contact FootPrints customer support.")
    public static final LicensingServiceErrorCode FAILED_TO_RETRIEVE_LICENSE_FROM_CONFIGURATION
        = new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.008",
        defaultMessage = "Could not generate the license signature.")
    public static final LicensingServiceErrorCode FAILED_TO_GENERATE_SIGNATURE
        = new LicensingServiceErrorCode();

    /**
     * LicensingService raises this code when the stored content does not pass the signature check
     * against the stored checksum.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.009",
        defaultMessage = "The license file is invalid. If the problem continues please contact FootPrints technical support for assistance.")
    public static final LicensingServiceErrorCode FAILED_TO_RETRIEVE_SIGNATURE_FROM_CONFIGURATION
        = new LicensingServiceErrorCode();




    /**
     * Takes three parameters in order: the item, the expected parent and the actual parent.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.010",
        defaultMessage = "Invalid parent for \"{0}\": expected \"{1}\" but was \"{2}\".")
    public static final LicensingServiceErrorCode INVALID_PARENT_IN_HIERARCHY = new LicensingServiceErrorCode();

    /**
     * Takes two parameters: the hierarchy and the offending item type.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.011",
        defaultMessage = "Hierarchy \"{0}\" has invalid item type \"{1}\".")
    public static final LicensingServiceErrorCode INVALID_HIERARCHY_ITEM_TYPE = new LicensingServiceErrorCode();

    /**
     * {0} names the feature, so callers pass one parameter.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.012",
        defaultMessage = "Please contact your account representative to unlock access to the {0} feature. " +
        		"Either your license has expired or a license was not purchased for this feature.")
    public static final LicensingServiceErrorCode NOT_ENTITLED = new LicensingServiceErrorCode();

    /**
     * {0} appears twice, and both occurrences are filled from the same first parameter, for
     * example a single plural item name.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.013",
        defaultMessage = "The maximum number of {0} has been reached. " +
        		"If you wish to create more {0}, contact your account representative to increase your licensed entitlements. " +
        		"You must install a new license to unlock this feature.")
    public static final LicensingServiceErrorCode MAX_LICENSED_AMOUNT_EXCEEDED = new LicensingServiceErrorCode();

    /**
     * Covers the same expiry for two audiences: agents are told the license expired, while
     * customers only see that the system is unavailable.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.014",
        defaultMessage = "The FootPrints license has expired. Please contact your System Administrator.")
    public static final LicensingServiceErrorCode AGENT_LICENSE_EXPIRED = new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.015",
        defaultMessage = "The System is currently unavailable. Please contact your System Administrator.")
    public static final LicensingServiceErrorCode CUSTOMER_LICENSE_EXPIRED = new LicensingServiceErrorCode();

    /**
     * This code, and the CMDB and change-management codes that follow, take no parameters and
     * report that the purchased seats are all assigned.
     */
    @ErrorCodeValue(
        code = "Core.Licensing.016",
        defaultMessage = "The total number of purchased mobile user licenses have been assigned. " +
        		"You can either reassign an existing license or contact your account representative for additonal mobile user licenses.")
    public static final LicensingServiceErrorCode MOBILE_TOOL_AMOUNT_EXCEEDED = new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.017",
        defaultMessage = "The total number of purchased CMDB user licenses have been assigned. " +
        		"You can either reassign an existing license or contact your account representative for additonal CMDB user licenses.")
    public static final LicensingServiceErrorCode CMDB_AMOUNT_EXCEEDED = new LicensingServiceErrorCode();

    @ErrorCodeValue(
        code = "Core.Licensing.018",
        defaultMessage = "The total number of purchased change management user licenses have been assigned. " +
        		"You can either reassign an existing license or contact your account representative for additonal change management user licenses.")
    public static final LicensingServiceErrorCode CHANGE_APPROVE_AMOUNT_EXCEEDED = new LicensingServiceErrorCode();


    /**
     * {0} is filled with the serial number detail that failed to match.
     */
    @ErrorCodeValue(
            code = "Core.Licensing.019",
            defaultMessage = "The customer serial number does not match: {0}")
        public static final LicensingServiceErrorCode CUSTOMER_SERIAL_NUMBER_DOES_NOT_MATCH =
        	new LicensingServiceErrorCode();

    /**
     * Distinct from the blank-subtype code below: this one is for a hierarchy entry with no
     * subtype at all.
     */
    @ErrorCodeValue(
            code = "Core.Licensing.020",
            defaultMessage = "Hierarchy \"{0}\" has no subtype.")
        public static final LicensingServiceErrorCode INVALID_HIERARCHY_NO_SUBTYPE =
        	new LicensingServiceErrorCode();

    @ErrorCodeValue(
            code = "Core.Licensing.021",
            defaultMessage = "Hierarchy \"{0}\" has blank subtype.")
        public static final LicensingServiceErrorCode INVALID_HIERARCHY_SUBTYPE_IS_BLANK =
        	new LicensingServiceErrorCode();

    /**
     * Declares a private constructor so that instances are only created within this class.
     */
    private LicensingServiceErrorCode() {

    }
}
