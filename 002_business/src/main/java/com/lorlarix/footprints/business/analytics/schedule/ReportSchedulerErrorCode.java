/*
 * Defines the report scheduler's error codes. Each is a constant that its annotation ties to a
 * code string and a default message.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class ReportSchedulerErrorCode extends ErrorCode {

	private static final long serialVersionUID = 5329161531509736919L;

	@ErrorCodeValue(code = "Analytics.ReportScheduler.001", defaultMessage = "Could not find either the user that created the report or a valid user in the current session to use for executing the scheduled report.")
	public static final ReportSchedulerErrorCode CANNOT_FIND_USER_CONTEXT = new ReportSchedulerErrorCode();

	/**
	 * The message takes three parameters in this order: report name, ID and URL.
	 */
	@ErrorCodeValue(code = "Analytics.ReportScheduler.002", defaultMessage = "Failed to run scheduled report with name ({0}), ID ({1}), and URL ({2}) ")
	public static final ReportSchedulerErrorCode FAILED_TO_EXECUTE_REPORT = new ReportSchedulerErrorCode();

	/**
	 * The private constructor keeps the constants above as the only instances.
	 */
	private ReportSchedulerErrorCode() {
	}

}
