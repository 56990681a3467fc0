package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * A failure of the report management of the report engine.
 */
public class AnalyticsReportsManagementServiceException extends ApplicationException {

	private static final long serialVersionUID = 718910665662001684L;

	public AnalyticsReportsManagementServiceException(ErrorCode errorCode) {
		super(errorCode);
	}
}
