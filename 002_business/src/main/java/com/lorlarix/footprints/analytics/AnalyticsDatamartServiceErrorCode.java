/*
 * Defines one error code, for a datamart load time that could not be parsed. The private
 * constructor means the declared constant is the only instance.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of the datamart service of the report engine.
 */
public final class AnalyticsDatamartServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 527080873559092911L;

	@ErrorCodeValue(code = "Analytics.Datamart.001", defaultMessage = "Could not read the time of a datamart load.")
	public static final AnalyticsDatamartServiceErrorCode TIMESTAMP_PARSE_FAILURE = new AnalyticsDatamartServiceErrorCode();

	private AnalyticsDatamartServiceErrorCode() {
	}
}
