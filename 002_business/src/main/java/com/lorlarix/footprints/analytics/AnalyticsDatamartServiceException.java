package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * A failure of the datamart service of the report engine.
 */
public class AnalyticsDatamartServiceException extends ApplicationException {

	private static final long serialVersionUID = 1950258386503147081L;

	public AnalyticsDatamartServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
}
