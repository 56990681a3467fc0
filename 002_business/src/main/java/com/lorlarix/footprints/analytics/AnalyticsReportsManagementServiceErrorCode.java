/*
 * Holds two error codes for report management: an action on a report that the user is not allowed
 * to do, and a shared report linked to a personal saved search. The private constructor limits the
 * class to these constants.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of the report management of the report engine.
 */
public final class AnalyticsReportsManagementServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 417972828628100243L;

	@ErrorCodeValue(code = "Analytics.ReportsManagement.001", defaultMessage = "You are not allowed to do this with the report.")
	public static final AnalyticsReportsManagementServiceErrorCode ACCESS_DENIED = new AnalyticsReportsManagementServiceErrorCode();

	/**
	 * The message has no placeholder, so it names neither the report nor the saved search.
	 */
	@ErrorCodeValue(code = "Analytics.ReportsManagement.002", defaultMessage = "A shared report cannot use a personal saved search.")
	public static final AnalyticsReportsManagementServiceErrorCode SAVED_SEARCH_VISIBILITY_CONFLICT = new AnalyticsReportsManagementServiceErrorCode();

	private AnalyticsReportsManagementServiceErrorCode() {
	}
}
