/*
 * Defines the error codes for datamart operations as singleton constants of this class. Each
 * constant's ErrorCodeValue annotation supplies its code string and default message, and the
 * constant is handed to ContainerDatamartServiceException to say which step failed: load
 * preparation, full or incremental load, post-load calculation, history purge, locking, time-zone
 * hour counting, or an unexpected error. None of these default messages has a placeholder, so
 * parameters passed with these codes have nowhere to appear in the default text.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the datamart service.
 */
public final class ContainerDatamartServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * Code suffixes run from 001 to 010 in declaration order, and each constant has its own code
	 * string.
	 */
	@ErrorCodeValue(code = "Business.ContainerDatamart.001", defaultMessage = "Unexpected datamart error.")
	public static final ContainerDatamartServiceErrorCode UNEXPECTED_ERROR = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.002", defaultMessage = "Unable to parse the datamart timestamp.")
	public static final ContainerDatamartServiceErrorCode TIMESTAMP_PARSE_FAILURE = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.003", defaultMessage = "Full load of a datamart failed.")
	public static final ContainerDatamartServiceErrorCode FULL_LOAD_FAILED = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.004", defaultMessage = "Incremental load of a datamart failed.")
	public static final ContainerDatamartServiceErrorCode INCREMENTAL_LOAD_FAILED = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.005", defaultMessage = "Preparing a datamart load failed.")
	public static final ContainerDatamartServiceErrorCode PRE_LOAD_FAILED = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.006", defaultMessage = "Purging datamart history failed.")
	public static final ContainerDatamartServiceErrorCode HISTORY_CLEANUP_FAILED = new ContainerDatamartServiceErrorCode();

	/**
	 * POST_LOAD_CALC_ERROR (007) and POST_LOAD_CALC_FAILED (008) are separate codes with separate
	 * messages, so a handler that matches one does not match the other.
	 */
	@ErrorCodeValue(code = "Business.ContainerDatamart.007", defaultMessage = "Post-load calculation error.")
	public static final ContainerDatamartServiceErrorCode POST_LOAD_CALC_ERROR = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.008", defaultMessage = "Post-load calculation failed.")
	public static final ContainerDatamartServiceErrorCode POST_LOAD_CALC_FAILED = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.009", defaultMessage = "Unable to lock the datamart.")
	public static final ContainerDatamartServiceErrorCode SET_DATAMART_LOCKED = new ContainerDatamartServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerDatamart.010", defaultMessage = "Unable to count the local hours of the time zones.")
	public static final ContainerDatamartServiceErrorCode TIME_ZONE_LOCAL_HOUR_COUNT_ERROR = new ContainerDatamartServiceErrorCode();

	/**
	 * The constructor is private and the class is final, so no code can be created outside the
	 * constants declared here.
	 */
	private ContainerDatamartServiceErrorCode() {
	}

}
