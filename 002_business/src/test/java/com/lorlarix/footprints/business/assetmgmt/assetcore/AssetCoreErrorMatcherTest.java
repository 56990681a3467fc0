/*
 * Checks how AssetCoreErrorMatcher turns a BCM error code string into an
 * AssetManagementServiceErrorCode. A code that one of the enum's constants carries maps back to
 * that constant, and other codes fall back to a default.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import static org.junit.Assert.assertSame;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;

import org.junit.Test;

public class AssetCoreErrorMatcherTest {

	@Test
	public void mapsTheBcmCodeOfAnErrorToIt() {
		// assertSame holds only if the lookup returns the very constant whose getBcmErrorCode was
		// passed in.
		assertSame(AssetManagementServiceErrorCode.INVALID_CREDENTIALS, AssetCoreErrorMatcher.getAssetManagementErrorCode(
				AssetManagementServiceErrorCode.INVALID_CREDENTIALS.getBcmErrorCode()));
	}

	@Test
	public void advancedActionAndUnknownCodesFallBack() {
		assertSame(AssetManagementServiceErrorCode.DEFAULT_ADVANCED_ACTION_ERROR, AssetCoreErrorMatcher.getAssetManagementErrorCode("16055"));
		assertSame(AssetManagementServiceErrorCode.BCM_INTEGRATION_ERROR, AssetCoreErrorMatcher.getAssetManagementErrorCode("99999"));
	}
}
