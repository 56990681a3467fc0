package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import java.util.List;

public interface GetAdvancedActionDeploymentHistoryCommand extends AssetCoreCommand {

	/**
	 * The deployment history of the device: a list of AssetActionHistory.
	 */
	List execute(Integer deviceId, String sortAttr, String sortOrder, Integer offset, Integer count);
}
