/*
 * Opens the asset management console for an action on a device. Unlike the overload in
 * AssetManagementActionsImplementor, it takes no useNewBcmConsole flag.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAction;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;

public interface GetAssetManagementConsoleCommand extends AssetCoreCommand {

	GetAssetManagementConsoleResponse execute(AssetManagementAction command, Integer deviceId, String requestContext, String operatingSystem);
}
