/*
 * Lists eight reasons a report cannot be saved. Each constant is a separate instance tagged with
 * its code and default message, and the private constructor allows no others.
 * ReportValidationException carries one of these codes together with any values its message needs.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Why a report cannot be saved.
 */
public final class ReportValidationErrorCode extends ErrorCode {

	private static final long serialVersionUID = -3512643448761000850L;

	/**
	 * The only message here with a placeholder; in MessageFormat style, {0} expects the field name
	 * as the first parameter of the exception raised with this code.
	 */
	@ErrorCodeValue(code = "Analytics.ReportValidation.001", defaultMessage = "The field {0} is required.")
	public static final ReportValidationErrorCode EMPTY_FIELD = new ReportValidationErrorCode();

	@ErrorCodeValue(code = "Analytics.ReportValidation.002", defaultMessage = "The report name is required.")
	public static final ReportValidationErrorCode EMPTY_NAME = new ReportValidationErrorCode();

	@ErrorCodeValue(code = "Analytics.ReportValidation.003", defaultMessage = "The report group is required.")
	public static final ReportValidationErrorCode EMPTY_REPORT_GROUP = new ReportValidationErrorCode();

	@ErrorCodeValue(code = "Analytics.ReportValidation.004", defaultMessage = "The report type is required.")
	public static final ReportValidationErrorCode EMPTY_REPORT_TYPE = new ReportValidationErrorCode();

	@ErrorCodeValue(code = "Analytics.ReportValidation.005", defaultMessage = "The report visibility is required.")
	public static final ReportValidationErrorCode EMPTY_VISIBILITY = new ReportValidationErrorCode();

	@ErrorCodeValue(code = "Analytics.ReportValidation.006", defaultMessage = "The workspace item is required for this report type.")
	public static final ReportValidationErrorCode EMPTY_WORKSPACE_ITEM = new ReportValidationErrorCode();

	/**
	 * Unlike EMPTY_FIELD, this message names neither the field nor the expected pattern.
	 */
	@ErrorCodeValue(code = "Analytics.ReportValidation.007", defaultMessage = "The value of a field does not have the expected format.")
	public static final ReportValidationErrorCode FIELD_REGEXP_NOT_MATCHED = new ReportValidationErrorCode();

	/**
	 * The conflict applies within one report type; the message covers a name that is already taken
	 * under the same type.
	 */
	@ErrorCodeValue(code = "Analytics.ReportValidation.008", defaultMessage = "A report of this type with this name already exists.")
	public static final ReportValidationErrorCode NAME_CONFLICT = new ReportValidationErrorCode();

	private ReportValidationErrorCode() {
	}
}
