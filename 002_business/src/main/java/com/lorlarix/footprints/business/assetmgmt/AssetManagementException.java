/*
 * Carries an asset management ErrorCode, such as a constant of AssetManagementServiceErrorCode, up
 * through ApplicationException, together with either message parameters or a cause.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class AssetManagementException extends ApplicationException {

	private static final long serialVersionUID = 2318079617392641208L;

	/**
	 * Builds the exception with neither an error code nor parameters.
	 */
	public AssetManagementException() {
		super();
	}

	public AssetManagementException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public AssetManagementException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
}
