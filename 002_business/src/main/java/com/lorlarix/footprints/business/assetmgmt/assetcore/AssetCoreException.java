package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * An answer of the Asset Core server that could not be read.
 */
public class AssetCoreException extends AssetManagementException {

	private static final long serialVersionUID = -6209563185744107365L;

	public AssetCoreException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
}
